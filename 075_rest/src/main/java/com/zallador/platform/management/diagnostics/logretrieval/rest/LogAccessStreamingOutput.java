/*
 * Writes a LogContents to the HTTP response line by line. Each line read appends the platform line
 * separator and is encoded with CharacterTools.UNICODE_CHARSET. When the reader yields no lines, a
 * localized message is written instead, so the body is never empty.
 */
package com.zallador.platform.management.diagnostics.logretrieval.rest;

import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.logretrieval.BufferedLineReader;
import com.zallador.platform.management.common.logretrieval.LogContents;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.PlatformTools;

import java.io.IOException;
import java.io.OutputStream;

import javax.ws.rs.core.StreamingOutput;

class LogAccessStreamingOutput implements StreamingOutput
{

	private LogContents logContents = null;

	LogAccessStreamingOutput(LogContents logContents)
	{
		this.logContents = logContents;
	}

	@Override
	public void write(OutputStream outputStream) throws IOException
	{
		String line = null;
		boolean noContent = true;
		// try-with-resources closes the reader even when writing to the output stream fails
		// partway.
		try (BufferedLineReader bufferedLineReader = logContents.getContents())
		{
			while (null != (line = bufferedLineReader.readLine()))
			{
				line = line.concat(PlatformTools.LINE_SEPARATOR);
				outputStream.write(line.getBytes(CharacterTools.UNICODE_CHARSET));
				noContent = false;
			}
		}
		if (noContent)
		{
			String message = Resources.getMessage("SPMDIRI0001", this.getClass());
			outputStream.write(message.getBytes(CharacterTools.UNICODE_CHARSET));
		}
	}

}
