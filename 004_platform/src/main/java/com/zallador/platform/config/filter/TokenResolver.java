package com.zallador.platform.config.filter;

import java.util.Map;

/**
 * This interface allows creation of pluggable components that resolve tokens in
 * a map entries and values.
 * 
 */
public interface TokenResolver {

  /**
   * Checks if any of the given property map entries can be processed by this
   * resolver
   * 
   * @param props
   *        a map to check
   * 
   * @return true if the map contains at least one entry that can be resolved by
   *         this resolver
   */
  boolean canResolve(Map<String, Object> props);

  /**
   * Checks if a property map entry can be processed by this resolver
   * 
   * @param entry
   *        entry to check
   * 
   * @return true if the resolver can process such entry
   */
  boolean canResolve(Map.Entry<String, Object> entry);

  /**
   * Resolves all entries of the given property map that are handled by this
   * resolver
   * 
   * @param props
   *        map of properties to resolve
   * @return result of the resolution: for each entry handled by this resolver,
   *         provides the old key (as the key) and the new entry (as the
   *         value) See {@link #canResolve(java.util.Map.Entry)} If resolution
   *         fails with an exception (e.g. incorrect syntax of the entry) for a
   *         particular entry, then the exception is passed as the value of
   *         the new entry instead
   */
  Map<String, Map.Entry<String, Object>> resolve(Map<String, Object> props);

}
