/*
 * JMXConnector that the factory caches per component, with a separate close method used on
 * eviction.
 */
package com.zallador.platform.management.core.jmx.impl;

import java.io.IOException;

import javax.management.remote.JMXConnector;

public interface WrappedJMXConnector extends JMXConnector {
 
 public void closeWrappedJmxconnector() throws IOException;
 
}
