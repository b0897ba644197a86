package com.zallador.platform.lar.transformer.acdl.properties;

import com.zallador.platform.lar.transformer.Transformer;
import com.zallador.platform.lar.transformer.TransformerException;
import com.zallador.platform.lar.transformer.TransformerStatus;
import com.zallador.platform.lar.transformer.acdl.AcdlTransformerUtils;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.SearchResult;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.zallador.platform.slf4j.LoggerFactory;
import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.webmethods.deployer.common.acdl.AcdlAssetProperty;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.slf4j.Logger;

/**
 * This transformer is responsible for replacing properties <param/> in acdl. These properties come either from the
 * replacements given programmatically or from the configuration file
 * {@code config/{namespace_name}/acdlPropertiesReplacer.properties} in the destination registry.
 * In case the new value for property is the same as the current no replacement is done and the old will be preserved.
 */
public class AcdlPropertiesReplacer implements Transformer<AcdlCompositeAsset>
{
    private static final Logger LOG = LoggerFactory.getLogger(AcdlPropertiesReplacer.class);

    private static final String ACDL_REPLACER_CONFIGURATION_FILE_NAME = "acdlPropertiesReplacer.properties";

    /**
     * Separates the parts of a specific key: "prop/Comp" targets a composite asset,
     * "prop/Comp/Asset" targets an asset inside it.
     */
    private static final char QUERY_DELIMITER = '/';

    private static final String CONFIGURATION_FOLDER_NAME = "config";

    /**
     * Programmatic replacements keyed by short namespace name; when a namespace has an entry here,
     * its configuration file is not read.
     */
    private final Map<String, Properties> replacements = new HashMap<String, Properties>();

    public AcdlPropertiesReplacer()
    {
        this(null);
    }

    /**
     * @param replacements the replacers be used for properties replacement, per namespace name
     */
    public AcdlPropertiesReplacer(Map<String, Properties> replacements)
    {
        // A null or empty map leaves this empty, so only configuration files in the registry are
        // used.
        if (replacements != null && !replacements.isEmpty())
        {
            this.replacements.putAll(replacements);
        }
    }

    /**
     * Goes through all specified assets in the given registry and tries to apply the changes of properties in their acdl files.
     * If no replacements are configured, the transformer will be skipped.
     */
    @Override
    public TransformerStatus transform(
            Registry<AcdlCompositeAsset> destinationRegistry,
            List<AcdlCompositeAsset> assets) throws TransformerException
    {
        LOG.info(
                "Replacing properties for the following assets: {} in registry: {}",
                assets, destinationRegistry.getRegistryFolder());
        boolean acdlTransformed = false;

        // Read and simplified on every call, since simplification searches the current registry
        // contents.
        Map<String, Properties> replacements = getConfiguredReplacements(destinationRegistry);
        if (replacements.isEmpty())
        {
            String message = String.format(
                    "There are no configured replacements in the given destination registry with path: '%s'. Skipping the ACDL transformation",
                    destinationRegistry.getRegistryFolder());
            LOG.info(message);
            return new TransformerStatus(getClass().getSimpleName(), false,
                    message, Collections.<String> emptySet());
        }

        List<String> transformerMessages = new ArrayList<String>();
        Set<String> transformedAssetsNames = new HashSet<String>();

        // HashMap order is used afterwards, so assets are not processed in list order; the same
        // asset listed twice (by equals) makes toMap throw IllegalStateException.
        Map<AcdlCompositeAsset, Namespace<AcdlCompositeAsset>> assetMap = assets
                .stream()
                .collect(
                        Collectors
                                .toMap(a -> a, a -> destinationRegistry
                                        .getNamespace(a.getTargetNamespace())));
        for (Map.Entry<AcdlCompositeAsset, Namespace<AcdlCompositeAsset>> assetEntry : assetMap
                .entrySet())
        {
            AcdlCompositeAsset acdlCompositeAsset = assetEntry.getKey();
            Namespace<AcdlCompositeAsset> namespace = assetEntry.getValue();
            // The replacements are keyed by short namespace name, so the asset's full target
            // namespace must be normalized before lookup.
            Properties replacementsForNamespace = getSimplifiedReplacementsForNamespace(
                    acdlCompositeAsset.getTargetNamespace(), replacements);

            if (replacementsForNamespace == null
                    || replacementsForNamespace.isEmpty())
            {
                LOG.info(
                        "There is no configured replacement for the ACDL for the asset with name '{}'. Skipping the ACDL tranformation",
                        acdlCompositeAsset.getName());
                continue;
            }

            // Each asset is saved only when one of its own properties changed; the status tells
            // whether any asset changed.
            boolean assetTransformed = transformCompositeAssetProperties(
                    acdlCompositeAsset, replacementsForNamespace,
                    transformerMessages, transformedAssetsNames);
            acdlTransformed |= assetTransformed;

            if (assetTransformed)
            {
                try
                {
                    AcdlTransformerUtils.saveAcdlToRegistry(namespace,
                            acdlCompositeAsset);
                }
                catch (IOException | JAXBException e)
                {
                    // The failure status still carries messages and names gathered so far; assets
                    // saved before this one stay written.
                    TransformerStatus status = new TransformerStatus(
                            getClass().getSimpleName(), false,
                            String.join("\n", transformerMessages),
                            transformedAssetsNames);
                    String errorMessage = "Failed to write asset "
                            + acdlCompositeAsset.getName() + " to registry ";
                    LOG.debug(errorMessage + destinationRegistry
                            .getRegistryFolder());
                    // The exception message names only the registry folder name, while the debug
                    // log above has the full path.
                    throw new TransformerException(errorMessage + destinationRegistry
                            .getRegistryFolder()
                            .getFileName(), e, status);
                }
            }
        }

        return new TransformerStatus(getClass().getSimpleName(),
                acdlTransformed, String.join("\n", transformerMessages),
                transformedAssetsNames);
    }

