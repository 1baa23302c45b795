// Stand-in of the platform: the report engine core's service registry; one instance of each service class.
package com.torvevia.sdk.core;

import com.torvevia.sdk.core.context.IContext;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Core {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /** A service class is made once; for a service interface X, its stand-in class XImpl of the same package. */
    public static Object getService(Class<?> type) {
        return SERVICES.computeIfAbsent(type, t -> {
            try {
                return (t.isInterface() ? Class.forName(t.getName() + "Impl") : t).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No service " + t.getName(), e);
            }
        });
    }

    public static Object getService(Class<?> type, IContext context) { return getService(type); }
}
