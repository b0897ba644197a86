package com.zallador.platform.config.store;

import java.io.IOException;
import java.net.URI;
import java.util.Set;

/**
 * Optional Interface handling the lifecycle of ConfigurationLoader or ConfigurationStore
 * that support configuration change detection
 */
public interface PollingConfigurationStore extends ConfigurationStore {
    /**
     * Polls the supported external storage for changes (i.e. create, update, and delete events)
     * corresponding to configuration sources from since timestamp (i.e. configuration sources
     * which have been created, updated, or deleted since specified timestamp). If the
     * configuration store doesn't support timestamps, a zero timestamp value indicates all
     * configuration sources (i.e. a zero timestamp triggers a full state poll) and the
     * configuration loader/store can decide what to do (e.g. return all existing sources,
     * return only update/create events).
     * @param since successful poll timestamp
     * @return set of configuration source events containing all configuration source
     * modifications (i.e. created, updated, or deleted configuration sources) since the
     * specified timestamp.
     * @throws java.io.IOException
     */
    Set<ConfigurationSourceEvent> poll(long since) throws IOException;

    /**
     * This interface represents a configuration source modification event during a polling
     * cycle triggered by the ConfigurationAdmin (normally for configuration sources that don't
     * support events on their own). As an implementation choice, this could be also used for
     * sources that support their own events; yet, in this case they would need to implement
     * ConfigurationStore as well.
     */
    interface ConfigurationSourceEvent {
        /**
         * Used to enumerate supported configuration source event types, including 'created',
         * 'updated', and 'deleted'.
         */
        enum Type{CREATED, UPDATED, DELETED}

        /**
         * Additional information about this type of event, including its cause.
         * @return the type of modification that triggered this event.
         */
        Type getType();

        /**
         * The absolute URI of the source of this event. The default config loader's
         * implementation of this method was supposed to return a URI pointing to the last
         * directory under the default config folder in which the configuration source will
         * be referenced by the <code>CONFIG_SOURCE</code> (i.e. 'com.zallador.config.source') property.
         * @return referral source URI of the configuration this event refers to.
         * @see com.zallador.platform.config.store.ConfigurationStore#CONFIG_SOURCE
         */
        URI getSource();

        /**
         * Returns the timestamp of the configuration source event as exposed by the specific
         * configuration store if (i.e. this is the timestamp of the content modification
         * not of the modification of the configuration metadata, or of the configuration
         * entity). If the configuration store doesn't provide timestamps of every event, <br/>
         * 1) the event is polled only through a full state poll. <br/>
         * 2) the ConfigurationAdmin implementation can set this value
         * with the timestamp of the polling cycle the event was retrieved in.
         * @return the timestamp of the content of configuration source event
         */
        long getTimestamp();
    }
}
