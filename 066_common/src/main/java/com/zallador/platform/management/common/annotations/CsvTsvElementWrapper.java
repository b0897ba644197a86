package com.zallador.platform.management.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Complex type property annotation used to mark a List&lt;...&gt; type property as a 'collection of elements'.
 * Elements of this type of property will be rendered between a 'from' and a 'to' marker.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CsvTsvElementWrapper {

}
