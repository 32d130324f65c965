/*
 * Two image shapes, square and rectangular, carrying no other data.
 */
package com.mibetix.base.enums;

public enum ImageType {
    SQUARE,
    RECTANGLE
}
