/*
 * Reads named public fields of a class chosen by name. The constructor loads the class and creates
 * one instance with its no-arg constructor. loadValueForKey stores one field's value in mValue,
 * and the typed getters convert that last loaded value, so each getter must follow a successful
 * loadValueForKey for the wanted key.
 */
package com.torlalio.artpiglib.config;

public class ConfigLoader {
    Object mValue;
    Class<?> mInfoClass;
    Object mInstance;

    public ConfigLoader(String className) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        mInfoClass = Class.forName(className);
        mInstance = mInfoClass.newInstance();
    }

    public boolean loadValueForKey(String key) {
        try {
            mValue = mInfoClass.getField(key).get(mInstance);
        } catch (Exception e) {
            mValue = null;
            // A missing field, or any other reflection failure, returns false and clears the
            // previous value.
            return false;
        }
        return true;
    }

    public Object getObject() {
        return mValue;
    }

    public String getString() {
        // Throws NullPointerException when the loaded field holds null.
        return mValue.toString();
    }

    public boolean getBoolean() {
        boolean ret = false;
        try {
            ret = (Boolean) mValue;
        } catch (Exception e) {
        }
        return ret;
    }

    public Number getNumber() {
        Number ret = null;
        try {
            ret = (Number) mValue;
        } catch (Exception e) {
        }
        return ret;
    }

    public int getInt() {
        int ret = 0;
        try {
            ret = getNumber().intValue();
        } catch (Exception e) {
        }
        return ret;
    }

    public float getFloat() {
        float ret = 0f;
        try {
            ret = getNumber().floatValue();
        } catch (Exception e) {
        }
        return ret;
    }
}
