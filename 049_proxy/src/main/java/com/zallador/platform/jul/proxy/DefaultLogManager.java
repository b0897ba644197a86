package com.zallador.platform.jul.proxy;

import java.util.logging.LogManager;

/**
 * Default log manager.
 * <p>
 * An instance is used to initialize the atomic reference in <code>ProxyLogManager</code>.
 * </p>
 */
public class DefaultLogManager extends LogManager {
}
