package com.zallador.platform.blueprint.ca;

import com.zallador.platform.blueprint.ca.internal.AbstractManagedService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ManagedConstant} resolves a value from the Configuration Admin configuration that is currently being applied
 * on the calling thread by the given {@link AbstractManagedService}. If the configuration has no value for the key, the
 * default is used; a default that is itself a {@link ManagedConstant} is resolved in turn.
 */
public class ManagedConstant {

    /**
     * Only valid while an AbstractManagedService is applying a configuration on the calling
     * thread; otherwise the lookup throws IllegalStateException.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ManagedConstant.class);

    private final AbstractManagedService factory;
    private final String key;
    private final Object def;

    public ManagedConstant(String key, Object def, AbstractManagedService factory) {
        this.key = key;
        this.def = def;
        this.factory = factory;
    }

    public Object get() {
        Object val = factory.getThreadLocalProperty(key);
        // A missing key falls back to the default.
        if (val == null) {
            val = getDefault();
        }
        LOG.debug("Loaded {}: {}", key, val);
        return val;
    }

    /**
     * @return default value
     */
    public Object getDefault() {
        // A chained default is resolved against its own factory's configuration on this thread, so
        // a chain yields the first constant whose key has a value.
        return (def instanceof ManagedConstant) ? ((ManagedConstant) def).get() : def;
    }
}
