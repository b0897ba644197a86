package com.zallador.platform.management.diagnostics.logretrieval.impl;

import com.zallador.platform.management.common.logretrieval.BufferedLineReader;
import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.util.CharacterTools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An implementation of {@link BufferedLineReader} that returns occurrences of lines that match a
 * regular expression, as specified within a {@link LogFilter}.
 * 
 *@see LogFilter
 */

public class FilterOccurrencesLineReader implements BufferedLineReader {
  // Implementation Note:
  // - If the pivot is positive, matching lines are read from the head of the file.
  // - If negative, the number of lines in the file is counted first, then the last 0.2 * total_lines
  // are searched; if fewer than the requested number of matches are found, the searched part is
  // doubled, up to 1.0 * total_lines.

  // The following will be initialized via the constructor.
  NonBlockingBufferedReader lineReader;
  LogFilter logFilter;
  String file;
  Charset charset;
  // Depending on LogFilter.pivot.
  BufferedLineReader occurrencesReader;

  /**
   * Creates a new FilterOccurrencesLineReader using the Unicode character set.
   * 
   *@param file The name of the file to be read.
   *@param logFilter The LogFilter to be applied.
   *@throws IOException if an I/O error occurs
   */

  public FilterOccurrencesLineReader(String file, LogFilter logFilter) throws IOException {
    this(file, CharacterTools.UNICODE_CHARSET, logFilter);
  }

  /**
   * Creates a new FilterOccurrencesLineReader using the given character set.
   * 
   *@param file The name of the file to be read.
   *@param cs A {@link java.nio.charset.Charset} object.
   *@param logFilter The LogFilter to be applied.
   *@throws IOException if an I/O error occurs
   */

  public FilterOccurrencesLineReader(String file, Charset cs, LogFilter logFilter)
      throws IOException {
    this.file = file;
    this.charset = cs;
    this.logFilter = logFilter;
    lineReader = new NonBlockingBufferedReader(file, cs);
    // The sign of the pivot fixes the strategy once at construction. The tail reader counts the
    // whole file while it is being created.
    occurrencesReader =
        (logFilter.getLogFilterPivot() < 0) ? new TailOccurrencesReader()
            : new HeadOccurrencesReader();
  }

  /**
   * Determines whether the contents of a line of text match some pattern.
   * 
   *@param line The line of text.
   *@return True, if the line matches the pattern. False, otherwise, or if pattern is null.
   */

  boolean matchPattern(String line) {
    Pattern pattern = logFilter.getLogFilterPattern();
    if (null != pattern) {
      final Matcher matcher = pattern.matcher(line);
      return matcher.matches();
    }
    // Unlike FilterChain, a null pattern matches nothing here. LogContentsImpl builds this reader
    // only when a pattern is set.
    return false;
  }

  /**
   * @see BufferedLineReader#close()
   */

  @Override
  public void close() throws IOException {
    occurrencesReader.close();
    lineReader.close();
  }

  /**
   * @see BufferedLineReader#readLine()
   */

  @Override
  public String readLine() throws IOException {
    return occurrencesReader.readLine();
  }

  /**
   * A reader for matching lines from the head of a file.
   */

  class HeadOccurrencesReader implements BufferedLineReader {

    int index = 0;
    List<String> matchingLines;

    /**
     * @see BufferedLineReader#close()
     */

    @Override
    public void close() throws IOException {
      if (matchingLines != null) {
        matchingLines.clear();
      }
    }

    /**
     * @see BufferedLineReader#readLine()
     */

    @Override
    public String readLine() throws IOException {
      // The search runs on the first readLine and collects every match at once. Later calls step
      // through that list.
      if (matchingLines == null) {
        matchingLines = new ArrayList<String>();
        search();
      }
      return index < matchingLines.size() ? matchingLines.get(index++) : null;
    }

    private void search() throws IOException {
      lineReader.setStartLine(0);
      int count = 0;
      String line;
      for (line = lineReader.readLine(); line != null; line = lineReader.readLine()) {
        if (matchPattern(line)) {
          // Keeps at most pivot matches. With a pivot of 3, reading stops when the fourth match is
          // seen.
          if (count >= logFilter.getLogFilterPivot()) {
            break;
          }
          count++;
          matchingLines.add(line);
        }
      }
    }
  }

  /**
   * A reader for matching lines from the tail of a file.
   */

  class TailOccurrencesReader implements BufferedLineReader {

    /**
     * Field initializers run before the constructor body, so the whole file is counted when this
     * reader is created.
     */
    int numLines = calculateLinesInFile();
    int numOccurrences;
    static final double INITIAL_SEARCH_FACTOR = 0.2;
    Stack<String> matchingLines;

    public TailOccurrencesReader() throws IOException {
      numOccurrences = (int) Math.abs(logFilter.getLogFilterPivot());
    }

    /**
     * Calculates the number of lines of text in this reader's file.
     * 
     *@return The number of lines.
     *@throws IOException Thrown if an I/O error occurs.
     */

    private int calculateLinesInFile() throws IOException {
      int lineCount = 0;
      try (LineNumberReader lnr =
          new LineNumberReader(new InputStreamReader(new FileInputStream(file), charset))) {
        // Uses the same charset as the line reader so that both agree on line boundaries.
        while (null != lnr.readLine()) {
          lineCount++;
        }
      }
      return lineCount;
    }

    /**
     * @see BufferedLineReader#close()
     */

    @Override
    public void close() throws IOException {
      if (matchingLines != null) {
        matchingLines.clear();
      }
    }

    /**
     * @see BufferedLineReader#readLine()
     */

    @Override
    public String readLine() throws IOException {
      if (matchingLines == null) {
        matchingLines = new Stack<String>();
        search();
      }
      return !matchingLines.isEmpty() ? matchingLines.pop() : null;
    }

    private void search() throws IOException {
      // lines has the latest match on top. Popping it and pushing onto matchingLines reverses the
      // order again, so readLine returns the last numOccurrences matches in file order.
      Stack<String> lines = doSearch(INITIAL_SEARCH_FACTOR);
      int count = 0;
      while ((count < numOccurrences) && (!lines.isEmpty())) {
        count++;
        matchingLines.push(lines.pop());
      }
    }

    Stack<String> doSearch(double searchFactor) throws IOException {
      Stack<String> lines = new Stack<String>();
      if (searchFactor > 1) {
        return lines;
      }
      // With 1000 lines the search covers the last 200, then 400, then 800, then all 1000 lines.
      // Each retry rereads its range from scratch.
      long startLine = Math.min(numLines, Math.round(searchFactor * numLines));
      lineReader.setStartLine(-1 * startLine);
      String line;
      for (line = lineReader.readLine(); line != null; line = lineReader.readLine()) {
        if (matchPattern(line)) {
          lines.push(line);
        }
      }
      // Math.min caps the factor at exactly 1.0, so this check ends the retries after the whole
      // file has been searched.
      if ((lines.size() < numOccurrences) && (searchFactor != 1.0)) {
        return doSearch(Math.min(1.0, searchFactor * 2));
      }
      return lines;
    }
  }
}
