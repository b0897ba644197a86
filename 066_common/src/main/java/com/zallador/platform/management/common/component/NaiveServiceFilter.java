package com.zallador.platform.management.common.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Provides filter functionality for a collection of {@link com.zallador.platform.management.common.component.ServiceComponent}s.
 * <p>
 * Given an collection of services and a set of key/value pairs the filter will be able to extract
 * the set of matching services. A match consists of 
 * <ul>
 * <li>a match rating and</li>
 * <li>a service</li>
 * </ul>
 * The service represents the filtered result. The match rating describes the accuracy of the match.
 * This is important because the algorithm uses some 'fuzziness' in the matching process.  
 * </p><p>
 * The property values of the service components may contain wildcards (<code>*</code>) which are matched
 * against the filter values. The match rating is the total length of the text matched by the wildcards,
 * so an exact match without wildcards is rated <code>0</code>.
 * </p>
 *
 */
public class NaiveServiceFilter<T> {

    private static final String ALLOWED_SPECIAL_CHAR_DOT = String.valueOf('.');
    /**
     * Dots in property values are literal; unescaped they would match any character.
     */
    private static final String ESCAPED_SPECIAL_CHAR_DOT = "\\.";
    private static final String WILDCARD_CHAR = String.valueOf('*');
    /**
     * Each wildcard becomes its own capturing group so the text it consumes can be measured.
     */
    private static final String EVALUATED_WILDCARD = "(.*)";
    /**
     * Only these characters pass validation, so dot and wildcard are the only regex metacharacters
     * that need translating.
     */
    private static final String VALID_SERVICE_PROP_VALUE_PATTERN = "^[\\w\\-\\._ ]+$";
    
    private Collection<ServiceComponent<T>> serviceComponents = null;
    
    public NaiveServiceFilter(Collection<ServiceComponent<T>> serviceComponents) {
        // Copied, so later changes to the caller's collection do not affect filtering.
        this.serviceComponents = new ArrayList<ServiceComponent<T>>(serviceComponents);
    }

    /**
     * Filters the previously provided list of {@link ServiceComponent}s using a listing of filter properties (key value pairs). Since the
     * service component's properties are considered <em>variables</em> they may uses wildcards (fuzzyness). The filter properties are the
     * reference point, i.e. the meaning is: <cite>Is variable similar to reference?</cite>.
     * <p>
     * A service component matches if each filter key is among its properties and the property value, with <code>*</code> standing for
     * any text, matches the filter value. Its match rating is the summed length of the text matched by the wildcards.
     * </p>
     * <p>
     * The filtered result is ordered from lowest match rating to highest, so exact matches come first.
     * </p>
     * <p>
     * Property values of the service components may only contain word characters, <code>-</code>, <code>.</code>, <code>_</code>,
     * blanks and wildcards; otherwise an {@link IllegalStateException} is thrown.
     * </p>
     * 
     * @param filterProperties
     *            properties defining the search criteria.
     * @return a filtered collection of service components.
     */
    public Collection<ServiceComponent<T>> filterComponents(Map<String, String> filterProperties) {
        List<MatchRatedService<ServiceComponent<T>>> ratedMatches = new ArrayList<MatchRatedService<ServiceComponent<T>>>();

        for (ServiceComponent<T> serviceComponent : serviceComponents) {
            int overallMatchRating = match(filterProperties, serviceComponent);
            // -1 marks a failed key; an empty filter map gives every component rating 0.
            if (overallMatchRating >= 0) {
                ratedMatches.add(new MatchRatedService<ServiceComponent<T>>(overallMatchRating, serviceComponent));
            }
        }

        // The sort is stable, so components with equal ratings keep their input order.
        Collections.sort(ratedMatches, new MatchRatedServiceComparator<ServiceComponent<T>>());

        List<ServiceComponent<T>> result = new ArrayList<ServiceComponent<T>>();
        for (MatchRatedService<ServiceComponent<T>> mrse : ratedMatches) {
            ServiceComponent<T> serviceComponent = mrse.getService();
            result.add(serviceComponent);
        }

        return result;
    }
    