    @Override
    public Integer getTransformerRank()
    {
        // Rank value handed to the transformer framework.
        return 2;
    }

    /**
     * Goes through all composite asset properties and it's asset's object properties and replaces them with the given new ones if any.
     * Two kinds of replacement keys are used: generic ones, which are just the property key and are applied to all composite
     * assets and assets, and specific ones of the form {@code <property_key>/<composite_asset_name>} or
     * {@code <property_key>/<composite_asset_name>/<asset_name>}, which are applied only to the named composite asset or asset.
     * The generic replacement is tried first; the specific one is tried only if the generic one did not replace the property.
     * @param acdlCompositeAsset the composite asset to transform
     * @param replacementsForNamespace with simplified keys
     * @return true if any property was replaced
     */
    private boolean transformCompositeAssetProperties(
            AcdlCompositeAsset acdlCompositeAsset,
            Properties replacementsForNamespace, List<String> transformerMessages,
            Set<String> transformedAssetsNames)
    {

        // Composite asset properties are handled first, then the properties of each contained
        // asset.
        List<AcdlAssetProperty> acdlProperties = acdlCompositeAsset.getProperties();
        boolean compositeAssetTransformed = false;

        // transform it's composite asset properties
        for (AcdlAssetProperty acdlAssetProperty : acdlProperties)
        {
            if (replaceCompositeAssetPropertyIfNeeded(acdlCompositeAsset,
                    acdlAssetProperty, replacementsForNamespace))
            {
                compositeAssetTransformed = true;
                String formattedName = AcdlTransformerUtils
                        .formattedCompositeAssetName(acdlCompositeAsset
                                .getTargetNamespace(), acdlCompositeAsset
                                        .getName());
                transformedAssetsNames.add(formattedName);
                transformerMessages.add(String.format(
                        "Property '%s' replaced for asset '%s'.", acdlAssetProperty
                                .getName(), acdlCompositeAsset.getName()));
            }
        }
        // Called unconditionally before the OR, so contained assets are transformed even when the
        // composite already changed.
        boolean assetTransformed = transformAssetProperties(acdlCompositeAsset,
                replacementsForNamespace, transformerMessages, transformedAssetsNames);

        return assetTransformed || compositeAssetTransformed;
    }

