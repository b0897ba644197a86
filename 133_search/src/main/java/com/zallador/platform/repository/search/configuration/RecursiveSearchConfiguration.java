/*
 * Holds the parameters for a recursive search: the value to start from, the field to look it up
 * in, and the field name used for recursion. The lookup field defaults to
 * SearchConstants.FIELD_NAME and the recursion field to null, and all three can be changed later
 * through setters.
 */
package com.zallador.platform.repository.search.configuration;

import com.zallador.platform.repository.search.SearchConfiguration;
import com.zallador.platform.repository.search.parser.SearchConstants;

public class RecursiveSearchConfiguration implements SearchConfiguration {

  private static final String DEFAULT_BY_FIELD = SearchConstants.FIELD_NAME;

  private String initialSearchFieldValue;
  private String searchFieldName;

  /**
   * Stays null unless it is given to the three-argument constructor or to setRecursionFieldName.
   */
  private String recursionFieldName;

  public RecursiveSearchConfiguration(String initialSearchFieldValue) {
    // For example, new RecursiveSearchConfiguration("x") ends up with value x, field "name" and
    // recursion field null.
    this(initialSearchFieldValue, DEFAULT_BY_FIELD);
  }

  public RecursiveSearchConfiguration(String initialSearchFieldValue, String searchFieldName) {
    this(initialSearchFieldValue, searchFieldName, null);
  }

  public RecursiveSearchConfiguration(String initialSearchFieldValue, String searchFieldName,
                                      String recursionFieldName) {
    this.initialSearchFieldValue = initialSearchFieldValue;
    this.searchFieldName = searchFieldName;
    this.recursionFieldName = recursionFieldName;
  }

  public String getInitialSearchFieldValue() {
    return initialSearchFieldValue;
  }

  public void setInitialSearchValue(String initialSearchFieldValue) {
    this.initialSearchFieldValue = initialSearchFieldValue;
  }

  public String getSearchFieldName() {
    return searchFieldName;
  }

  public void setSearchFieldName(String searchFieldName) {
    this.searchFieldName = searchFieldName;
  }

  public String getRecursionFieldName() {
    return recursionFieldName;
  }

  public void setRecursionFieldName(String recursionFieldName) {
    this.recursionFieldName = recursionFieldName;
  }
}
