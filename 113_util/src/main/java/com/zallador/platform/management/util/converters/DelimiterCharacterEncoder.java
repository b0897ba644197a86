package com.zallador.platform.management.util.converters;

/**
 * Applies some transformation (e.g. escaping) to a value so that the DSV is still valid 
 * after the character has been inserted.
 */
public interface DelimiterCharacterEncoder {
    
    /**
     * Apply some transformation to the value.
     * @param value the value to be encoded.
     * @return a {@link String}.
     */
    String encode(String value);
    
}