    /**
     * Filters the previously provided list of services using a listing of filter properties (key value pairs). Since the
     * service component's properties are considered <em>variables</em> they may uses wildcards (fuzzyness). The filter properties are the
     * reference point, i.e. the meaning is: <cite>Is variable similar to reference?</cite>.
     * <p>
     * Matching and ordering are the same as in {@link #filterComponents(Map)}.
     * </p>
     * 
     * @param filterProperties
     *            properties defining the search criteria.
     * @return a filtered collection of services.
     */
    public Collection<T> filter(Map<String, String> filterProperties) {
        Collection<ServiceComponent<T>> filterComponents = filterComponents(filterProperties);
        return filterComponents.stream().map(ServiceComponent::getService).collect(Collectors.toList()); 
    }
    
    
    private int match(Map<String, String> filterProperties, ServiceComponent<T> serviceComponent) {
        int overallMatchRating = 0;
        for (Map.Entry<String, String> filterProperty : filterProperties.entrySet()) {
            int matchRating = calculateMatchRating(serviceComponent.getProperties(), filterProperty.getKey(), filterProperty.getValue());
            // One failing key rejects the component; the remaining keys are not checked.
            if (-1 == matchRating) {
                overallMatchRating = -1;
                break;
            }
            overallMatchRating += matchRating;
        }
        return overallMatchRating;
    }

    private int calculateMatchRating(Map<String, String> serviceProperties, String filterKey, String filterValue) {
        String servicePropertyValue = serviceProperties.get(filterKey);
        if (null == servicePropertyValue) { // key wasn't found -> not a match
            return -1;
        } else {
            // Wildcards are removed before validation, so "*" alone becomes empty and is accepted.
            checkValidServicePropertyValue(servicePropertyValue.replace(WILDCARD_CHAR, ""));
            // Dots must be escaped before wildcards are expanded, or the dot inside "(.*)" would
            // be escaped too. Example: "a.*" becomes "a\.(.*)".
            String evaluatedServicePropertyValue = servicePropertyValue.replace(ALLOWED_SPECIAL_CHAR_DOT, ESCAPED_SPECIAL_CHAR_DOT);
            evaluatedServicePropertyValue = evaluatedServicePropertyValue.replace(WILDCARD_CHAR, EVALUATED_WILDCARD);
            Pattern pattern = Pattern.compile(evaluatedServicePropertyValue);
            java.util.regex.Matcher matcher = pattern.matcher(filterValue);
            // Example: property "a.*" against filter "a.bc" captures "bc", rating 2.
            return sumRegexMatchLength(matcher);
        }
    }

    private void checkValidServicePropertyValue(String servicePropertyValue) {
        // The pattern needs at least one character, so the empty case is accepted here.
        if (servicePropertyValue.isEmpty()) {
            return;
        }
        if (!servicePropertyValue.matches(VALID_SERVICE_PROP_VALUE_PATTERN)) {
            throw new IllegalStateException(
                                            "Illegal characters used for ID/alias for product, runtime component or some other important entity! " + servicePropertyValue);
        }
    }

    private int sumRegexMatchLength(java.util.regex.Matcher matcher) {
        // matches() requires the whole filter value to match, not just a substring.
        if (!matcher.matches()) {
            return -1;
        }
        int matcherGroupCount = matcher.groupCount();
        if (matcherGroupCount == 0) { // matches w/o wildcards
            return 0;
        }
        int rating = 0;
        // In a full match the groups cover every character not matched literally, so the rating
        // equals filter length minus literal characters: "a*c" against "abbc" gives 4 - 2 = 2.
        for (int i = 1; i <= matcherGroupCount; i++) { 
            // starting counting at '1' to ignore the zero position which isn't a matched regex group!
            rating += matcher.group(i).length();
        }
        return rating;
    }

}
