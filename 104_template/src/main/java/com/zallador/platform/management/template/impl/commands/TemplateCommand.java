/*
 * Contract for one step over a template: execute works on a shared context, and getWarnings
 * returns the non-fatal problems it reported.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;
import java.util.Collection;

public interface TemplateCommand {

    void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException;

    Collection<String> getWarnings();

}
