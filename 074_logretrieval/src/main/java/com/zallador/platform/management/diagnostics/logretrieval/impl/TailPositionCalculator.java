package com.zallador.platform.management.diagnostics.logretrieval.impl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Positions a file channel so that only the requested number of trailing lines remain to be read.
 * The file is scanned backwards, buffer by buffer, counting the line ends found.
 */

class TailPositionCalculator
{
  private ByteBuffer byteBuffer = null;

  private FileChannel channel = null;

  private final int readBufferSize;

  /**
   * Line ends counted so far. One counts only when the byte after it is not CR, LF or NUL, so a
   * run of line ends counts once.
   */
  private long linesBeforeEndOfFile = 0;

  /**
   * Bytes scanned back from the end; the channel is finally placed at size minus this.
   */
  private long bytesBeforeEndOfFile = 0;


  TailPositionCalculator(FileChannel channel, int readBufferSize)
  {
    byteBuffer = ByteBuffer.wrap(new byte[readBufferSize]);
    this.channel = channel;
    this.readBufferSize = readBufferSize;
  }

  private int position = 0;

  /**
   * Set for each new buffer and cleared at its first CR, which may pair with an LF that ended the
   * buffer read before.
   */
  private boolean checkForSplitEndOfLine = false;


  void calculateTailPosition(long lineNumber) throws IOException
  {
    int bytesRead = 0;
    // Byte after the current one in the file; 0 at start, so a line end closing the file is not
    // counted.
    byte last = 0;
    while (channel.size() > bytesBeforeEndOfFile)
    {
      // read the next buffer further towards the start of the file
      checkForSplitEndOfLine = true;
      // near the start of the file only read the bytes not scanned yet
      long remaining = channel.size() - bytesBeforeEndOfFile;
      if (remaining < readBufferSize) byteBuffer.limit((int) remaining);
      bytesRead = channel.read(byteBuffer, calculatePosition());
      if (0 < bytesRead)
      {
        position = byteBuffer.position() - 1;
        while (position >= 0)
        {
          byte b = byteBuffer.get(position);
          if (10 == b)
          {
            onLineFeed(last);
          }
          else if (13 == b)
          {
            onCarriageReturn(last);
          }
          last = b;
          if (linesBeforeEndOfFile == lineNumber)
          {
            // The current byte is not yet added, so reading resumes just after the line end that
            // completed the count.
            setChannelTailPosition(bytesBeforeEndOfFile);
            return;
          }
          position--;
          bytesBeforeEndOfFile++;
        }
      }
      byteBuffer.clear();
    }
    // The file holds fewer lines than requested, so reading starts at 0.
    setChannelTailPosition(bytesBeforeEndOfFile);
  }


  private void onLineFeed(byte last)
  {
    if (isWindowsEndOfLine())
    {
      // Skip the CR of a CR LF so the pair counts as one line end.
      position--;
      bytesBeforeEndOfFile++;
    }
    incrementLinesBeforeEndOfFile(last);
  }


  private void onCarriageReturn(byte last)
  {
    if (checkForSplitEndOfLine)
    {
      checkForSplitEndOfLine = false;
      if (10 == last)
      {
        // work around for windows endofline logic
        return;
      }
    }
    incrementLinesBeforeEndOfFile(last);
  }


  private long calculatePosition() throws IOException
  {
    // Example: size 5000, buffer 2048 gives 2952, then 904, then 0.
    final long filePosition = channel.size() - (readBufferSize + bytesBeforeEndOfFile);
    return 0 > filePosition ? 0 : filePosition;
  }


  private boolean isWindowsEndOfLine()
  {
    return 0 <= (position - 1) && 13 == byteBuffer.get(position - 1);
  }


  private void setChannelTailPosition(long bytesBeforeEndOfFile) throws IOException
  {
    long pos = channel.size() - bytesBeforeEndOfFile;
    channel.position(pos < 0 ? 0 : pos);
  }


  private void incrementLinesBeforeEndOfFile(byte last)
  {
    if (isNonEndLine(last))
    {
      linesBeforeEndOfFile++;
    }
  }


  private boolean isNonEndLine(byte b)
  {
    return 13 != b && 10 != b && 0 != b;
  }

}
