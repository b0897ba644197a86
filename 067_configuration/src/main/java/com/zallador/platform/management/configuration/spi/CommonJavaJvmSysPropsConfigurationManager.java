/*
 * Maps a Properties model of Java system properties to and from wrapper configuration entries.
 * Keys carry a "-D" prefix in the wrapper files and appear without it in the model, and keys
 * ending in ".stripquotes" become strip-quotes entries tied to the additional property they
 * qualify. modelToWrapperConfig starts from the parsed custom wrapper file, drops managed entries
 * that are gone from the model, adds changed or new additional properties, and only then adds
 * strip-quotes entries, because those look up their partner properties among the ones just added.
 * wrapperConfigToModel runs the reverse path for loading. Only entries passing
 * acceptWrapperAdditionalProperty count as managed; other parsed entries of the custom file stay
 * in the result.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Pattern;

public abstract class CommonJavaJvmSysPropsConfigurationManager extends CommonWrapperAdditionalPropertiesConfigurationManager<Properties> {

    /**
     * Matches a trimmed model key that starts with an optional quote and "-D" and contains
     * ".stripquotes"; "-Dfoo.stripquotes" matches but the unprefixed "foo.stripquotes" does not,
     * so keys must be prefixed before this test.
     */
    protected static final Pattern ADDITIONAL_PROPERTY_STRIPQUOTES_REGEX = Pattern.compile("(\"?)-D.*?.stripquotes.*?");

    public CommonJavaJvmSysPropsConfigurationManager() {
        super();
    }

    public CommonJavaJvmSysPropsConfigurationManager(WrapperPropertyFactory wrapperPropertyFactory) {
        super(wrapperPropertyFactory);
    }

    /**
     * Builds the complete content of the custom wrapper file from the model. The model is changed
     * in place: every key is rewritten with the "-D" prefix, so the caller's Properties object no
     * longer holds its original keys afterwards. A null or empty model clears all managed entries
     * instead of adding any.
     */
    @Override
    protected WrapperConfiguration modelToWrapperConfig(final Properties jvmSysProperties, final RuntimeComponentEx runtimeComponent, final String encoding)
            throws IOException, PlatformManagerException {
        WrapperConfiguration resultWrapperConfiguration = new WrapperConfiguration();
        // The result starts as the parsed custom file, so entries that this class does not manage
        // are kept when the file is rewritten.
        File customWrapperConfigFile = resolve(getCustomWrapperConfigPathRaw(), runtimeComponent);
        readIntoIntermediateModel(customWrapperConfigFile, encoding, resultWrapperConfiguration);
        if (jvmSysProperties != null && !jvmSysProperties.isEmpty()) {
            String propertyKey, value;
            // stringPropertyNames returns a set that does not follow later changes to the
            // Properties object, so removing and re-adding keys inside the loop is allowed and
            // only the original keys are visited.
            for (final var prop : jvmSysProperties.stringPropertyNames()) {
                propertyKey = prop;
                value = jvmSysProperties.getProperty(propertyKey);
                jvmSysProperties.remove(propertyKey);
                // A leading quote stays first and the prefix goes after it: "\"foo" becomes
                // "\"-Dfoo".
                if (propertyKey.startsWith("\"")) {
                    jvmSysProperties.setProperty(propertyKey.replaceFirst("\"", String.format("\"%s", "-D")),
                            value);
                } else {
                    // Plain keys get the prefix directly: "foo.bar" becomes "-Dfoo.bar", matching
                    // the wrapper property keys that wrapperConfigToModel strips "-D" from.
                    jvmSysProperties.setProperty(String.format("%s%s", "-D", propertyKey), value);
                }
            }
            // Managed entries of the custom file that are no longer in the model are removed.
            resultWrapperConfiguration.getProperties().removeIf(p -> acceptWrapperAdditionalProperty(p) && !jvmSysProperties.containsKey(p.getKey()));
            // The main wrapper file is only read here, to find existing indexes and partner
            // properties for the two steps below.
            File wrapperConfigFile = resolve(getWrapperConfigPathRaw(), runtimeComponent);
            addAdditionalPropertiesToModel(jvmSysProperties, resultWrapperConfiguration, wrapperConfigFile, customWrapperConfigFile, encoding);
            // Must run after the additional properties are added, because a strip-quotes entry
            // takes its index from a partner property that may so far exist only in the result.
            addStripQuotesPropertiesToModel(jvmSysProperties, resultWrapperConfiguration, wrapperConfigFile, customWrapperConfigFile, encoding);
        } else {
            // With no model properties, every managed entry read from the custom file is dropped.
            removeManagedProperties(resultWrapperConfiguration);
        }
        return resultWrapperConfiguration;
    }

    /**
     * Adds each model property whose value differs from what the main and custom files hold.
     * Reading both files into one configuration gives the index that getAdditionalPropertiesIndex
     * reports for them together; an existing additional property keeps its own index, and each new
     * key counts up from that value, so with 5 reported two new keys get 6 and 7.
     */
    protected void addAdditionalPropertiesToModel(final Properties jvmSysProperties, final WrapperConfiguration resultWrapperConfiguration,
            final File wrapperConfigFile, File customWrapperConfigFile, final String encoding) throws IOException {
        WrapperConfiguration wrapperConfToGetTheIndex = new WrapperConfiguration();
        readIntoIntermediateModel(wrapperConfigFile, encoding, wrapperConfToGetTheIndex);
        readIntoIntermediateModel(customWrapperConfigFile, encoding, wrapperConfToGetTheIndex);
        int maxAdditionalPropertyIndex = wrapperConfToGetTheIndex.getAdditionalPropertiesIndex();
        String key, value;
        WrapperProperty property = null;
        for (final var propKey : jvmSysProperties.stringPropertyNames()) {
            key = propKey;
            value = jvmSysProperties.getProperty(key);
            property = wrapperConfToGetTheIndex.getProperty(key);
            // A value equal to the stored one is skipped, so a setting taken unchanged from the
            // main file is not copied into the custom file. Strip-quotes keys are left for
            // addStripQuotesPropertiesToModel.
            if (isPropertyUnchanged(property, value) || isPropertyStripQuotesMetaProperty(key)) {
                continue;
            }
            WrapperAdditionalProperty wrapperAdditionalProperty = null;
            int index = 0;
            // Reusing the existing index keeps a changed property at its place in the wrapper's
            // numbered list.
            if (property instanceof WrapperAdditionalProperty) {
                index = ((WrapperAdditionalProperty) property).getIndex();
            } else {
                maxAdditionalPropertyIndex++;
                index = maxAdditionalPropertyIndex;
            }

            wrapperAdditionalProperty = new WrapperAdditionalProperty(key, value, index);
            // A new entry is added only when it passes the managed-property filter, so a model key
            // whose value string matches no configured regex is dropped without notice.
            if (acceptWrapperAdditionalProperty(wrapperAdditionalProperty)) {
                resultWrapperConfiguration.add(wrapperAdditionalProperty);
            }
        }
    }

    /**
     * Turns model keys that match the strip-quotes pattern into strip-quotes entries. A key whose
     * entry is already found in the main file's strip-quotes lookup is left alone; if the custom
     * file's lookup holds one, that old entry is rebuilt under its
     * "wrapper.java.additional.<index>.stripquotes" key and removed from the result before a new
     * one is added.
     */
    protected void addStripQuotesPropertiesToModel(final Properties jvmSysProperties, final WrapperConfiguration resultWrapperConfiguration, final File wrapperConfigFile,
            File customWrapperConfigFile, final String encoding) throws IOException {
        WrapperConfiguration wrapperAdditionalProperties = getWrapperAdditionalProperties(wrapperConfigFile, encoding);
        WrapperConfiguration wrapperStripQuotesPropertiesWithKeys = transformExistingStripQuotesProperties(wrapperAdditionalProperties, null);

        WrapperConfiguration customWrapperAdditionalProperties = getWrapperAdditionalProperties(customWrapperConfigFile, encoding);
        WrapperConfiguration customWrapperStripQuotesPropertiesWithKeys = transformExistingStripQuotesProperties(wrapperAdditionalProperties,
                customWrapperAdditionalProperties);

        String propertyKey;
        for (final var prop : jvmSysProperties.stringPropertyNames()) {
            propertyKey = prop;
            if (isPropertyStripQuotesMetaProperty(propertyKey) && !doesPropertyExistInWrapper(propertyKey, wrapperStripQuotesPropertiesWithKeys)) {
                if (doesPropertyExistInWrapper(propertyKey, customWrapperStripQuotesPropertiesWithKeys)) {
                    WrapperProperty propertyWithSameKey = customWrapperStripQuotesPropertiesWithKeys.getProperty(propertyKey);
                    int index = ((WrapperAdditionalStripQuotesProperty) propertyWithSameKey).getIndex();
                    var outdatedProperty = new WrapperAdditionalStripQuotesProperty(String.format("%s%s%s", "wrapper.java.additional.", index,
                            ".stripquotes"), propertyWithSameKey.getValue(), index);
                    // List.remove drops the first element equal to the rebuilt property, so this
                    // takes effect only if the entry read from the file is equal to it.
                    resultWrapperConfiguration.getProperties().remove(outdatedProperty);
                }
                // For the model key "-Dfoo.stripquotes" this gives "-Dfoo", the key of the
                // additional property being qualified.
                String keyWithoutStripquotes = propertyKey.replace(".stripquotes", "");
                String stripQuotesPropertyValue = jvmSysProperties.get(propertyKey).toString();
                // Tried against the main file's additional properties and then against the result,
                // so a partner is found whether it lives in the main file, the custom file or was
                // just added from the model; when both hold it, both calls pass an entry to add.
                addValidStripQuotesProperties(resultWrapperConfiguration, wrapperAdditionalProperties, stripQuotesPropertyValue, keyWithoutStripquotes);
                addValidStripQuotesProperties(resultWrapperConfiguration, resultWrapperConfiguration, stripQuotesPropertyValue, keyWithoutStripquotes);
            }
        }
    }

    /**
     * A managed entry is an additional property that is not a strip-quotes entry, has a non-blank
     * key and whose value string matches one of the configured regexes.
     */
    @Override
    protected boolean acceptWrapperAdditionalProperty(final WrapperProperty property) {
        return property instanceof WrapperAdditionalProperty && !(property instanceof WrapperAdditionalStripQuotesProperty) && !property.getKey().trim().isEmpty()
                && acceptWrapperAdditionalProperty((WrapperAdditionalProperty) property);
    }

    /**
     * Removes managed entries in two passes over the same list.
     */
    protected void removeManagedProperties(WrapperConfiguration resultWrapperConfiguration) {
        List<WrapperProperty> properties = resultWrapperConfiguration.getProperties();
        WrapperProperty property = null;
        Iterator<WrapperProperty> iterator = properties.iterator();

        while (iterator.hasNext()) {
            property = iterator.next();
            // Strip-quotes entries go first, while the additional properties they pair with are
            // still in the configuration handed to findPartnerProperty; only those with a partner
            // are removed.
            if (property instanceof WrapperAdditionalStripQuotesProperty && findPartnerProperty(resultWrapperConfiguration, (WrapperAdditionalStripQuotesProperty) property).isPresent()) {
                iterator.remove();
            }
        }
        // A new iterator is needed because the first pass exhausted the previous one.
        iterator = properties.iterator();
        while (iterator.hasNext()) {
            property = iterator.next();
            if (acceptWrapperAdditionalProperty(property)) {
                iterator.remove();
            }
        }
    }

    /**
     * True only for an existing property whose non-null value equals the new one; a null property,
     * a null stored value or a different value all count as changed.
     */
    protected boolean isPropertyUnchanged(final WrapperProperty property, final String value) {
        return property != null && property.getValue() != null && property.getValue().equals(value);
    }

    protected boolean isPropertyStripQuotesMetaProperty(final String propertyKey) {
        return ADDITIONAL_PROPERTY_STRIPQUOTES_REGEX.matcher(propertyKey.trim()).matches();
    }

    protected boolean doesPropertyExistInWrapper(final String propertyKey, WrapperConfiguration wrapperConfiguration) {
        return (wrapperConfiguration.getProperty(propertyKey) != null);
    }

    /**
     * Adds a strip-quotes entry for the given key only if whereToCheck holds an additional
     * property under it; otherwise nothing is added.
     */
    protected void addValidStripQuotesProperties(final WrapperConfiguration whereToAdd, final WrapperConfiguration whereToCheck, final String stripQuotesPropertyValue,
            final String additionalPropertyKeyWithoutStripQuotesSuffix) {
        final WrapperProperty propertyWithSameKey = whereToCheck.getProperty(additionalPropertyKeyWithoutStripQuotesSuffix);
        final WrapperAdditionalStripQuotesProperty newStripQuotesProperty = createStripQuotesProperty(String.format("%s%s", additionalPropertyKeyWithoutStripQuotesSuffix,
                ".stripquotes"), stripQuotesPropertyValue, propertyWithSameKey);
        if (newStripQuotesProperty != null) {
            whereToAdd.add(newStripQuotesProperty);
        }
    }

    /**
     * Returns null when the partner is missing or is not an additional property. The value is
     * normalised: "false" in any letter case gives "FALSE", and anything else, such as "no" or
     * "yes", gives "TRUE"; the entry takes the partner's index.
     */
    protected WrapperAdditionalStripQuotesProperty createStripQuotesProperty(final String stripQuotesPropertyKey, final String stripQuotesPropertyValue,
            final WrapperProperty propertyWithSameKey) {
        WrapperAdditionalStripQuotesProperty newStripQuotesProperty = null;
        if (propertyWithSameKey instanceof WrapperAdditionalProperty) {
            if ("FALSE".equalsIgnoreCase(stripQuotesPropertyValue)) {
                newStripQuotesProperty = new WrapperAdditionalStripQuotesProperty(stripQuotesPropertyKey, "FALSE",
                        ((WrapperAdditionalProperty) propertyWithSameKey).getIndex());
            } else {
                newStripQuotesProperty = new WrapperAdditionalStripQuotesProperty(stripQuotesPropertyKey, "TRUE", ((WrapperAdditionalProperty) propertyWithSameKey).getIndex());
            }
        }
        return newStripQuotesProperty;
    }

    /**
     * Parses one file on its own and keeps only the entries that are additional properties, in the
     * order getProperties returns them.
     */
    protected WrapperConfiguration getWrapperAdditionalProperties(final File wrapperConfigFile, final String encoding) throws IOException {
        WrapperConfiguration wrapperAllProperties = new WrapperConfiguration();
        readIntoIntermediateModel(wrapperConfigFile, encoding, wrapperAllProperties);
        WrapperConfiguration wrapperAdditionalProperties = new WrapperConfiguration();
        for (WrapperProperty property : wrapperAllProperties.getProperties()) {
            if (property instanceof WrapperAdditionalProperty) {
                wrapperAdditionalProperties.add(property);
            }
        }
        return wrapperAdditionalProperties;
    }

    /**
     * Builds the model for loading. Each managed entry becomes a key with every "-D" removed, so
     * "-Dfoo" and "\"-Dfoo" load as "foo" and "\"foo"; a strip-quotes entry whose partner is found
     * appears as the partner's model key plus ".stripquotes", e.g. "foo.stripquotes" with its
     * stored value, and one without a partner is left out.
     */
    @Override
    protected Properties wrapperConfigToModel(final WrapperConfiguration wrapperConfiguration) {
        final Properties properties = new Properties();
        Optional<WrapperProperty> partnerProperty;
        for (final WrapperProperty property : wrapperConfiguration.getProperties()) {
            if (acceptWrapperAdditionalProperty(property)) {
                // An entry later in getProperties overwrites an earlier one with the same stripped
                // key; loadConfiguration reads the custom file after the main file.
                properties.setProperty(property.getKey().replace("-D", ""), property.getValue());
            }
            if (property instanceof WrapperAdditionalStripQuotesProperty) {
                partnerProperty = findPartnerProperty(wrapperConfiguration, (WrapperAdditionalStripQuotesProperty) property);
                if (partnerProperty.isPresent()) {
                    properties.put(
                            String.format("%s%s", partnerProperty.get().getKey().replace("-D", ""),
                                    ".stripquotes"),
                            property.getValue());
                }
            }
        }
        return properties;
    }

}
