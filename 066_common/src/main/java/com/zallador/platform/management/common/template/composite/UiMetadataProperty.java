/*
 * Describes one UI property; isSecure returns a boxed Boolean, which can be null.
 */
package com.zallador.platform.management.common.template.composite;

public interface UiMetadataProperty
{
    String getKey();
    String getDisplayName();
    String getType();
    String getFormat();
    Boolean isSecure();
}
