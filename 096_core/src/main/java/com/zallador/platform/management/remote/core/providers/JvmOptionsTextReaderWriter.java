/*
 * Converts JvmOptions to and from plain text, one option per line, using the shared Unicode
 * charset. Writing prints each entry of the option list followed by a line separator. Reading
 * appends every line of the body to the option list of a new JvmOptions. Both directions are
 * offered only when the class is JvmOptions or a subtype and the media type equals text/plain.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.configuration.common.types.jvmoptions.JvmOptions;
import com.zallador.platform.management.util.CharacterTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.message.internal.AbstractMessageReaderWriterProvider;

@Provider
@Produces(MediaType.TEXT_PLAIN)
@Consumes(MediaType.TEXT_PLAIN)
public class JvmOptionsTextReaderWriter extends AbstractMessageReaderWriterProvider<JvmOptions> {

	@Override
	public void writeTo(JvmOptions jvmOptions, Class<?> clazz, Type type, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> map, OutputStream os) {
		List<String> options = jvmOptions.getOption();
        // Closing the writer flushes the buffered text and also closes the entity stream it wraps.
        try (PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(os, CharacterTools.UNICODE_CHARSET))) {
			options.stream()
			        .forEach(printWriter::println);
		}
	}

	@Override
	public boolean isWriteable(Class<?> clazz, Type type, Annotation[] annotations, MediaType mediaType) {
		return canHandle(clazz, mediaType);
	}

	@Override
	public boolean isReadable(Class<?> clazz, Type type, Annotation[] annotations, MediaType mediaType) {
		return canHandle(clazz, mediaType);
	}

	@Override
	public JvmOptions readFrom(Class<JvmOptions> jvmOptionsClass, Type type, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> map,
			InputStream is) throws IOException {
		JvmOptions jvmOptions = new JvmOptions();
		List<String> options = jvmOptions.getOption();
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, CharacterTools.UNICODE_CHARSET))) {
			// readLine strips the line terminator, so a body of -Xmx512m, a newline, then -server
			// gives the two options -Xmx512m and -server. An empty body yields no options, and a
			// blank line becomes an empty option string.
			for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
				options.add(readLine);
			}
		}
		return jvmOptions;
	}

	private boolean canHandle(Class<?> clazz, MediaType mediaType) {
		return JvmOptions.class.isAssignableFrom(clazz) && MediaTypeUtil.isEqual(MediaType.TEXT_PLAIN_TYPE, mediaType);
	}
}
