package com.zallador.platform.management.common.cache;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.util.Map;

/**
 * Interface for cache update requests.
 *
 */
public interface CacheSupportService
{

    /**
     * Update the cache.
     *
     * @param context
     *            optional context passed to the cache
     * @throws PlatformManagerException
     *             if updating the cache fails.
     */
    void updateCache(Map<String,String> context) throws PlatformManagerException;

}
