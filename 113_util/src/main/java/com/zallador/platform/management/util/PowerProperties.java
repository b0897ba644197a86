package com.zallador.platform.management.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Java properties with some goodies
 */
public class PowerProperties extends Properties
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Treats the comma-separated values of property with provided key as Set
   *
   * @param key key to the property
   * @return {@code Set<String>} of property values split by comma
   */
  public Set<String> commaSeparateValueToSet(String key)
  {
    String valueStr = getProperty(key);
    if (null == valueStr || valueStr.isEmpty())
    {
      return Collections.emptySet();
    }
    // Splits on commas with any surrounding whitespace and drops duplicates, so " a , b,a " gives
    // {a, b}. A value of only spaces yields a set holding one empty string.
    return Arrays.stream(valueStr.trim().split("\\s*,\\s*")).collect(Collectors.toSet());
  }
  
  /**
   * @param keys key to the property
   * @return {@code true}, if properties belong to defined keys
   */
  public boolean containsAllKeys(String... keys)
  {
    Collection<String> keyList = Arrays.asList(keys);
    // Keys from the defaults count too. With no keys given this returns true.
    return stringPropertyNames().containsAll(keyList);
  }
}
