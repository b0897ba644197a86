package com.zallador.platform.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;

import javax.net.ssl.SSLSocketFactory;

/**
 * Request to an HTTP server. 
 * Created using {@link HttpRequestFactory}.
 */
public interface HttpRequest {
	
	/**
	 * Add a cookie handler to processes cookies on this request.
	 * <p>
	 * Note: the handler is set on the underlying connection using java reflection.
	 * 
	 * @param cookies
	 * @return this request instance.
	 */
	public HttpRequest withCookies(CookieHandler cookies);
	
	/**
	 * For secure HTTPS connections
	 * @param ssl
	 * @return this request instance.
	 */
	public HttpRequest withSSLSocketFactory(SSLSocketFactory ssl);
	
	/**
	 * Send HTTP headers
	 * @param header
	 * @param val
	 * @return this request instance.
	 */
	public HttpRequest withHeader(String header, String val);
	
	/**
	 * Provide the request content as a simple String.
	 * @param content
	 * @return this request instance.
	 */
	public HttpRequest withContent(String content);
	
	/**
	 * Provide the request content as an {@link InputStream}
	 * The length of the InputStream is unknown.  
	 * @param content
	 * @return this request instance.
	 */
	public HttpRequest withContent(InputStream content);
	
	/**
	 * Provide the request content as an {@link InputStream}
	 * The length of the InputStream is explicitly given.
	 * @param content 
	 * @param contentLen
	 * @return this request instance.
	 */
	public HttpRequest withContent(InputStream content, long contentLen);
	
	/**
	 * Enable/Disable caching for this request
	 * @param cache
	 * @return this request instance.
	 */
	public HttpRequest withCaching(boolean cache); 	
	
	/**
	 * Send this request and wait for a response
	 * @return the HTTP response.
	 * @throws IOException
	 */
	public HttpResponse execute() throws IOException;

}
