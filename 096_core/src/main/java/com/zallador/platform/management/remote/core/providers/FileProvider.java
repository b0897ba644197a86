package com.zallador.platform.management.remote.core.providers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * The provider to call upon when the response entity class is {@link File} and media
 * type is {@code application/octet-stream} or {@code application/zip}.
 * <p>
 * An intention of this provider implementation is to provide stream-ability for large
 * binary entities such as installer, licence, software bundle etc. for download
 * when accessing a resource.
 * 
 */
@Provider
@Produces({MediaType.APPLICATION_OCTET_STREAM, "application/zip"})
public class FileProvider implements MessageBodyWriter<File> {

    /**
     * The size of the buffer (10 MB) to use for reading the input stream.
     * <p>
     * To override use the corresponding system property eg.:<br>
     * {@code -Dcom.zallador.platform.management.remote.core.providers.file.buffer.size="20971520"}.
     */
    private static final int BUFFER_10_MB = Integer.getInteger("com.zallador.platform.management.remote.core.providers.file.buffer.size", 10*1024*1024);

    /**
     * The HTTP servlet response whose output stream is used to write the response entity to.
     */
    @Context
    private HttpServletResponse response;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWriteable(final Class<?> type, final Type genericType,
                               final Annotation[] annotations, final MediaType mediaType) {
        // Only the entity class is checked. The media type is narrowed by the @Produces list, so
        // any File or subclass is accepted for octet-stream or zip.
        return File.class.isAssignableFrom(type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(final File installerFile, final Class<?> type,
                        final Type genericType, final Annotation[] annotations, final MediaType mediaType,
                        final MultivaluedMap<String, Object> headers, final OutputStream os)
                                        throws IOException, WebApplicationException {
        // Try-with-resources closes the file stream even when copying fails. A missing or
        // unreadable file surfaces as FileNotFoundException, which is an IOException.
        try (InputStream in = new FileInputStream(installerFile)) {
            write(in, response.getOutputStream());
        }
    }

    private void write(final InputStream is, final OutputStream os) throws IOException {
        // A fresh buffer is allocated on every call, so each concurrent download holds
        // BUFFER_10_MB bytes, 10485760 by default.
        final byte[] buffer = new byte[BUFFER_10_MB];
        int n;
        // read returns -1 only at end of stream. A zero-length read writes nothing and the loop
        // continues.
        while ((n = is.read(buffer)) > -1) {
            os.write(buffer, 0, n);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSize(final File installerFile, final Class<?> type,
                        final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
        // File.length returns 0 for a missing file, so the advertised size can be 0 before writeTo
        // fails to open it.
        return installerFile.length();
    }
}
