/*
 * Field names and map keys used by the parsing, analysis and configuration code, kept in one place
 * so that documents are indexed and queried under the same names.
 */
package com.zallador.platform.repository.search.parser;

/**
 * Common field keys for all document types
 */
public class SearchConstants {
  public static final int LUCENE_QUERY_MAX_CLAUSES_COUNT = 1024;
  public static final String FIELD_TYPE = "type";
  public static final String FIELD_NAME = "name";
  public static final String FIELD_DISPLAY_NAME = "displayName";
  public static final String FIELD_RUNTIME_VERSION = "runtimeVersion";
  public static final String FIELD_TARGET_NAMESPACE = "targetNamespace";
  public static final String FIELD_IMPLEMENTATION_GENERIC_TYPE = "implementation.generic.type";
  
  /**
   * Attribute names inside a property; their text equals FIELD_NAME and FIELD_DISPLAY_NAME.
   */
  public static final String FIELD_PROPERTY_ATTRIBUTE_NAME = "name";
  public static final String FIELD_PROPERTY_ATTRIBUTE_DISPLAY_NAME = "displayName";
  public static final String FIELD_PROPERTY_VALUE = "value";

  public static final String FIELD_FILE_NAME = "fileName";
  public static final String FIELD_FILE_PATH = "filePath";
  public static final String FIELD_BUILDINFO_KEY_PREFIX = "buildInfo.";
  public static final String FIELD_IS_DEPLOYABLE = "isDeployable";
  /**
   * SearchAnalyserWrapper sends fields that start with this prefix, as well as FIELD_DEPENDS_ON,
   * to SearchAnalyser, so those fields split at ';' and match without regard to case.
   */
  public static final String FIELD_PROPERTY_KEY_PREFIX = "property.";
  public static final String FIELD_DEPENDS_ON = "dependsOn";

  public static final String SEARCH_DOCUMENTS_KEY = "searchDocuments";
  public static final String DEPENDENCY_DOCUMENTS_KEY = "dependencyDocuments";


  private SearchConstants() {
    throw new UnsupportedOperationException("Cannot instantiate constants class.");
  }
}
