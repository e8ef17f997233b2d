/*
 * Stand-in for the host simulator's platform services registry (com.radblue.*): service objects by
 * the interface they serve.
 */
package com.radblue.gsa.common.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uber.prime.utils.UberOptional;

/**
 * The registry of platform services.
 */
public final class PlatformServicesManagerFactoryImpl {

    private static final PlatformServicesManagerFactoryImpl INSTANCE = new PlatformServicesManagerFactoryImpl();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private PlatformServicesManagerFactoryImpl() {
    }

    public static PlatformServicesManagerFactoryImpl newInstance() {
        return INSTANCE;
    }

    public PlatformServicesManagerFactoryImpl getInstance() {
        return this;
    }

    /**
     * @param type the service interface
     * @param silent true to answer an empty optional rather than log a missing service
     */
    public static <T> UberOptional<T> getServiceApi(final Class<T> type, final boolean silent) {
        return INSTANCE.getServiceApi(type);
    }

    public <T> UberOptional<T> getServiceApi(final Class<T> type) {
        return UberOptional.ofNullable(type.cast(services.get(type)));
    }

    /**
     * Registers the service for its interface, replacing any earlier one.
     */
    public <T> void register(final Class<T> type, final T service) {
        services.put(type, service);
    }

    public void unregister(final Class<?> type) {
        services.remove(type);
    }
}
