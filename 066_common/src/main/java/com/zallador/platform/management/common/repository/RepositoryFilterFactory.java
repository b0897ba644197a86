package com.zallador.platform.management.common.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Every filter is built through the package-private constructor, so all flags not set here keep
 * their defaults.
 */
public class RepositoryFilterFactory {

    public static RepositoryFilter createPlatformFilter(String platform) {
        return createPlatformFilter(platform, false);
    }

    public static RepositoryFilter createPlatformFilter(Collection<String> platforms) {
        return createPlatformFilter(platforms, false);
    }

    public static RepositoryFilter createProductIDsFilter(Collection<String> productIDs) {
        return createProductIDsFilter(productIDs, false);
    }

    /**
     * A null platform becomes the list [null], which setPlatform keeps without upper-casing, and
     * the filter is then not empty.
     */
    public static RepositoryFilter createPlatformFilter(String platform, boolean allTypes) {
        Collection<String> platforms = new ArrayList<>();
        platforms.add(platform);
        return createPlatformFilter(platforms, allTypes);
    }

    /**
     * A null collection leaves the platforms null.
     */
    public static RepositoryFilter createPlatformFilter(Collection<String> platforms, boolean allTypes) {
        RepositoryFilter filter = new RepositoryFilter();
        filter.setPlatform(platforms);
        filter.setAllTypes(allTypes);
        return filter;
    }

    public static RepositoryFilter createProductIDsFilter(Collection<String> productIDs, boolean allTypes) {
        RepositoryFilter filter = new RepositoryFilter();
        filter.setProductIds(productIDs);
        filter.setAllTypes(allTypes);
        return filter;
    }

    /**
     * Method to create a default Repository Filter.<br>
     * The default values are: <br>
     * <i>getProductIds()</i> = null <br>
     * <i>getPlatform()</i> = null <br>
     * <i>getAllTypes()</i> = false <br>
     * <i>getType()</i> = null<br>
     * @return RepositoryFilter
     */
    public static RepositoryFilter createEmptyFilter() {
        return new RepositoryFilter();
    }

    /**
     * Method to create a default Repository Filter.<br>
     * The default values are: <br>
     * <i>getProductIds()</i> = null <br>
     * <i>getPlatform()</i> = null <br>
     * <i>getAllTypes()</i> = the given value <br>
     * <i>getType()</i> = null<br>
     * @return RepositoryFilter
     */
    public static RepositoryFilter createEmptyFilter(boolean allTypes) {
        RepositoryFilter filter = new RepositoryFilter();
        filter.setAllTypes(allTypes);
        return filter;
    }


    public static RepositoryFilter createPlatformAndVersionFilter(String platform, String version) {
        RepositoryFilter filter = new RepositoryFilter();
        // As above, a null platform yields [null], kept without upper-casing.
        filter.setPlatform(Arrays.asList(platform));
        filter.setVersion(version);
        return filter;
    }

    /**
     * Creates a new RepositoryFilter as a copy of the given RepositoryFilter.
     * 
     * @param repositoryFilter to copy
     * @return RepositoryFilter - a copy of the RepositoryFilter
     */
    public static RepositoryFilter createRepositoryFilter(RepositoryFilter repositoryFilter) {
        // The copy leaves considerInstallationState and filterLatestApplicable false, whatever the
        // source holds.
        RepositoryFilter newRepositoryFilter = createEmptyFilter();
        Collection<String> productIds = repositoryFilter.getProductIds();
        newRepositoryFilter.setProductIds(productIds == null ? null : new ArrayList<>(productIds));
        Collection<String> platforms = repositoryFilter.getPlatform();
        // Null platforms turn into an empty set in the copy, so getPlatformsAsString returns an
        // empty string instead of null.
        newRepositoryFilter.setPlatform(platforms == null ? new ArrayList<>() : new ArrayList<>(platforms));
        Collection<String> languageCodes= repositoryFilter.getLanguageCodes();
        newRepositoryFilter.setLanguageCodes(languageCodes == null ? null : new ArrayList<>(languageCodes));
        newRepositoryFilter.setType(repositoryFilter.getType());
        newRepositoryFilter.setAllTypes(repositoryFilter.getAllTypes());
        newRepositoryFilter.setVersion(repositoryFilter.getVersion());
        newRepositoryFilter.setShowOlder(repositoryFilter.getShowOlder());
        return newRepositoryFilter;
    }

}
