// Stand-in of the platform: makes the report engine's model objects (output properties, source factories).
package com.sap.webi.client.toolkit.util;

public class CoreUtil {
    public static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }
}
