/*
 * Finds a declared field by name, walking from the given class up through its superclasses.
 */
package com.mibetix.base.view;

import java.lang.reflect.Field;

/**
 * Utils to find a field reflectively
 */
public final class FieldFinder {

    static Field findField(Class cls, String name) {
        Class clazz = cls;
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // search super class
            }
            clazz = clazz.getSuperclass();
        }
        // Null when no class below Object declares the name; Object itself is never searched.
        return null;
    }
}
