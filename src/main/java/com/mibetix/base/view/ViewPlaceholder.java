/*
 * An empty final class with no members.
 */
package com.mibetix.base.view;

public final class ViewPlaceholder {
}
