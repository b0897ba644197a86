package com.zallador.platform.management.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Complex type annotation. Marks the anotated type as the root element within an object graph.
 * The root of the object graph is the data type we get passed to the renderer that wants to render.
 * This data type should be annotated with CsvTsvRootElement
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CsvTsvRootElement {

}
