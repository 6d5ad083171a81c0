/*
 * Factory keyed by class-name strings. The name is resolved against the application package,
 * loaded with Class.forName and handed to createObjectForClass. Null input, a missing context or
 * an unloadable class each yield null.
 */
package com.obdaren.factory;

import android.content.Context;

public class ClassNameFactory<T> extends AbsClassFactory<T, String> {

    public ClassNameFactory() {
        super();
    }

    @Override
    protected T newObject(String parameter) {
        if (parameter == null) {
            return null;
        }

        Context context = getContext();
        if (context == null) {
            return null;
        }

        String className = parseClassName(parameter);
        if (className == null) {
            return null;
        }

        Class<?> classz = null;
        try {
            // A ClassNotFoundException is printed and leaves classz null, which the next check
            // turns into a null result.
            classz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (classz == null) {
            return null;
        }

        return createObjectForClass(classz);
    }

    String parseClassName(String classPath) {
        if (classPath == null) {
            return null;
        }

        Context context = getContext();
        if (context == null) {
            return null;
        }

        String packageName = context.getPackageName();

        // a leading "." means the class is relative to the application package
        if (classPath.startsWith(".")) {
            // With package app.pkg and input .ui.Main, the result is app.pkg.ui.Main; names
            // without a leading dot pass through unchanged.
            classPath = String.format("%s.%s", packageName,
                    classPath.substring(1));
        }

        return classPath;
    }

}
