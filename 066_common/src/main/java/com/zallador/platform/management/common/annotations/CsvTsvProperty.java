package com.zallador.platform.management.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Simple type property annotation can be used to give a descriptive name to a property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CsvTsvProperty
{
    /**
     * Indicates whether this is property is renderer by default or not.
     * Default is true.
     * @return true if the property should be rendered by default, false otherwise.
     */
    boolean isDefault() default true;

    /**
     * Provides an identifier for the property.
     * Default is "".
     *
     * @return the property identifier
     */
    String id() default "";

    /**
     * Provides a name for the property.
     * Default is "".
     *
     * @return the property name
     */
    String name() default "";

    /**
     * Provides a descriptive name for the property.
     * Default is "".
     *
     * @return the descriptive name
     */
    String displayName() default "";
}
