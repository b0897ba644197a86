/*
 * Iterates over a private HashSet copy of the given files, so later changes to the caller's set
 * are not seen; order is unspecified and getRoot returns null.
 */
package com.zallador.platform.app.build.bnd.seletors;

import com.zallador.platform.app.build.bnd.FileSelector;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SetFileSelector implements FileSelector {

  private final Set<File> content;

  public SetFileSelector(Set<File> content) {
    this.content = new HashSet<File>(content);
  }

  @Override
  public Iterator<File> iterator() {
    return content.iterator();
  }

  @Override
  public File getRoot() {
    return null;
  }

}
