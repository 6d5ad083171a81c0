/*
 * Splits a class's fully qualified name at its last dot into a simple name and a package name.
 */
package com.obdaren.utils;

public class ClassNameUtils {

    public static String getClassName(Class<?> classz) {
        if (classz == null) {
            return null;
        }

        String className = classz.getName();
        if (className == null) {
            return null;
        }

        int split = className.lastIndexOf('.');
        // With no dot, lastIndexOf gives -1 so the whole name is returned; java.util.Map gives
        // Map.
        return className.substring(split + 1);
    }
    
    public static String getPackageName(Class<?> classz) {
        if (classz == null) {
            return null;
        }

        String className = classz.getName();
        if (className == null) {
            return null;
        }

        int split = className.lastIndexOf('.');
        // Classes in the default package get an empty string rather than null.
        return split < 0 ? "" : className.substring(0, split);
    }
}
