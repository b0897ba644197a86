package com.zallador.platform.management.configuration.spi;

import java.util.Optional;

/**
 * Base class for common configuration managers which deal
 * with properties of wrapper.conf.
 *
 *
 * @param <T>
 *            type which represents the content of the properties
 */
public abstract class CommonWrapperAdditionalPropertiesConfigurationManager<T> extends CommonJavaServiceWrapperConfigurationManager<T> {

    /**
     * The "-X" and "-D" prefixes are the JVM prefixes for non-standard options and for system
     * properties.
     */
    protected static final String PROPERTY_PREFIX = "-X";
    protected static final String SYSTEM_PROPERTY_PREFIX = "-D";
    /**
     * Appended to a partner key K to form "K.stripquotes".
     */
    protected static final String STRIPQUOTES_SUFFIX = ".stripquotes";
    /**
     * Additional JVM argument keys take the form "wrapper.java.additional.N", where N is the index
     * that pairs a property with its stripquotes entry.
     */
    protected static final String KEY_PREFIX_WRAPPER_JAVA_ADDITIONAL = "wrapper.java.additional.";
    /**
     * Separates a name from its value, as in "-Dname=value".
     */
    protected static final String PROPERTY_KEY_VALUE_DELIMITER = "=";
    /**
     * Values are written in upper case.
     */
    protected static final String TRUE_VALUE = "TRUE";
    protected static final String FALSE_VALUE = "FALSE";

    /**
     * Default constructor.
     */
    protected CommonWrapperAdditionalPropertiesConfigurationManager() {
        super();
    }

    protected CommonWrapperAdditionalPropertiesConfigurationManager(WrapperPropertyFactory wrapperPropertyFactory) {
        super(wrapperPropertyFactory);
    }

    /**
     * Concrete sub-classes will implement this method, i.e. it decides if
     * a property is supported by the concrete class.
     *
     * @param property
     *            the property which will be checked
     * @return true if the property is supported by the class or false otherwise
     */
    abstract protected boolean acceptWrapperAdditionalProperty(WrapperProperty property);

    /**
     * A "stripquotes" property and its "partner" must match. The partner
     * property must be supported by this class and have the same index as
     * the stripquotes property. This method is for
     * checking if these properties match.
     *
     * @param potentialPartnerProperty
     *            property which might be the partner property.
     * @param stripQuotesProperty
     *            the stripquotes property
     * @return true if the partner property matches the stripquotes property or
     *         false otherwise
     */
    protected boolean isPropertyPartnerOfStripQuotesProperty(WrapperProperty potentialPartnerProperty, WrapperAdditionalStripQuotesProperty stripQuotesProperty) {
        // is the potential partner really a partner property?
        return acceptWrapperAdditionalProperty(potentialPartnerProperty) && // yes, because supported
                ((WrapperAdditionalProperty) potentialPartnerProperty).getIndex() == stripQuotesProperty.getIndex();
    }

    /**
     * This method searches for a partner property of a stripquotes property.
     *
     * @param wrapperAdditionalProperties
     *            WrapperAdditionalProperties which contains possibly a partner property
     * @param stripQuotesProperty
     *            the stripquotes property
     * @return the partner property or an empty Optional if no partner property was found.
     */
    protected Optional<WrapperProperty> findPartnerProperty(WrapperConfiguration wrapperAdditionalProperties, WrapperAdditionalStripQuotesProperty stripQuotesProperty) {
        // now we can start to search for a partner property of the stripquotes property
        return wrapperAdditionalProperties.getProperties().stream().
                filter(p -> isPropertyPartnerOfStripQuotesProperty(p, stripQuotesProperty)).findFirst();
    }

    /**
     * This method transforms a stripquotes property to a WrapperAdditionalStripQuotesProperty whose key is
     * the partner property key plus the stripquotes suffix.
     *
     * @param wrapperAdditionalProperties the properties in which the partner properties are searched
     * @param customWrapperAdditionalProperties if not null, the stripquotes properties are taken from here
     *           and partner properties are searched here as well. If null, the stripquotes properties
     *           will be taken from wrapperAdditionalProperties.
     * @return WrapperConfiguration in which each stripquotes property with a found partner has a value which is
     *         copied from the original stripquotes property.
     */
    protected WrapperConfiguration transformExistingStripQuotesProperties(WrapperConfiguration wrapperAdditionalProperties, WrapperConfiguration customWrapperAdditionalProperties) {
        WrapperConfiguration wrapperStripQuotesProperties = new WrapperConfiguration();
        WrapperConfiguration transformedWrapperStripQuotesProperties = new WrapperConfiguration();

        // first we search for all stripquotes properties
        // will be used for filtering the stripquotes properties to search for
        // the partner property in the custom properties list; if no custom properties available
        // they will have the same values as the one in the wrapperAdditionalProperties list
        if (customWrapperAdditionalProperties == null) {
            // Without a custom list, the stripquotes entries come from the main list. With a
            // custom list, only the custom stripquotes entries are used and those in the main list
            // are ignored.
            for (WrapperProperty additionalProperty : wrapperAdditionalProperties.getProperties()) {
                if (additionalProperty instanceof WrapperAdditionalStripQuotesProperty) {
                    wrapperStripQuotesProperties.add(additionalProperty);
                }
            }
        } else {
            for (WrapperProperty additionalProperty : customWrapperAdditionalProperties.getProperties()) {
                if (additionalProperty instanceof WrapperAdditionalStripQuotesProperty) {
                    wrapperStripQuotesProperties.add(additionalProperty);
                }
            }
        }

        // Partners are searched in the main list first and then in the custom list, so add is
        // called once for each list in which a partner is found.
        transformPropertiesFromWrapper(wrapperAdditionalProperties, wrapperStripQuotesProperties, transformedWrapperStripQuotesProperties);

        // now we have to check the custom properties if provided
        if (customWrapperAdditionalProperties != null) {
            transformPropertiesFromWrapper(customWrapperAdditionalProperties, wrapperStripQuotesProperties, transformedWrapperStripQuotesProperties);
        }

        return transformedWrapperStripQuotesProperties;
    }

    protected void transformPropertiesFromWrapper(WrapperConfiguration wrapperAdditionalProperties, WrapperConfiguration wrapperStripQuotesProperties, WrapperConfiguration transformedWrapperStripQuotesProperties) {
        for (WrapperProperty stripQuotesProperty : wrapperStripQuotesProperties.getProperties()) {
            int index = ((WrapperAdditionalStripQuotesProperty) stripQuotesProperty).getIndex();
            // The first accepted property with the same index becomes the partner. The && makes
            // the cast run only after acceptance, so acceptWrapperAdditionalProperty must admit
            // only WrapperAdditionalProperty instances.
            Optional<WrapperProperty> partnerProperty = findPartnerProperty(wrapperAdditionalProperties, (WrapperAdditionalStripQuotesProperty) stripQuotesProperty);

            // if partner property found - we can create a transformed stripquotes property
            if (partnerProperty.isPresent()) {
                // The key becomes the partner key plus ".stripquotes", while the value and index
                // are copied from the stripquotes entry. An entry with no partner is dropped.
                transformedWrapperStripQuotesProperties.add(new WrapperAdditionalStripQuotesProperty(String.format("%s%s", partnerProperty.get().getKey(), STRIPQUOTES_SUFFIX), stripQuotesProperty.getValue(), index));
            }
        }
    }
}
