/*
 * Runs a list of template commands as one command, in the order the backing collection iterates
 * them, and pools their warnings. The static factory or the constructor supplies the list. execute
 * passes the shared context to each child in turn and then copies that child's warnings into a
 * list, which getWarnings exposes read-only.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;

public class TemplateCompositeCommand implements TemplateCommand {
	
	private static final Logger logger = LoggerFactory.getSlf4jLogger(TemplateCompositeCommand.class);
    private final Collection<TemplateCommand> commands;
    private final Collection<String> warnings;

    /**
     * Copies the varargs into a new list. A null array yields null rather than a composite, while
     * an empty array yields a composite that does nothing.
     */
    public static TemplateCompositeCommand create(TemplateCommand ...each) {
    	if (each != null) {
    		Collection<TemplateCommand> commandContainer = new ArrayList<>(each.length);
    		for (TemplateCommand command : each){
    			commandContainer.add(command);
    		}
    		return new TemplateCompositeCommand(commandContainer);
    	}
    	return null;
    }
    
    public TemplateCompositeCommand(final Collection<TemplateCommand> commands) {
        // The collection is stored as given, so later changes made by the caller show up in
        // execute and toString.
        this.commands = commands;
        this.warnings = new ArrayList<>();
    }

    @Override
    public void execute(final TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
        if (commands != null && !commands.isEmpty()) {
            for (final TemplateCommand command : commands) {
            	String simpleName = command.getClass().getSimpleName();
            	logger.info("Started execution of {}", simpleName);
                // An exception from a child ends the loop: later children never run, and this
                // child's warnings are not added.
                command.execute(commandContext);
                logger.info("Ended execution of {}", simpleName);
                // Warnings are never cleared, so calling execute twice keeps the warnings of both
                // runs.
                warnings.addAll(command.getWarnings());
            }
        }
    }
    
    @Override
    public Collection<String> getWarnings() {
        return Collections.unmodifiableCollection(warnings);
    }

	@Override
	public String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		for (final TemplateCommand command : commands) {
			stringBuilder.append(command);
			// %n emits the platform line separator, which puts each child on its own line.
			stringBuilder.append(String.format("%n"));
		}
		return stringBuilder.toString();
	}
}
