package com.zallador.platform.repository.localfolder.internal;

import com.zallador.platform.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;

/**
 * Class builds an md5 checksum for every file in a directory tree and stores it in a map.
 */
public class FileTreeMd5ChecksumCreator extends SimpleFileVisitor<Path> {

  // --- (Constants) ------------------------------------------------------------------------------

  private static final Logger LOG = LoggerFactory.getLogger(FileTreeMd5ChecksumCreator.class);

  // --- (Attributes) -----------------------------------------------------------------------------

  private final Map<URI, String> md5ChecksumsOfAllFilesInTree = new HashMap<>();
  /**
   * Used only to warn on a second read. The map is returned as is, so any later visits would
   * change what earlier callers hold.
   */
  private boolean isMapDeliveredToCaller = false;
  private final boolean scanContent;
  // Latest modification time seen while visiting the tree
  protected long lastUpdate;

  //--- Construction  -----------------------------------------------------------------------------


  /**
   * Create File visitor for md5 checksum.
   *
   * @param scanContent Check content of a file
   */
  public FileTreeMd5ChecksumCreator(boolean scanContent) {
    this.scanContent = scanContent;
  }

  //--- Properties  -------------------------------------------------------------------------------

  /**
   * Return map with md5 checksums for file tree
   *
   * @return map with md5 checksums for file tree
   */
  public Map<URI, String> getMd5ChecksumsOfAllFilesInTree() {
    if(!isMapDeliveredToCaller) {
      this.isMapDeliveredToCaller = true;
    } else {
      LOG.warn(Messages.WARN_RESULT_MIGHT_BE_OUTDATED);
    }
    return md5ChecksumsOfAllFilesInTree;
  }

  //--- Operations  -------------------------------------------------------------------------------

  @Override
  public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {
    if (attr.isRegularFile()) {
      String md5String = calculateMd5StringForFile(file);
      // An empty string marks a failed checksum. Such files stay out of the map, so a diff sees
      // them as absent.
      if (!md5String.isEmpty()) {
        md5ChecksumsOfAllFilesInTree.put(file.toUri(), md5String);
      }
    }
    // Taken for every visited entry, not only regular files. The field keeps the newest time, or 0
    // if nothing was visited.
    long lastModified = attr.lastModifiedTime().toMillis();
    if (lastUpdate < lastModified) {
      lastUpdate = lastModified;
    }
    return FileVisitResult.CONTINUE;
  }

  // (Internal) -------------------------------------------------------------------------------------

  private String calculateMd5StringForFile(Path file) {
    MessageDigest md5Digest;
    try {
      md5Digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      LOG.error(Messages.EXCEPTION_UNABLE_TO_INIT_MD5);
      return "";
    }
    File f = file.toFile();
    if (scanContent) {
      try {
        try (FileChannel channel = new FileInputStream(f).getChannel()) {
          // Maps the whole file read-only in chunks and digests its bytes, so only real content
          // changes alter the checksum.
          long size = channel.size();
          for (long pos = 0; pos < size; pos += Integer.MAX_VALUE) {
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, pos,
                Math.min(Integer.MAX_VALUE, size - pos));
            md5Digest.update(buffer);
          }
        }
      } catch (IOException e) {
        LOG.error(Messages.EXCEPTION_UNABLE_TO_READ_FILE);
        return "";
      }
    } else {
      // Without a content scan the checksum covers the absolute path, modification time and
      // length. A change is seen only if the time or the length differs.
      md5Digest.update(f.getAbsolutePath().getBytes());
      md5Digest.update(("" + f.lastModified()).getBytes());
      md5Digest.update(("" + f.length()).getBytes());
    }
    // Uppercase hex of the 16-byte MD5 digest, always 32 characters.
    return DatatypeConverter.printHexBinary(md5Digest.digest());
  }
}
