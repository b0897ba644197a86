package com.zallador.platform.management.diagnostics.logretrieval.impl;

import com.zallador.platform.management.common.logretrieval.BufferedLineReader;
import com.zallador.platform.management.util.CharacterTools;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Implements a buffered reader for a file-channel. The reader directs the channel read-offset to the supplied start-position. 
 * Additionally, the end-of-file delimiter is the NULL byte (0) and not EOF.
 */
public class NonBlockingBufferedReader implements BufferedLineReader
{

  private static final int DEFAULT_READ_BUFFER_SIZE = Integer.getInteger("com.zallador.platform.management.util.nio.read.buf", 2048);

  private static final char LINE_FEED = '\n';

  private static final char CARRIAGE_RETURN = '\r';

  private static final char NULL_CHAR = '\u0000';

  private final FileChannel channel;

  private final Charset charset;

  private ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[DEFAULT_READ_BUFFER_SIZE]);

  private CharBuffer charBuffer = null;

  private Long startLine = null;


  public NonBlockingBufferedReader(final String file) throws IOException
  {
    this(file, CharacterTools.UNICODE_CHARSET);
  }


  public NonBlockingBufferedReader(final String file, final Charset charset) throws IOException
  {
    this.channel = new FileInputStream(file).getChannel();
    this.charset = charset;
  }


  @Override
  public String readLine() throws IOException
  {
    handleStartPosition();

    final StringBuilder line = new StringBuilder();

    // handle rest of charbuffer if the lastline was stopped by an incomplete
    // buffer
    if (null != charBuffer && 0 < charBuffer.position())
    {
      if (extractLine(line) && 0 < line.length())
          return line.toString();
    }

    int bytesRead = 0;
    while (0 <= (bytesRead = channel.read(byteBuffer)))
    {

      decode(bytesRead);
      if (extractLine(line) && 0 < line.length())
      {
        return line.toString();
      }
    }
    return (0 < line.length()) ? line.toString() : null;
  }


  private boolean extractLine(StringBuilder line)
  {
    char currentChar;
    while (charBuffer.hasRemaining() && NULL_CHAR != (currentChar = charBuffer.get()))
    {
      if (isEndOfLine(currentChar))
      {
        if (0 == line.length())
        {
          // The end of line has been reached although no characters have been read yet => only a newline.
          // At this point the file pointer will only be at a position of discard characters.
          // They need to be discarded as well otherwise they will be recognized as a new newline in the next iteration.
          continue;
        }

        return true;
      }

      line.append(currentChar);
    }
    return false;
  }


  private boolean isEndOfLine(char c)
  {
    if (CARRIAGE_RETURN == c)
    {
      charBuffer.mark();

      if (charBuffer.hasRemaining())
      {
        if (LINE_FEED != charBuffer.get()) charBuffer.reset();
      }

      return true;
    }
    else if (LINE_FEED == c)
    {
      return true;
    }
    return false;
  }


  private void decode(final int bytes)
  {
    byteBuffer.rewind();
    byteBuffer.limit(bytes);
    charBuffer = charset.decode(byteBuffer);

    byteBuffer.clear();
  }


  @Override
  public void close() throws IOException
  {
    channel.close();
  }


  public void setStartLine(final long lineNumber)
  {
    startLine = lineNumber;
  }


  private void handleStartPosition() throws IOException
  {
    if (null != startLine)
    {
      setStartPosition(startLine);
      // start line needs to be reset, otherwise it is always used on first line
      startLine = null;
    }
  }


  private void setStartPosition(long lineNumber) throws IOException
  {
    if (0 < lineNumber)
    {
      setHeadPosition();
    }
    else if (0 > lineNumber)
    {
      TailPositionCalculator tpc = new TailPositionCalculator(channel, DEFAULT_READ_BUFFER_SIZE);
      tpc.calculateTailPosition(Math.abs(lineNumber));
    }
  }


  private void setHeadPosition()
  {
    throw new UnsupportedOperationException();
  }
}
