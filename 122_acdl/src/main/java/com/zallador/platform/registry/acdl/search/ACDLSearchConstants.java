/*
 * Holds the XML element and attribute names that ACDLAssetParser matches while streaming an ACDL
 * file, plus the values it writes into each document's "type" field.
 */
package com.zallador.platform.registry.acdl.search;

public final class ACDLSearchConstants {
    // ACDL XML tag names
    static final String TAG_ASSET_COMPOSITE = "asset_composite";
    /**
     * Also used as the prefix of property field names, so a property named "x" is indexed under
     * "property.x".
     */
    static final String TAG_PROPERTY = "property";
    static final String TAG_ASSET = "asset";
    static final String TAG_IMPLEMENTATION_GENERIC = "implementation.generic";
    static final String TAG_DEPENDS_ON = "dependsOn";
    /**
     * Also prefixes build info field names, as in "buildInfo.x".
     */
    static final String TAG_BUILDINFO = "buildInfo";
    static final String TAG_VALUE = "value";

    // ACDL XML attribute names
    static final String ATTRIBUTE_NAME = "name";
    /**
     * Serves both as the attribute looked up on buildInfo and as the "value=" label inside indexed
     * property text.
     */
    static final String ATTRIBUTE_VALUE = "value";
    static final String ATTRIBUTE_DISPLAY_NAME = "displayName";
    static final String ATTRIBUTE_TYPE = "type";
    static final String ATTRIBUTE_TARGET_NAMESPACE = "targetNamespace";
    static final String ATTRIBUTE_RUNTIME_VERSION = "runtimeVersion";
    static final String ATTRIBUTE_IS_DEPLOYABLE = "isDeployable";


    // ACDL result type types
    public static final String TYPE_ASSET= "asset";
    public static final String TYPE_COMPOSITE_ASSET ="composite.asset";


    /**
     * Throwing here blocks creation even through reflection.
     */
    private ACDLSearchConstants() {
        throw new UnsupportedOperationException("Cannot instantiate constants class.");
    }
}
