package com.zallador.platform.repository.search.analysis;

import com.zallador.platform.repository.search.parser.SearchConstants;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.DelegatingAnalyzerWrapper;

/**
 * SearchAnalyserWrapper allows specification of separate analyzer for each property.
 * Properties are prefixed with 'property.'
 * In order to allow case insensitive search on properties
 */
public class SearchAnalyserWrapper extends DelegatingAnalyzerWrapper {

  private final Analyzer defaultAnalyzer;
  private final SearchAnalyser searchAnalyser;

  public SearchAnalyserWrapper(Analyzer defaultAnalyzer) {
    // Components are cached per field name, which is needed because different fields map to
    // different analyzers.
    super(PER_FIELD_REUSE_STRATEGY);
    this.defaultAnalyzer = defaultAnalyzer;
    this.searchAnalyser = new SearchAnalyser();
  }

  @Override
  protected Analyzer getWrappedAnalyzer(String fieldName) {
    // This is a prefix match, so every "property." field plus dependsOn gets SearchAnalyser, and
    // all other fields get the default analyzer.
    boolean useSearchAnalyser = fieldName.startsWith(SearchConstants.FIELD_PROPERTY_KEY_PREFIX)
        || fieldName.equals(SearchConstants.FIELD_DEPENDS_ON);
    return useSearchAnalyser ? searchAnalyser : defaultAnalyzer;
  }

  @Override
  public String toString() {
    return "SearchAnalyserWrapper(" + searchAnalyser + ", default=" + defaultAnalyzer + ")";
  }
}
