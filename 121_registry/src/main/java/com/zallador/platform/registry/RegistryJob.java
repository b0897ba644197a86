package com.zallador.platform.registry;

import com.zallador.platform.repository.Repository;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Interface, describing the operation, that will be performed for the changes,
 * that occurred in the {@link Repository},
 * to which the registry is connected.
 * <br></br>
 * This operation describes for example the way, that the project should
 * digest the provided changes.
 */
public interface RegistryJob<T> extends BiConsumer<Registry<T>,
        Map<T, Repository.Change>> {

}
