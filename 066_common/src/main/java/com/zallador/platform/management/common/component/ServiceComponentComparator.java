package com.zallador.platform.management.common.component;

import com.zallador.platform.management.common.StringTools;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares two service components by their properties (like version and product) give a ranked result.
 * 
 * The algoritm that is used to sort allows to find indirect matches that are highly interesting. Perfect match, wildcard match and evaluated
 * match are handled differently.
 * 
 * It may be helpful to think of a Service Component as a matcher already. Hence this comparison is <em>find the best matching services </em>
 * regarding the properties.
 * 
 * The rating happens via summing up the properties rating (e.g. 3times <code>DIRECT_MATCH</code>) if you search after products, product
 * version and configuration API versions.
 * 
 * For more details see {@link StringTools#isWildcard(String)} and {@link StringTools#matches(String, String)}.
 * 
 */
public abstract class ServiceComponentComparator<T> implements Comparator<T>, Serializable {
    private static final long serialVersionUID = 1L;
    protected static final int DIRECT_MATCH = 8;
    protected static final int EVALUATED_MATCH = 4;
    protected static final int WILDCARD_MATCH = 2;
    /**
     * Large enough to outweigh several matches when ratings are summed: two direct matches and one
     * miss give 8 + 8 - 100 = -84.
     */
    protected static final int NO_MATCH = -100;

    /**
     * Describes the quality of the match of two strings. Checks whether either of the entries are:
     * <ul>
     * <li>equal</li>
     * <li>contain wildcards</li>
     * </ul>
     * 
     * @param value
     *            value 1 for matching
     * @param queryValue
     *            value 2 for matching
     * @return a value with can be used as a rating for the matched key o property.
     */
    protected int compareServiceComponent(String value, String queryValue) {
        int rating = NO_MATCH;
        // value must not be null.
        if (value.equals(queryValue)) {
            rating = DIRECT_MATCH;
        } else if ("*".equals(value)) { // edge case which is not covered by the general case below!
            // A bare "*" rates below an evaluated match (2 versus 4), so a pattern carrying
            // literal text outranks a catch-all.
            rating = WILDCARD_MATCH;
        } else if ((StringTools.isWildcard(value) && StringTools.matches(value, queryValue))
                || (StringTools.isWildcard(queryValue) && StringTools.matches(queryValue, value))) {
            // Either side may carry the wildcard.
            rating = EVALUATED_MATCH;
        }
        return rating;
    }
}
