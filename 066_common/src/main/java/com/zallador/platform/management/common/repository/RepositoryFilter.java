package com.zallador.platform.management.common.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Setters store copies of the given collections and getters return read-only views or null; null
 * means unset, which differs from an empty collection.
 */
public class RepositoryFilter {
    
    private Collection<String> productIds = null;
    private Collection<String> platforms  = null;
    private Collection<String> languageCodes  = null;
    private ArtifactType type             = null;
    private boolean allTypes              = false;
    public static final String INSTALLED       = "INSTALLED";
    private String version                = null;  
    private boolean considerInstallationState = false;
    private boolean filterLatestApplicable    = false;
    private boolean showOlder                 = false;

    /**
     * Package-private: code outside this package gets instances from RepositoryFilterFactory.
     */
    RepositoryFilter() {
        
    }
    
    /**
     * Method getProductIds.
     * @return
     * Method to return the list of product id's
     */
    public Collection<String> getProductIds() {
        if (null != this.productIds) {
            return Collections.unmodifiableCollection(productIds);
        }
        return null;
    }

    /**
     * Method setProductIds.
     * @param productIds to be contained in the filter
     * Method to set product Ids
     */
    public void setProductIds(final Collection<String> productIds) {
        if (null != productIds) {
            // A null argument is ignored, so product ids cannot be cleared once set, unlike
            // platforms.
            this.productIds = new ArrayList<>(productIds);
        }
    }
    
    /**
     * Method getPlatform.
     * @return Collection
     * method to return the list of platforms
     */
    public Collection<String> getPlatform() {
        if (null != this.platforms) {
            return Collections.unmodifiableCollection(platforms);
        }
        return null;
    }

    /**
     * Method setPlatform.
     * @param platforms for the filter to contain.
     * Method to set the platforms
     */
    public void setPlatform(Collection<String> platforms) {
        // Null clears the platforms, unlike the other collection setters, which ignore null.
        if (platforms == null) {
            this.platforms = null;
        } else if (platforms.stream().anyMatch(p -> p == null)) {
            // null entries cannot be upper-cased, keep the platforms as given
            this.platforms = new ArrayList<>(platforms);
        } else {
            // Upper-cases with Locale.US so the result does not depend on the default locale, and
            // collects into a set: ["win64", "WIN64"] becomes {"WIN64"}, and the original order is
            // lost.
            this.platforms = platforms.stream().map(platform -> platform.toUpperCase(Locale.US)).collect(Collectors.toSet());
        }
    }

    public String getPlatformsAsString() {
        return asString(getPlatform());
    }

    public String getProductsAsString() {
        return asString(getProductIds());
    }

    /**
     * return the list of languageCodes as a comma delimited string
     */
    public String getLanguageCodesAsString() {
        return asString(getLanguageCodes());
    }

    private String asString(Collection<String>values) {
        // Null gives null, while an empty collection gives an empty string; ["A","B"] gives "A,B",
        // and a null element is written as "null".
        if (values == null) {
            return null;
        }
        StringBuilder string = new StringBuilder();
        for (String val : values) {
            if (string.length() > 0) {
                string.append(',');
            }
            string.append(val);
        }
        return string.toString();
    }

    /**
     * Method getAllTypes.
     * @return boolean
     * Method to check if the filter includes all types
     */
    public boolean getAllTypes() {
        return allTypes;
    }

    /**
     * Method setAllTypes.
     * @param all to set whether to include all types to true or false
     */
    public void setAllTypes(boolean all) {
        this.allTypes = all;
    }

    /**
     * Method getType.
     * @return ArtifactType
     * Method to return the artifact type
     */
    public ArtifactType getType() {
        return type;
    }

    /**
     * Method setType.
     * @param type Artifact type
     * Method to set the artifact type
     */
    public void setType(ArtifactType type) {
        this.type = type;
    }
    
    /**
     * Method getLanguageCodes.
     * @return
     * Method to return the list of language codes
     */
    public Collection<String> getLanguageCodes() {
        if (null != this.languageCodes) {
            return Collections.unmodifiableCollection(languageCodes);
        }
        return null; 
    }

    /**
     * Method setLanguageCodes.
     * @param languageCodes to be contained in the filter
     * Method to set language codes
     */
    public void setLanguageCodes(final Collection<String> languageCodes) {
        if (null != languageCodes) {
            this.languageCodes = new ArrayList<String>(languageCodes);
        }
    }

    /**
     * Method isEmpty.
     * @return boolean
     * Method to check if the filter is empty.
     */
    public boolean isEmpty() {
        // Only product ids, type and platforms count; language codes, version and all boolean
        // flags are ignored, and empty collections count as unset.
        if ( productIds != null && ! productIds.isEmpty() ) {
            return false;
        }
        if (type != null) {
            return false;
        }
        if (platforms != null && ! platforms.isEmpty() ) {
            return false;
        }
        return true;
    }
    
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    
    /**
     * Method to check if the installation state will be considered or not.
     * @return boolean - Flag to determine if the installation state would be considered
     * */
    public boolean considerInstallationState() {
        return considerInstallationState;
    }
    
    /**
     * Method to set whether the installation state shall be considered or not.
     * @param considerInstallationState - Flag to determine if the installation state would be considered
     * */
    public void setConsiderInstallationState(boolean considerInstallationState) {
        this.considerInstallationState = considerInstallationState;
    }
    
    public boolean filterLatestApplicable() {
        return filterLatestApplicable;
    }
    
    public void setFilterLatestApplicable(boolean showInstallationSpecificOnly) {
        this.filterLatestApplicable = showInstallationSpecificOnly;
    }
    
    public boolean getShowOlder() {
        return showOlder;
    }

    public void setShowOlder(boolean showOlder) {
        this.showOlder = showOlder;
    }

    
    @Override
    public String toString() {
        // Lists only platforms and products; the other settings do not appear.
        return "Platforms: " + getPlatformsAsString() + ", Products: " + getProductsAsString();
    }
}
