/**
 * Marks the whole Blueprint console adapter package as deprecated.
 */
@Deprecated
package com.zallador.platform.util.console.blueprint;
