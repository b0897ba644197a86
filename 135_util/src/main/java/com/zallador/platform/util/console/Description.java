package com.zallador.platform.util.console;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names and describes a {@link CommandGroupDispatcher} command group (on the class) or one of its
 * commands (on a method).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Description {
	/**
	 * The group name, or the command name typed after it.
	 */
	public String name();

	/**
	 * The text shown in help.
	 */
	public String value();
}
