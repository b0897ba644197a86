package com.zallador.platform.http.client.internal;

import com.zallador.platform.http.client.HttpRequest;
import com.zallador.platform.http.client.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request to an HTTP server.
 */
public class HttpRequestImpl implements HttpRequest {
	
	private static final Logger LOG = LoggerFactory.getLogger(HttpRequestImpl.class);
	
	private static final int BUFFER_LEN = 2048;
	
	private final String method;
	private final URL url;
	private CookieHandler cookies;
	private SSLSocketFactory ssl;
	private final Map<String, String> headers;
	private InputStream content;
	private long contentLen;
	private boolean caching;
	
	public HttpRequestImpl(String method, URL url) {
		this.method = method;
		this.url = url;
		this.headers = new HashMap<>();
		this.caching = false;
	}
	@Override
	public HttpRequest withCookies(CookieHandler cookies) {
		this.cookies = cookies;
		return this;
	}
	@Override
	public HttpRequest withSSLSocketFactory(SSLSocketFactory ssl) {
		// Only https URLs take a socket factory, which is what lets execute() cast the connection
		// to HttpsURLConnection.
		if (!"https".equals(url.getProtocol())) {
			throw new UnsupportedOperationException("This is not a secure request: " + url);
		}
		this.ssl = ssl;
		return this;
	}
	@Override
	public HttpRequest withHeader(String header, String val) {
		headers.put(header, val);
		return this;
	}
	@Override
	public HttpRequest withContent(String content) {
		// Encoded with the platform default charset; contentLen counts bytes, not characters.
		byte[] bytes = content.getBytes();
		this.content = new ByteArrayInputStream(bytes);
		this.contentLen = bytes.length;
		return this;
	}
	@Override
	public HttpRequest withContent(InputStream content) {
		this.content = content;
		// -1 marks an unknown length, which makes execute() stream the body chunked.
		this.contentLen = -1;
		return this;
	}
	@Override
	public HttpRequest withContent(InputStream content, long contentLen) {
		this.content = content;
		this.contentLen = contentLen;
		return this;
	}
	@Override
	public HttpRequest withCaching(boolean cache) {
		this.caching = cache;
		return this;
	}
	@Override
	public HttpResponse execute() throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod(method);
		
		con.setUseCaches(caching);
		
		if (cookies != null) {
			// set the cookie handler using reflection
			setCookieHandler(con, cookies);
		}

		if (ssl != null) {
			((HttpsURLConnection)con).setSSLSocketFactory(ssl);			
		}

		for (Map.Entry<String,String> e : headers.entrySet()) {
			con.setRequestProperty(e.getKey(), e.getValue());
		}
		
		con.setDoInput(true); // INPUT make sense from response
		
		if (content != null) {
			con.setDoOutput(true);
			// Zero or negative means unknown, so withContent("") (length 0) is also sent chunked.
			// The streaming mode must be chosen before getOutputStream() is called.
			if (contentLen > 0) {
				LOG.debug("Request: {} {}: {} bytes", con.getRequestMethod(), con.getURL(), contentLen);
				con.setFixedLengthStreamingMode(contentLen);
			} else {
				LOG.debug("Request: {} {}: chuncked stream", con.getRequestMethod(), con.getURL());
				con.setChunkedStreamingMode(BUFFER_LEN);				
			}
			
			// getOutputStream() already connects, so the connect() below then has no further
			// effect.
			copy(content, con.getOutputStream());			
		} else {
			LOG.debug("Request: {} {}", con.getRequestMethod(), con.getURL());
		}
		
		con.connect();
		// getResponseCode() sends the request if needed and blocks until the status line arrives.
		LOG.info("Response: {} {}: {} bytes", con.getResponseCode(), con.getResponseMessage(), con.getContentLength());
		
		return new HttpResponseImpl(con);
	}
	
	
	/**
	 * Sets the cookie handler on the connection by using reflection on its
	 * single non-static {@link CookieHandler} field, or on that of the connection it wraps.
	 * @param con
	 * @param handler
	 */
	private static void setCookieHandler(HttpURLConnection con, CookieHandler handler) {
		// Fields declared on the runtime class and its superclasses are searched. A connection
		// without such a field that wraps one delegate connection (as for https) passes the
		// handler on to the delegate. Zero or several candidates throw.
		List<Field> fields = new ArrayList<Field>();
		List<Field> delegates = new ArrayList<Field>();
		for (Class<?> c = con.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) continue;
				if (f.getType() == CookieHandler.class) {
					fields.add(f);
				} else if (HttpURLConnection.class.isAssignableFrom(f.getType())) {
					delegates.add(f);
				}
			}
		}
		
		if (fields.isEmpty() && delegates.size() == 1) {
			Field delegate = delegates.get(0);
			try {
				delegate.setAccessible(true);
				setCookieHandler((HttpURLConnection) delegate.get(con), handler);
				return;
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Failed to read field \"" + delegate + "\" of " + con, e);
			}
		}
		
		if (fields.size() != 1) {
			throw new RuntimeException("Failed to set a CookieHandler to " + con + " using reflection."
					+ "Failed to find exactly one CookieHandler non-static field: "+ fields);
		}
		Field targetField = fields.get(0);

		try {
			LOG.info("Setting field \"{}\" of {} to {}", targetField, con, handler);
			targetField.setAccessible(true);
			targetField.set(con, handler);
		} catch (Exception e) {
			throw new RuntimeException("Failed to set field \"" + targetField
					+ "\" of " + con + " to " + handler, e);
		}
	}


	/**
	 * Reads all the data from the source stream into a destination stream. 
	 * @param src Read from
	 * @param dst Write to
	 * @return The size read (in bytes)
	 * @throws IOException
	 */
	public static long copy(InputStream src, OutputStream dst) throws IOException {
		byte[] buff = new byte[BUFFER_LEN];
		long total = 0;
		int len = -1;
		// Stops on 0 as well as -1, so a read returning no bytes ends the copy.
		while ((len = src.read(buff)) > 0) {
			dst.write(buff, 0, len);
			total += len;
		}
		dst.flush();
		return total;
	}	

}
