/*
 * Factory keyed by Class objects: a null class yields null, and anything else goes to
 * createObjectForClass.
 */
package com.obdaren.factory;

public class ClassFactory<T> extends AbsClassFactory<T, Class<?>> {

    public ClassFactory() {
        super();
    }

    @Override
    protected T newObject(Class<?> parameter) {
        if (parameter == null) {
            return null;
        }

        return createObjectForClass(parameter);
    }

}