    /**
     * Tries to transform the properties of the assets that belongs to the given composite asset.
     * The assets of the composite asset might be update with the new values.
     * @param acdlCompositeAsset the composite asset which assets should be transformed
     * @param replacementsForNamespace with simplified keys
     * @return true if any asset property was replaced
     */
    private boolean transformAssetProperties(
            AcdlCompositeAsset acdlCompositeAsset,
            Properties replacementsForNamespace, List<String> transformerMessages,
            Set<String> transformedAssetsNames)
    {
        boolean assetTransformed = false;
        List<AcdlAsset> assets = acdlCompositeAsset.getAssets();
        for (AcdlAsset acdlAsset : assets)
        {
            List<AcdlAssetProperty> acdlProperties = acdlAsset.getProperties();
            for (AcdlAssetProperty acdlAssetProperty : acdlProperties)
            {
                if (replaceAssetPropertyIfNeeded(acdlCompositeAsset, acdlAsset,
                        acdlAssetProperty, replacementsForNamespace))
                {
                    assetTransformed = true;
                    String formattedName = AcdlTransformerUtils
                            .formattedAssetName(acdlCompositeAsset
                                    .getTargetNamespace(), acdlCompositeAsset
                                            .getName(), acdlAsset.getName());
                    transformedAssetsNames.add(formattedName);
                    transformerMessages.add(String.format(
                            "Property '%s' replaced for asset '%s' from composite asset '%s'.",
                            acdlAssetProperty.getName(), acdlAsset.getName(),
                            acdlCompositeAsset.getName()));
                }
            }
        }
        return assetTransformed;
    }

    /**
     * Returns true only when a value was actually written.
     */
    private static boolean replaceCompositeAssetPropertyIfNeeded(
            AcdlCompositeAsset acdlCompositeAsset,
            AcdlAssetProperty acdlAssetProperty, Properties configuredReplacements)
    {
        // Short-circuit: the specific "prop/Comp" key is tried only when the generic key did not
        // write, including when the generic value was already present.
        return replaceConfiguredProperty(acdlCompositeAsset, acdlAssetProperty,
                configuredReplacements)
                || replaceSpecificallyConfiguredCompositeAssetProperty(
                        acdlCompositeAsset, acdlAssetProperty,
                        configuredReplacements);
    }

    private static boolean replaceAssetPropertyIfNeeded(
            AcdlCompositeAsset acdlCompositeAsset, AcdlAsset acdlAsset,
            AcdlAssetProperty acdlAssetProperty, Properties configuredReplacements)
    {
        // Same order as for composites: the generic key first, then "prop/Comp/Asset".
        return replaceConfiguredProperty(acdlAsset, acdlAssetProperty,
                configuredReplacements)
                || replaceSpecificallyConfiguredAssetProperty(acdlCompositeAsset,
                        acdlAsset, acdlAssetProperty, configuredReplacements);
    }

    /**
     * Replaces the property if a generic replacement with exactly its key is configured.
     * @param asset the composite asset or asset in which the property should be replaced
     * @param acdlAssetProperty the property that should be replaced
     * @param configuredReplacements with simplified keys
     * @return true if the property was replaced or false otherwise
     */
    private static boolean replaceConfiguredProperty(Object asset,
            AcdlAssetProperty acdlAssetProperty, Properties configuredReplacements)
    {
        boolean isPropertyReplaced = false;

        String acdlPropKey = acdlAssetProperty.getName();
        Set<Object> keysForReplacement = configuredReplacements.keySet();
        String assetName = AcdlTransformerUtils.getAssetName(asset);

        // Exact match on the whole key, so keys containing the delimiter never match here unless
        // the property name itself contains it.
        if (keysForReplacement.contains(acdlPropKey))
        {
            String newValue = configuredReplacements.getProperty(
                    acdlPropKey);
            // A property that already holds the new value among its values is left as is, other
            // values included.
            if (checkIfPropertyIsAlreadyReplaced(acdlAssetProperty, newValue))
            {
                LOG.info(
                        "Skipping replacement of property with key: '{}' in composite asset with name: '{}' as the new value is already set: '{}'",
                        acdlPropKey, assetName, newValue);
            }
            else
            {
                LOG.info(
                        "Replacing property with key: '{}' in composite asset with name: '{}' with new value: '{}'",
                        acdlPropKey, assetName, newValue);
                // The new property replaces the one being examined; the loop variable still holds
                // the old values.
                AcdlTransformerUtils.setAssetProperty(asset, acdlPropKey, newValue);
                isPropertyReplaced = true;
            }
        }
        return isPropertyReplaced;
    }

