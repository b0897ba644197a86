/*
 * Unchecked signal from checkArguments that there is no collection to convert or no
 * headers-and-properties holder.
 */
package com.zallador.platform.management.util.converters;

public class NoCollectionToConvertException extends
        IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public NoCollectionToConvertException() {
        super("There are no objects to be shown");
    }
}
