/*
 * Declares an empty, package-private final class with no members.
 */
package com.mibetix.base.core;

final class SplashAdHelper {
}
