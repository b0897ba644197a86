package com.zallador.platform.app.build.bnd.ant;

import com.zallador.platform.app.build.bnd.FileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.types.AbstractFileSet;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.FileProvider;

/**
 * The files of an Ant resource collection (a path, a file set, ...); resources that are not files
 * are skipped.
 */
public class ResourceCollectionFileSelector implements FileSelector {

  private final ResourceCollection resources;

  public ResourceCollectionFileSelector(ResourceCollection resources) {
    this.resources = resources;
  }

  @Override
  public Iterator<File> iterator() {
    List<File> files = new ArrayList<File>();
    for (Iterator<?> it = resources.iterator(); it.hasNext();) {
      Object resource = it.next();
      if (resource instanceof FileProvider) {
        files.add(((FileProvider) resource).getFile());
      }
    }
    return files.iterator();
  }

  /**
   * The base directory of a file set; other collections, like a set of files, have no single root.
   */
  @Override
  public File getRoot() {
    if (resources instanceof AbstractFileSet) {
      AbstractFileSet fileSet = (AbstractFileSet) resources;
      return fileSet.getDir(fileSet.getProject());
    }
    return null;
  }

}