    /**
     * Goes through all configured simplified acdl replacement properties and checks if there are such that have composite asset name the same as the given one.
     * If there are some of them, the property in the acdl would be replaced.
     * @param acdlCompositeAsset the composite asset in which the property should be replaced
     * @param acdlAssetProperty the property that should be replaced
     * @param configuredReplacements the simplified replacements configured
     * @return true if the property was replaced or false otherwise
     */
    private static boolean replaceSpecificallyConfiguredCompositeAssetProperty(
            AcdlCompositeAsset acdlCompositeAsset,
            AcdlAssetProperty acdlAssetProperty, Properties configuredReplacements)
    {
        boolean isPropertyReplaced = false;
        String acdlPropKey = acdlAssetProperty.getName();
        Set<Object> keysForReplacement = configuredReplacements.keySet();
        String assetName = AcdlTransformerUtils.getAssetName(acdlCompositeAsset);

        for (Object object : keysForReplacement)
        {
            String keyForReplacement = (String) object;
            // Only delimited keys are specific; after simplification their name parts are exact
            // registry names.
            if (keyForReplacement.contains(String.valueOf(QUERY_DELIMITER)))
            {
                String[] keyAndAssetName = keyForReplacement.split(String
                        .valueOf(QUERY_DELIMITER));
                String propertyKey = keyAndAssetName[0];
                // Index 1 is the composite name; a key with two delimiters also has its composite
                // name here.
                String compositeAssetNameForReplacement = keyAndAssetName[1];
                // There is no break, so every matching key is applied in turn and the last one in
                // Properties iteration order decides the value.
                if (compositeAssetNameForReplacement.equals(assetName) && propertyKey
                        .equals(acdlPropKey) && keyForReplacement.chars()
                                .filter(ch -> ch == QUERY_DELIMITER).count() != 2)
                {
                    String newValue = configuredReplacements.getProperty(
                            keyForReplacement);
                    if (checkIfPropertyIsAlreadyReplaced(acdlAssetProperty,
                            newValue))
                    {
                        LOG.info(
                                "Skipping replacement of property with key: '{}' in composite asset with name: '{}' as the new value is already set: '{}'",
                                acdlPropKey, assetName, newValue);
                    }
                    else
                    {
                        LOG.info(
                                "Replacing property with key: '{}' in composite asset with name: '{}' with new value: '{}'",
                                acdlPropKey, assetName, newValue);
                        AcdlTransformerUtils.setAssetProperty(acdlCompositeAsset,
                                acdlPropKey, newValue);
                        isPropertyReplaced = true;
                    }
                }
            }
        }
        return isPropertyReplaced;
    }

    /**
     * Goes through all configured simplified acdl replacement properties and checks if there are such that have an asset name the same as the given one.
     * If there are some of them, the property in the acdl for the asset would be replaced.
     * @param acdlCompositeAsset the composite asset in which the asset is
     * @param acdlAsset the asset in which the property should be replaced
     * @param acdlAssetProperty the property that should be replaced
     * @param configuredReplacements the simplified replacements configured
     * @return true if the property was replaced or false otherwise
     */

