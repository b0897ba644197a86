package com.zallador.platform.http.client.internal;

import com.zallador.platform.http.client.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link HttpResponse} based on standard java {@link HttpURLConnection}.
 */
public class HttpResponseImpl implements HttpResponse {
	
	private final HttpURLConnection con;

	public HttpResponseImpl(HttpURLConnection connection) {
		this.con = connection;
	}
	
	@Override
	public Map<String, List<String>> headers() {
		return con.getHeaderFields();
	}

	@Override
	public InputStream content() throws IOException {
		return con.getInputStream();
	}

	@Override
	public String contentAsString() throws IOException {
		// Read all the data:
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		// The whole body is buffered in memory before decoding.
		HttpRequestImpl.copy(con.getInputStream(), buff);
		
		// The charset parameter of Content-Type names the text's charset. An unknown name makes
		// the String constructor throw UnsupportedEncodingException.
		String charset = "UTF-8"; // Assume UTF-8 if not set explicitly
		String contentType = con.getContentType();
		if (contentType != null) {
			for (String param : contentType.split(";")) {
				param = param.trim();
				if (param.regionMatches(true, 0, "charset=", 0, 8)) {
					charset = param.substring(8).replace("\"", "");
				}
			}
		}
		
		return new String(buff.toByteArray(), charset);
	}

	@Override
	public int status() {
		try {
			// The IOException is rewrapped as unchecked because status() declares none.
			return con.getResponseCode();
		} catch (IOException e) {
			throw new RuntimeException("Unexpected", e);
		}
	}

	@Override
	public HttpURLConnection connection() {
		return con;
	}

}
