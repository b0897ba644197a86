package com.zallador.platform.repository.search.parser;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;

/**
 * AssetParser defines a common interface for parsing asset files to Lucene <code>Document</code>s
 */
public interface AssetParser {

  /**
   * Parse the {@code rootDir} and return the asset descriptor files to <code>Documents</code>
   * @param rootDir the start point for the parsing
   * @return a <code>Map</code> which maps between search and dependency documents
   * @throws AssetParserException if an error occurs during parsing of one or all the files under
   * {@code rootDir}
   */
  Map<String, List<Document>> parse(File rootDir) throws AssetParserException;
}
