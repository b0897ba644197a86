package com.zallador.platform.lar.transformer.acdl;

import com.zallador.platform.registry.Namespace;
import com.zallador.platform.slf4j.LoggerFactory;
import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.webmethods.deployer.common.acdl.AcdlAssetProperty;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;

/**
 * Contains useful methods for modifying different ACDL messages objects
 */
public final class AcdlTransformerUtils
{
    /**
     * Shared by the instance-free helpers below; the class only holds static utilities.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AcdlTransformerUtils.class);

    public static final String ACDL_EXTENSION = ".acdl";

    /**
     * Saves/updates the ACDL message for the given {@link AcdlCompositeAsset} asset
     * @param namespace the namespace of the asset
     * @param acdlCompositeAsset the composite asset object that should be hold in the given file
     */
    public static void saveAcdlToRegistry(Namespace<AcdlCompositeAsset> namespace,
            AcdlCompositeAsset acdlCompositeAsset) throws IOException, JAXBException
    {
        // The composite asset's file is located by its name inside the namespace folder, so the
        // name decides which file is overwritten.
        Path assetPath = namespace.resolvePath(acdlCompositeAsset.getName());
        AcdlManager acdlManager = new AcdlManager();
        // Writes through an absolute path so the result does not depend on the working directory.
        acdlManager.saveToFile(assetPath.toFile()
                                        .getAbsolutePath(), acdlCompositeAsset);
    }

    /**
     * Updates the param/property with the given name and set the given value for it.
     * A new property object with the given value as its only value is created and applied to the asset.
     * @param asset the object in which the property should be updated
     * @param propertyKey the name of the property for update
     * @param propertyValue the new value for the property
     */
    public static void setAssetProperty(Object asset, String propertyKey,
            String propertyValue)
    {
        // Only composite and regular ACDL assets are accepted; the composite type is tested first.
        if (asset instanceof AcdlCompositeAsset)
        {
            AcdlCompositeAsset acdlCompositeAsset = (AcdlCompositeAsset) asset;
            // The property is rebuilt and applied rather than edited in place, so the asset ends
            // up with the new value as the only value.
            acdlCompositeAsset.applyProperty(upsertAcdlProp(acdlCompositeAsset.getProperties(), propertyKey, propertyValue));
        }
        else if (asset instanceof AcdlAsset)
        {
            AcdlAsset acdlAsset = (AcdlAsset) asset;
            acdlAsset.applyProperty(upsertAcdlProp(acdlAsset.getProperties(), propertyKey, propertyValue));
        }
        else
        {
            // A null asset matches neither branch, so asset.getClass() throws NullPointerException
            // here instead.
            throw new UnsupportedOperationException(
                    String.format("The given asset object from type '%s' is not a regular or composite asset object", asset.getClass()));
        }
    }

    /**
     * Creates a new property object for the given key with the given value.
     * If a property with the same key exists in the given list, its type, many, displayName and secure
     * settings are copied to the created property.
     * @param acdlAssetProperties list with properties for check
     * @param propertyKey name of the property for search
     * @param newPropValue the new value that should be set for the created property
     * @return the created property
     */
    private static AcdlAssetProperty upsertAcdlProp(
            List<AcdlAssetProperty> acdlAssetProperties, String propertyKey,
            String newPropValue)
    {
        LOG.debug("Creating new asset property with name {} and value {}",
                propertyKey, newPropValue);

        // Starts with only the name set; if no existing property matches, type, many, displayName
        // and secure keep the defaults of a fresh property.
        AcdlAssetProperty createdAcdlAssetProperty = new AcdlAssetProperty(propertyKey);

        // The first property with an equal name wins; later duplicates are ignored because of the
        // break.
        for (AcdlAssetProperty acdlAssetProperty : acdlAssetProperties)
        {
            if (!acdlAssetProperty.getName()
                                  .equals(propertyKey))
            {
                continue;
            }
            LOG.debug("Found existing property with the same name {}",
                    propertyKey);
            LOG.debug(
                    "Coping only existing property param {} to the created one. The value will be transformed",
                    acdlAssetProperty);
            createdAcdlAssetProperty.setDisplayName(acdlAssetProperty.getDisplayName());
            createdAcdlAssetProperty.setMany(acdlAssetProperty.getMany());
            createdAcdlAssetProperty.setType(acdlAssetProperty.getType());
            createdAcdlAssetProperty.setSecure(acdlAssetProperty.getSecure());
            break;
        }

        // Old values are never copied, so a multi-valued property is reduced to this single value.
        createdAcdlAssetProperty.addValue(newPropValue);
        return createdAcdlAssetProperty;
    }

    public static String normalizeNamespaceName(String namespace)
    {
        // Strips the fixed webMethods namespace prefix, so the prefix followed by "Foo" becomes
        // "Foo"; any other string, including a short name, is returned unchanged.
        return namespace.startsWith("http://namespaces.zallador.com/webMethods/") ? namespace
                .substring("http://namespaces.zallador.com/webMethods/".length()) : namespace;
    }

    /**
     * Formats composite asset name onto the following format:
     * <namespace_name>:<composite_asset_name>
     */
    public static String formattedCompositeAssetName(String namespace,
            String compositeAssetName)
    {
        String normalizedNamespace = normalizeNamespaceName(namespace);
        // For example, a namespace "Foo" and composite "Comp" give "Foo:Comp".
        return String.format("%s:%s", normalizedNamespace, compositeAssetName);
    }

    /**
     * Formats asset name onto the following format:
     * <namespace_name>:<composite_asset_name>/<asset_name>
     */
    public static String formattedAssetName(String namespace,
            String compositeAssetName, String assetName)
    {
        String normalizedNamespace = normalizeNamespaceName(namespace);
        // For example, "Foo", "Comp" and "Asset" give "Foo:Comp/Asset".
        return String.format("%s:%s/%s", normalizedNamespace, compositeAssetName,
                assetName);
    }

    /**
     * Gets the asset name
     * @param asset – acdl object
     */
    public static String getAssetName(Object asset)
    {
        // Same type dispatch and failure rules as setAssetProperty.
        if (asset instanceof AcdlCompositeAsset)
        {
            AcdlCompositeAsset acdlCompositeAsset = (AcdlCompositeAsset) asset;
            return acdlCompositeAsset.getName();
        }
        else if (asset instanceof AcdlAsset)
        {
            AcdlAsset acdlAsset = (AcdlAsset) asset;
            return acdlAsset.getName();
        }
        else
        {
            throw new UnsupportedOperationException(
                    String.format("The given asset object from type '%s' is not a regular or composite asset object", asset.getClass()));
        }

    }

}
