package com.zallador.platform.management.template.impl.executors;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.impl.commands.TemplateCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * An abstract template engine runnable that could be reused by both {@link TemplateDataSource} and
 * {@link TemplateApplier}. Useful for grouping {@link TemplateCommand} engine specific commands to a proper coherent
 * engine class.
 */
public abstract class TemplateCommandsExecutor {

	private static final Logger logger = LoggerFactory.getSlf4jLogger(TemplateCommandsExecutor.class);

	/**
	 * Template's engine commands initialization.
	 * 
	 * @param commands
	 *            holds the template's commands as a map
	 *            {@code commands[<template command type>, TemplateCommand]}
	 * @throws PlatformManagerException
	 *             if template commands initialization is not successful
	 */
	protected abstract void initCommands(Map<Types, TemplateCommand> commands) throws PlatformManagerException;

	/**
	 * Specify which {@link Types} this engine instance should take into account. Override this method if this engine
	 * should handle only a subset of {@link Types} types.
	 * 
	 * @return the collection of {@link Types} this engine {@link TemplateCommand}s should handle.
	 */
	protected Collection<Types> getExecutionTypes() {
		// The default covers every Types value once, in enum declaration order.
		return Arrays.asList(Types.values());
	}

	/**
	 * Runs the command for each type the metadata has an option for, in getExecutionTypes order,
	 * and skips types with no registered command without logging. An exception from a command
	 * stops the loop and propagates, and the warnings gathered so far are not returned. On
	 * success, returns the warnings in execution order, or an empty collection.
	 */
	public Collection<String> execute(TemplateInfoModel template, TemplateMetadata templateMetadata)
			throws PlatformManagerException, IOException {

		// A new map per call means initCommands builds fresh commands, so no command state is
		// carried from one execution to the next.
		Map<Types, TemplateCommand> commands = new HashMap<>();
		initCommands(commands);

		Collection<String> warnings = new ArrayList<>();

		for (Types type : getExecutionTypes()) {

			if (templateMetadata.hasOptionForType(type)) {
				TemplateCommand command = commands.get(type);
				if (command != null) {

					String simpleName = command.getClass().getSimpleName();
					logger.info("Started execution of {} for type {}", simpleName, type);

					command.execute(new TemplateCommandContext(template, templateMetadata));

					logger.info("Ended execution of {} for type {}", simpleName, type);

					Collection<String> commandWarnings = command.getWarnings();

					// Commands may return null or an empty collection; both add nothing.
					if (commandWarnings != null && !commandWarnings.isEmpty()) {
						logger.info(" {} warning[s] for {} for type {}", String.valueOf(commandWarnings.size()), command
								.getClass().getSimpleName(), type);
						warnings.addAll(commandWarnings);
					}
				}
			}
		}

		return warnings;
	}
}
