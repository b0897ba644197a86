/*
 * Base for template commands. It collects warning strings in a set that callers read through
 * getWarnings. It also formats an exception and its deepest cause into one line, which subclasses
 * use for logs, events and warnings.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public abstract class BaseTemplateCommand implements TemplateCommand {
	private static final Logger logger = LoggerFactory.getSlf4jLogger(BaseTemplateCommand.class);
	
	/*
	 * Warnings collected while executing the command.
	 */
	private final Set<String> warnings = new HashSet<>();
	
	@Override
	public Collection<String> getWarnings() {
		// Returns a read-only view rather than a copy, so warnings added later show through it.
		return Collections.unmodifiableCollection(warnings);
	}
	
	/**
	 * The set drops duplicate warnings, and it keeps no insertion order.
	 */
	protected void addWarning(String warning) {
		warnings.add(warning);
	}
	
	/**
	 * Resolves the localized text for messageKey with params, using this class for the lookup, and
	 * stores the result as a warning.
	 */
	protected void addWarning(String messageKey, String[] params) {
		String warning = Resources.getMessage(messageKey, params, BaseTemplateCommand.class);
		addWarning(warning);
	}
	
	/**
	 * For example, operation "Op" and an exception with message m1 whose chain ends in m3 give "Op
	 * REASON: m1 CAUSE: m3". The middle links are left out. Without a cause the result is "Op
	 * REASON: m1".
	 */
	protected String getExceptionLogMessage(String operation, Exception e)
	{
		String reason = exceptionAsString(e);
		Throwable exceptionCause = getCause(e);
		String cause = e.equals(exceptionCause) ? null : exceptionAsString(exceptionCause);
		
		if(cause!=null) {
			return String.format("%s REASON: %s CAUSE: %s", operation, reason, cause);
		}else{
			return String.format("%s REASON: %s", operation, reason);
		}
	}
	
	/**
	 * A null message is rendered as the text "null".
	 */
	protected String exceptionAsString(Throwable e) {
		return String.format("%s", e.getMessage());
	}
	
	/**
	 * Follows getCause recursively to the deepest throwable. It returns e itself when e has no
	 * cause.
	 */
	private Throwable getCause(Throwable e) {
		Throwable cause = e.getCause();
		if(cause==null) {
			return e;
		}
		return getCause(cause);
	}
	
	protected void logJobStatus(Job<?> job) {
		logger.info("The job has completed with status {}.",job.getStatusAsString());
	}
}
