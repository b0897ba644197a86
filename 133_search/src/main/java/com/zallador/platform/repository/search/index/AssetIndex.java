/*
 * Operations on an asset search index that keeps a main Lucene Directory and a separate
 * dependencies Directory: syncing, deleting, rebuilding the dependencies index, closing the writer
 * and locating the repository state file.
 */
package com.zallador.platform.repository.search.index;

import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.parser.AssetParserException;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.Directory;

public interface AssetIndex {

  boolean syncIndex() throws IOException, AssetParserException, AssetSearchException;

  void delete() throws IOException;

  void recreateDependenciesIndex() throws IOException, AssetParserException;

  Directory getIndexDirectory();

  Directory getDependenciesIndexDirectory();

  void destroyWriter() throws IOException;

  File getRepoStateFile();

}
