package com.zallador.platform.util.console;

/**
 * Converter service used by {@link CommandGroupDispatcher} to map command line argument
 * to typed values.
 *
 */
public interface Converter {
	 /**
     * Converts the given {@link String} to the given <code>targetType</code>.
     *
     * @param <T>
     * @param text String representation
     * @param targetType Target type
     * @return a value of type T
     * @throws Exception if conversion fails
     */
	<T> T convert (String text, Class<T> targetType) throws Exception;
}
