/*
 * Holds the name that the Jackson feature publishes as its extension name.
 */
package com.zallador.platform.jaxrs.jackson;

public final class JsonExtensionConstants
{
    public static final String JSON_EXTENSION_NAME = "jaxb-json";

    private JsonExtensionConstants( )
    {
        // no construction allowed
    }
}
