package com.common.draft.utils;

import com.common.draft.model.FeadConst;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Emptiness checks and reflective field access by name.
 */
public final class FeadUtil {

    private FeadUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Value of the named field, declared in the object's class or up to FILED_DEEP_COUNT levels of its
     * superclasses; null when there is no such field.
     */
    public static Object getFieldValueByName(String fieldName, Object object) {
        // object must not be null, since getClass() is called on it.
        Field field = findField(fieldName, object.getClass());
        try {
            // The first match wins, searching from the most derived class. A superclass field
            // shadowed by a subclass field of the same name is never reached.
            return field == null ? null : field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the named field, found as getFieldValueByName finds it; nothing happens when there is none.
     */
    public static void setFieldValueByName(String fieldName, Object value, Object object) {
        Field field = findField(fieldName, object.getClass());
        try {
            if (field != null) {
                // A value of the wrong type throws IllegalArgumentException, which is unchecked
                // and not wrapped here.
                field.set(object, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field findField(String fieldName, Class<?> clazz) {
        // Searches at most FILED_DEEP_COUNT classes, counting the object's own class as the first.
        // A field declared higher up, or missing from a shorter hierarchy, gives null.
        for (int deep = 0; clazz != null && deep < FeadConst.FILED_DEEP_COUNT; deep++, clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getName().equals(fieldName)) {
                    // Lets private fields be read and written.
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }
}
