package com.bytedance.ug.sdk.luckycat.api.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's services, registered and looked up by their interface. getService returns null for
 * an interface that nothing registered.
 */
public class ServiceManager {
    /**
     * A ConcurrentHashMap, so any thread may register or look up; a null service throws
     * NullPointerException.
     */
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceManager() {}

    private static class InstanceHolder {
        private static final ServiceManager instance = new ServiceManager();
    }

    public static ServiceManager getInstance() {
        return InstanceHolder.instance;
    }

    public <T> void registerService(Class<T> serviceClass, T service) {
        // Registering the same interface again replaces the earlier service.
        services.put(serviceClass, service);
    }

    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }
}
