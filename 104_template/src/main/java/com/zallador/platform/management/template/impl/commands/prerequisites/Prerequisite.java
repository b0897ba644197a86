/*
 * Contract for one step run against a configuration instance, typically before it is applied;
 * implementations may fail with I/O or platform-manager errors.
 */
package com.zallador.platform.management.template.impl.commands.prerequisites;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

public interface Prerequisite {

    void apply(ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException;
}
