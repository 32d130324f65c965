/*
 * Three video load states, INIT, COMPLETE and PRELOAD, without data.
 */
package com.mibetix.base.enums;

public enum VideoLoadType {
    INIT,
    COMPLETE,
    PRELOAD
}
