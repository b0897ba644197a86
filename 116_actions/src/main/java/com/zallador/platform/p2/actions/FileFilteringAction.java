package com.zallador.platform.p2.actions;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;

/** Base class for filtering the file specified in the <code>target</code> parameter. */
public abstract class FileFilteringAction extends EnvironmentDependentAction {
  public FileFilteringAction() {}

  @Override
  protected final String doExecute() throws Exception {
    File targetIn = new File(getParameter(String.class, "target"));
    // Output goes to a sibling .tmp file first, so a failure while reading, filtering or writing
    // leaves the original file untouched.
    File targetOut = new File(targetIn.getAbsolutePath() + ".tmp");
    try {
      StringBuilder content = read(targetIn);
      String message = filter(content);
      write(targetOut, content);
      targetIn.delete();
      if (!targetOut.renameTo(targetIn)) {
        throw new IOException("Failed to rename " + targetOut + " to " + targetIn);
      }

      return "Filtered " + targetIn + ": " + message;
    } catch (IOException e) {
      throw new Exception("Failed to filter " + targetIn, e);
    }
  }

  /**
   * Filters the content of the file to be filtered.
   *
   * @param content The current content of the file which can be arbitrarily modified.
   * @return A message to be reported in the status/log.
   */
  protected abstract String filter(StringBuilder content) throws IOException;

  private static StringBuilder read(File target) throws IOException {
    StringBuilder res = new StringBuilder();
    // FileReader here and FileWriter in write both use the platform default charset.
    Reader reader = new FileReader(target);
    try {
      char[] buf = new char[2048];
      int num = 0;
      // read returns -1 at end of file.
      while ((num = reader.read(buf)) > 0) {
        res.append(buf, 0, num);
      }
    } finally {
      try {
        // A close failure is ignored because the content has already been read.
        reader.close();
      } catch (IOException e) {
        //ignore
      }
    }
    return res;
  }

  private static void write(File targetOut, StringBuilder content) throws IOException {
    FileWriter out = new FileWriter(targetOut);
    try {
      out.write(content.toString());
      out.flush();
    } finally {
      try {
        // A close failure is ignored because the content has already been flushed.
        out.close();
      } catch (IOException e) {
        // ignore
      }
    }
  }
}