    private static boolean replaceSpecificallyConfiguredAssetProperty(
            AcdlCompositeAsset acdlCompositeAsset, AcdlAsset acdlAsset,
            AcdlAssetProperty acdlAssetProperty, Properties configuredReplacements)
    {
        boolean isPropertyReplaced = false;
        String acdlPropKey = acdlAssetProperty.getName();
        Set<Object> keysForReplacement = configuredReplacements.keySet();
        String assetName = acdlAsset.getName();

        for (Object object : keysForReplacement)
        {
            String keyForReplacement = (String) object;
            if (keyForReplacement.contains(String.valueOf(QUERY_DELIMITER)))
            {
                String[] keyAndAssetName = keyForReplacement.split(String
                        .valueOf(QUERY_DELIMITER));
                String propertyKey = keyAndAssetName[0];

                long delimiterCount = keyForReplacement.chars()
                                                       .filter(ch -> ch == QUERY_DELIMITER)
                                                       .count();
                // Keys with one delimiter are composite-level; at least two are needed before
                // index 2 is read.
                if (delimiterCount < 2)
                {
                    LOG.debug(
                            "The given key for replacement {} does not contain at least two delimiters. Skipping it for asset replacement",
                            keyForReplacement);
                    continue;
                }
                // Matching is by asset name, composite name at index 1 and property key.
                String assetNameForReplacement = keyAndAssetName[2];
                if (assetNameForReplacement.equals(assetName) && propertyKey
                        .equals(acdlPropKey) && keyAndAssetName[1]
                                .equals(acdlCompositeAsset.getName()))
                {
                    String newValue = configuredReplacements.getProperty(
                            keyForReplacement);
                    if (checkIfPropertyIsAlreadyReplaced(acdlAssetProperty,
                            newValue))
                    {
                        LOG.info(
                                "Skipping replacement of property with key: '{}' in asset with name: '{}' as the new value is already set: '{}'",
                                acdlPropKey, assetName, newValue);
                    }
                    else
                    {
                        LOG.info(
                                "Replacing property with key: '{}' in asset with name: '{}' with new value: '{}'",
                                acdlPropKey, assetName, newValue);
                        AcdlTransformerUtils.setAssetProperty(acdlAsset, acdlPropKey,
                                newValue);
                        // Writes the changed asset back into the composite so the saved ACDL
                        // contains the change.
                        acdlCompositeAsset.updateAsset(acdlAsset);
                        isPropertyReplaced = true;
                    }
                }
            }
        }
        return isPropertyReplaced;
    }

    /**
     * Goes through all namespaces of the registry and returns at the end the configured replacements per namespace name.
     * The returned properties would be simplified and they will reference explicitly the asset names.
     * @param destinationRegistry the registry from which the properties should be retrieved
     * @return replacement properties
     * @throws TransformerException in case the namespaces cannot be listed or the simplification failed
     */
    private Map<String, Properties> getConfiguredReplacements(
            Registry<AcdlCompositeAsset> destinationRegistry)
            throws TransformerException
    {
        Map<String, Properties> replacements = new HashMap<String, Properties>();

        List<String> namespaces = new ArrayList<>();
        try
        {
            // Failing to list namespaces aborts the whole transform with a failed status, not just
            // one namespace.
            namespaces = destinationRegistry.getNamespaceNames();
        }
        catch (IOException e)
        {
            String message = "The namespaces from registry with path: "
                    + destinationRegistry.getRegistryFolder()
                    + " cannot be listed";
            TransformerStatus status = new TransformerStatus(
                    getClass().getSimpleName(), false, message,
                    Collections.<String> emptySet());
            throw new TransformerException(message, e, status);
        }
        for (String namespaceName : namespaces)
        {
            Properties replacerProps = getConfiguredReplacementsForNamespace(
                    destinationRegistry, namespaceName);

            // Namespaces without replacements are left out of the map, so an empty result means
            // the transform is skipped.
            if (replacerProps.isEmpty())
            {
                LOG.debug(
                        "There are no replacements configured for namespace with name '{}'. Skipping it.",
                        namespaceName);
                continue;
            }

            // Delimited keys are rewritten to registry-resolved names; generic keys pass through
            // unchanged.
            replacerProps = simplifyConfiguredReplacements(destinationRegistry,
                    replacerProps, namespaceName);
            replacements.put(namespaceName, replacerProps);
        }
        LOG.debug(
                "The following replacements are available after the simplification: '{}'",
                replacements);

        return replacements;
    }

