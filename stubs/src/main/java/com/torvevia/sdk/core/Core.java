// Stand-in of the platform: the report engine core's service registry; one instance of each service class.
package com.torvevia.sdk.core;

import com.torvevia.sdk.core.context.IContext;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Core {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static Object getService(Class<?> type) {
        return SERVICES.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No service " + t.getName(), e);
            }
        });
    }

    public static Object getService(Class<?> type, IContext context) { return getService(type); }
}
