package com.zallador.platform.app.build.bnd.seletors;

import com.zallador.platform.app.build.bnd.FileSelector;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Traverse directory entries of a directory. <b>No walking the complete tree filesystems. </b>
 *
 */
public class DirFileSelector implements FileSelector {
  private final File dir;

  public DirFileSelector(File dir) {
    this.dir = dir;
  }

  @Override
  public File getRoot() {
    return dir;
  }

  @Override
  public Iterator<File> iterator() {
    // Lists only the direct entries, in no guaranteed order; dir must be an existing, readable
    // directory.
    return Arrays.asList(dir.listFiles()).iterator();
  }
}