    /**
     * Gets all replacement properties for the namespace, either the programmatically given ones or those from the namespace configuration file
     * @param destinationRegistry the registry for which the replacement properties should be loaded
     * @param namespaceName the namespace from which the properties should be loaded in the registry
     * @return found replacement properties. In case none are found empty {@link Properties} are returned
     */
    private Properties getConfiguredReplacementsForNamespace(
            Registry<AcdlCompositeAsset> destinationRegistry, String namespaceName)
    {

        // Programmatic entries replace the file for this namespace completely; the two sources are
        // never merged.
        if (!replacements.isEmpty() && replacements.containsKey(namespaceName))
        {
            LOG.debug(
                    "The transformer with name '{}' is configured programmatically",
                    getClass());
            return replacements.get(namespaceName);
        }

        File registryRoot = destinationRegistry.getRegistryFolder()
                                               .toFile();
        // Expected layout: <registry>/config/<namespace>/acdlPropertiesReplacer.properties.
        File configFolder = new File(registryRoot, CONFIGURATION_FOLDER_NAME);

        Properties replacerProps = new Properties();

        if (!configFolder.exists())
        {
            LOG.debug(
                    "There is no configuration folder configured in: {} . Replacements will not be done.",
                    configFolder);
            return replacerProps;
        }

        File configNamespaceLocation = new File(configFolder, namespaceName);
        if (!configNamespaceLocation.exists())
        {
            LOG.debug(
                    "There is no configuration folder for replacements in namespace with name: {}",
                    namespaceName);
            return replacerProps;
        }

        File replacerPropsLocation = new File(configNamespaceLocation,
                ACDL_REPLACER_CONFIGURATION_FILE_NAME);
        // A missing file raises FileNotFoundException, an IOException, so it is treated as
        // "nothing configured" and empty properties are returned.
        try (FileInputStream replacerPropsStream = new FileInputStream(replacerPropsLocation))
        {
            replacerProps.load(replacerPropsStream);
        }
        catch (IOException e)
        {
            LOG.debug(
                    "There is no ACDL replacer configured for namespace with name: "
                            + namespaceName + " in registry with path: "
                            + destinationRegistry.getRegistryFolder(),
                    e);
            return replacerProps;
        }

        LOG.debug(
                "The following replacement properties are found for namespace '{}' : '{}'",
                namespaceName, replacerProps);
        return replacerProps;
    }

    /**
     * Returns null when the namespace has no entry; the caller treats null like an empty set.
     */
    private static Properties getSimplifiedReplacementsForNamespace(
            String namespace, Map<String, Properties> replacements)
    {
        namespace = AcdlTransformerUtils.normalizeNamespaceName(namespace);
        return replacements.get(namespace);
    }

