/**
 * Marks the loader package, which holds ConfigurationLoader, as deprecated.
 */
@Deprecated
package com.zallador.platform.config.loader;
