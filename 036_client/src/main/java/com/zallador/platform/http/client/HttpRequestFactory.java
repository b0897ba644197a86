package com.zallador.platform.http.client;

import com.zallador.platform.http.client.internal.HttpRequestImpl;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP requests come in many kinds: one method for each supported HTTP method.
 * All ultimately return an {@link HttpRequest} instance that can subsequently be configured and finally executed to obtain an {@link HttpResponse}.    
 */
public class HttpRequestFactory {
	
	public static HttpRequest get(URL url) {
		return new HttpRequestImpl("GET", url);
	}
	public static HttpRequest get(String url) {
		return get(toUrl(url));
	}
	public static HttpRequest put(URL url) {
		return new HttpRequestImpl("PUT", url);
	}
	public static HttpRequest put(String url) {
		return put(toUrl(url));
	}
	public static HttpRequest post(URL url) {
		return new HttpRequestImpl("POST", url);
	}
	public static HttpRequest post(String url) {
		return post(toUrl(url));
	}
	public static HttpRequest delete(URL url) {
		return new HttpRequestImpl("DELETE", url);
	}
	public static HttpRequest delete(String url) {
		return delete(toUrl(url));
	}
	/**
	 * The method name is passed through unchecked; HttpURLConnection validates it only when
	 * execute() calls setRequestMethod.
	 */
	public static HttpRequest request(String method, URL url) {
		return new HttpRequestImpl(method, url);
	}
	public static HttpRequest request(String method, String url) {
		return request(method, toUrl(url));
	}
	/**
	 * Parses eagerly, so a bad string fails here rather than at execute; MalformedURLException
	 * becomes IllegalArgumentException so the String overloads throw no checked exception.
	 */
	private static URL toUrl(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	

}