    /**
     * Resolves the composite asset and asset names in the keys of the given replacements by searching the registry.
     * In case on assets exists more than one with the same name, the searches won't be able to distinguish the assets.
     * @param destinationRegistry registry that could holds the assets
     * @param configuredReplacements replacements for which the asset names should be found in the registry
     * @param targetNamespace the namespace from which the asset names should be retrieved
     * @return the replacements with simplified keys
     * @throws TransformerException in case of creating of search index or the query has failed
     */
    private static Properties simplifyConfiguredReplacements(
            Registry<AcdlCompositeAsset> destinationRegistry,
            Properties configuredReplacements, String targetNamespace)
            throws TransformerException
    {
        Properties simplifiedReplacements = new Properties();
        // Starts as a full copy; only delimited keys that find search hits are swapped for
        // resolved keys, others stay as written.
        simplifiedReplacements.putAll(configuredReplacements);

        // The search index stores full target namespaces, so the short name is prefixed again for
        // the query.
        String fullTargetNamespace = "http://namespaces.zallador.com/webMethods/"
                + targetNamespace;
        Set<Object> keysForReplacement = configuredReplacements.keySet();
        for (Object object : keysForReplacement)
        {
            String keyForReplacement = (String) object;
            if (keyForReplacement.contains(String.valueOf(QUERY_DELIMITER)))
            {
                String[] keyAndQuery = keyForReplacement.split(String
                        .valueOf(QUERY_DELIMITER));
                String propertyKey = keyAndQuery[0];
                // Name parts are escaped for the Lucene query syntax unless they contain a
                // wildcard.
                String compositeAssetName = AcdlPropertiesReplacer
                        .escapeQueryParameterIfNeeded(keyAndQuery[1]);

                long delimiterCount = keyForReplacement.chars()
                                                       .filter(ch -> ch == QUERY_DELIMITER)
                                                       .count();
                // Exactly two delimiters means an asset-level key; one, or three or more, is
                // treated as a composite key.
                boolean isNonCompositeAssetQuery = delimiterCount == 2;
                // For "prop/Comp" in namespace Foo this gives targetNamespace:"<prefix>Foo" &&
                // name:Comp.
                String query = String.format("%s:\"%s\"", "targetNamespace",
                        fullTargetNamespace);
                if (isNonCompositeAssetQuery)
                {
                    String assetNameForReplacement = AcdlPropertiesReplacer
                            .escapeQueryParameterIfNeeded(keyAndQuery[2]);
                    // Assets are found by their own name plus the file of their composite, e.g.
                    // name:Asset && fileName:Comp.acdl.
                    query += String.format(" && %s:%s && %s:%s",
                            "name", assetNameForReplacement,
                            "fileName", compositeAssetName
                                    + AcdlTransformerUtils.ACDL_EXTENSION);
                }
                else
                {
                    query += String.format(" && %s:%s", "name",
                            compositeAssetName);
                }

                try
                {
                    AssetSearcher<AcdlCompositeAsset> assetSearcher = destinationRegistry
                            .getAssetSearcher();

                    LOG.info(
                            "Executing the following query: '{}' to find exact matches of asset names for property replacement",
                            query);
                    List<SearchResult<AcdlCompositeAsset>> searchResults = assetSearcher
                            .search(query, -1);

                    for (SearchResult<AcdlCompositeAsset> searchResult : searchResults)
                    {
                        String foundAssetName = searchResult
                                .getAssetAttribute("name");

                        // Every hit receives the same value; with a wildcard, one configured key
                        // expands into one resolved key per matching asset.
                        Object replacementValue = configuredReplacements
                                .get(keyForReplacement);
                        // Removed only once a hit exists, so a key with no matching asset keeps
                        // its original, possibly wildcard, form.
                        simplifiedReplacements.remove(keyForReplacement);
                        String simplifiedPropertyKey = propertyKey
                                + QUERY_DELIMITER;
                        if (isNonCompositeAssetQuery)
                        {
                            String foundAssetFileName = searchResult
                                    .getAssetAttribute("fileName");
                            // Drops ".acdl" from the file name to recover the composite name, e.g.
                            // "Comp.acdl" gives "Comp".
                            String foundCompositeAssetName = foundAssetFileName
                                    .substring(0, foundAssetFileName.length()
                                            - AcdlTransformerUtils.ACDL_EXTENSION
                                                    .length());

                            simplifiedPropertyKey += foundCompositeAssetName
                                    + QUERY_DELIMITER + foundAssetName;
                        }
                        else
                        {
                            simplifiedPropertyKey += foundAssetName;
                        }
                        simplifiedReplacements.put(simplifiedPropertyKey,
                                replacementValue);

                        LOG.info(
                                "Added property with key '{}' to be replaced for asset with name '{}'",
                                propertyKey, foundAssetName);
                    }
                }
                catch (IOException | RegistryException
                        | AssetParserException | AssetSearchException e)
                {
                    TransformerStatus status = new TransformerStatus(
                            AcdlPropertiesReplacer.class.getSimpleName(), false,
                            "Simplification of configured ACDL properties replacement failed.",
                            Collections.<String> emptySet());
                    // Any search failure aborts the whole transform, not just this key.
                    throw new TransformerException(
                            "Simplification of configured ACDL properties replacement failed.",
                            e, status);
                }
            }
        }

        return simplifiedReplacements;
    }

    /**
     * Checks if the given new value is already one of the values of the given acdl asset property
     * @param acdlAssetProperty properties object for checking
     * @param newValue the new value that should be set for the given property
     * @return true if one of the current values of the given property object equals the given new value
     */
    private static boolean checkIfPropertyIsAlreadyReplaced(
            AcdlAssetProperty acdlAssetProperty, String newValue)
    {
        List<String> acdlPropValues = acdlAssetProperty.getValues();
        for (String acdlPropValue : acdlPropValues)
        {
            // Compares each current value with equals; a match on any one value counts as already
            // replaced.
            if (acdlPropValue.equals(newValue))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Escape given query string, but allows using of * to find property
     */
    private static String escapeQueryParameterIfNeeded(String query)
    {
        // A wildcard part is returned unescaped so Lucene can expand it; any other special
        // characters in it stay unescaped too.
        if (query.contains("*"))
        {
            LOG.debug(
                    "The given query parameter contains the wildcard symbol and wil not be escaped.");
            return query;
        }
        else
        {
            // Backslash-escapes Lucene special characters, e.g. "a-b" becomes "a\-b", so names
            // match literally.
            return QueryParser.escape(query);
        }
    }
}
