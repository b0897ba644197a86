package com.zallador.platform.management.configuration.spi;

import java.util.ArrayList;
import java.util.List;

/**
 * It holds the loaded wrapper properties.
 * 
 */
public class WrapperConfiguration {

    private final List<WrapperProperty> properties = new ArrayList<>();

    /**
     * Add property to the configuration.
     * 
     * @param property property to be added
     */
    public void add(WrapperProperty property) {
        // Equality uses class and key only, so re-adding a key replaces the old entry and moves it
        // to the end instead of duplicating it.
        if( properties.contains(property)){
            properties.remove(property);
        }
        properties.add(property);
    }

    /**
     * Get highest index for additional properties in the configuration.
     * 
     * @return see above
     */
    public int getAdditionalPropertiesIndex() {
        // Starting at 0 means a configuration without additional properties returns 0. Stripquotes
        // entries extend WrapperAdditionalProperty, so their indexes count too.
        int additionalPropertiesIndex = 0;
        for (WrapperProperty property : properties) {
            if (property instanceof WrapperAdditionalProperty) {
                WrapperAdditionalProperty additionalProperty = (WrapperAdditionalProperty) property;
                int index = additionalProperty.getIndex();
                if( additionalPropertiesIndex < index ) {
                    additionalPropertiesIndex = index;
                }
            }
        }
        return additionalPropertiesIndex;
    }

    /**
     * Get the list of properties in the configuration.
     * 
     * @return see above
     */
    public List<WrapperProperty> getProperties() {
        // This is the live list, so callers' changes alter this configuration and skip the
        // replace-on-add rule.
        return properties;
    }

    /**
     * Retrieve a {@link WrapperProperty} with given key
     * @param key property key to retrieve
     * @return see above
     */
    public WrapperProperty getProperty(String key){
        // The first property with the key wins; null means no match.
        for (WrapperProperty property : properties) {
            if( property.getKey().equals(key)){
                return property;
            }
        }
        return null;
    }

    /**
     * Retrieve all wrapper directives in the configuration.
     * @return the directives
     */
    public List<WrapperDirective> getDirectives(){
        ArrayList<WrapperDirective> directives = new ArrayList<>();
        for( WrapperProperty wrapperDirective : getProperties()){
            // Subclasses of WrapperDirective are included, in property list order.
            if( WrapperDirective.class.isAssignableFrom(wrapperDirective.getClass())){
                directives.add((WrapperDirective)wrapperDirective);
            }
        }
        return directives;
    }

}
