/*
 * Gives store-to-configurations results a distinct type that ConfigsConverter recognises.
 */
package com.zallador.platform.config.console.internal;

import java.util.HashMap;
import java.util.List;

import org.osgi.service.cm.Configuration;

public class ConfigStoreMap extends HashMap<String, List<Configuration>> {}
