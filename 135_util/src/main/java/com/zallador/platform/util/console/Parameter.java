package com.zallador.platform.util.console;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation applied to the parameter of a {@link Description} annotated method of a
 * {@link CommandGroupDispatcher} implementation.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Parameter {
	/**
	 * A name starting with "-" marks a boolean flag; any other name shows in help as <name:type>.
	 */
	public String name();

	/**
	 * An empty value keeps the parameter required.
	 */
	public String defaultValue() default "";
}
