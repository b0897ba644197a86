/*
 * Extends the plain properties reader/writer so that values are encrypted before being stored to
 * the response and decrypted after being loaded from the request. Both directions use a shared
 * secret taken from the "sharedsecret" request header. That header is read from the injected
 * HttpHeaders field, never from the header map passed to writeTo or readFrom. Crypto failures and
 * reflection failures are rethrown as IOException.
 */
package com.zallador.platform.management.remote.core.properties.decryption.providers;

import com.zallador.platform.management.remote.core.properties.providers.PropertiesTextReaderWriter;
import com.zallador.platform.management.util.CryptoException;
import com.zallador.platform.management.util.DecryptionTools;
import com.zallador.platform.management.util.EncryptionTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;

/**
 * {@link PropertiesTextReaderWriter} specialization handling encryption/decryption of properties values with a given shared secret.
 *
 * @param <T>
 *            a subclass of Properties
 */
@Provider
@Produces({ "application/properties", "text/plain" })
@Consumes({ "application/properties", "text/plain" })
public class PropertiesDecryptionTextReaderWriter<T extends Properties> extends PropertiesTextReaderWriter<T> {

	/**
	 * The custom HTTP header property name holding shared secret for the encryption/decryption.
	 */
	public static final String PROPERTY_SHARED_SECRET = "sharedsecret";

	private static final Logger logger = LoggerFactory.getSlf4jLogger(PropertiesDecryptionTextReaderWriter.class);

	// One static DecryptionTools instance is shared by every provider instance, whereas encryption
	// goes through the static EncryptionTools.encrypt.
	private final static DecryptionTools decryptionTools = new DecryptionTools();

	// The JAX-RS runtime injects the current request's headers here. The field stays null unless
	// it is injected or passed to the package-private constructor.
	@Context
	private HttpHeaders httpHeaders;

	/**
	 * Default constructor.
	 */
	public PropertiesDecryptionTextReaderWriter() {

	}

	/**
	 * Constructor taking the HTTP headers to read the shared secret from.
	 */
	PropertiesDecryptionTextReaderWriter(final HttpHeaders httpHeaders) {
		// Lets code supply the headers directly instead of relying on injection.
		this.httpHeaders = httpHeaders;
	}


	@Override
	public void writeTo(final T properties, final Class<?> type, final Type genericType, final Annotation[] annotations,
			final MediaType mediaType, final MultivaluedMap<String, Object> httpHeaders, final OutputStream entityStream)
					throws IOException {
		try {
			// The secret comes from the request headers field, not from the httpHeaders parameter,
			// which holds the response headers being written.
			Properties encryptedProperties = EncryptionTools.encrypt(properties, getSharedSecret());
			super.writeTo((T) encryptedProperties, type, genericType, annotations, mediaType, httpHeaders, entityStream);
		} catch (CryptoException | IllegalArgumentException e) {
			// IllegalArgumentException is caught alongside CryptoException, so both reach the
			// caller as an IOException.
			throw new IOException("Encryption of properties failed.", e);
		}
	}

	@Override
	public T readFrom(final Class<T> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
			final MultivaluedMap<String, String> httpHeaders, final InputStream entityStream)
					throws IOException, WebApplicationException {
		try {
			// The parent loads the body as plain properties, so the values here are still
			// encrypted.
			T deserialize = super.readFrom(type, genericType, annotations, mediaType, httpHeaders, entityStream);
			Properties decryptedProperties = decryptionTools.decrypt(deserialize, getSharedSecret());
			// A fresh instance of the requested class receives the decrypted entries, so the
			// caller gets that type rather than whatever class decrypt returns.
			T t = type.newInstance();// mind the generic type!
			t.putAll(decryptedProperties);
			return t;
		} catch (CryptoException | InstantiationException | IllegalAccessException e) {
			throw new IOException("Decryption of properties failed.", e);
		}
	}

	// Returns null when no headers are available, when the header is absent, or when the lookup
	// throws. An exception is logged, not propagated.
	private String getSharedSecret() {
		String headerSharedSecret = null;
		if (this.httpHeaders != null) {
			try {
				headerSharedSecret = this.httpHeaders.getHeaderString(PROPERTY_SHARED_SECRET);
			} catch (Exception e) {
				logger.error("Retrieving shared secret failed.", e);
			}
		}
		return headerSharedSecret;
	}

}
