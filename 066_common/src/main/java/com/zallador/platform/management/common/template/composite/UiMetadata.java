/*
 * Named set of UI property descriptions under a prefix, where a lookup by key returns an Optional.
 */
package com.zallador.platform.management.common.template.composite;

import java.util.Collection;
import java.util.Optional;

public interface UiMetadata
{
    String getPrefix();
    Collection<UiMetadataProperty> getProperties();
    Optional<UiMetadataProperty> getProperty(String key);
}
