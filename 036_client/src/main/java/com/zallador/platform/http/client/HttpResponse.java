package com.zallador.platform.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Represents an HTTP response received.
 * 
 */
public interface HttpResponse {
	
	/**
	 * List the received headers
	 * @return all the headers.
	 */
	public Map<String, List<String>> headers();

	/**
	 * Returns the status of the response.
	 * @return the response code.
	 */
	public int status();

	/**
	 * The response content as an {@link InputStream}
	 * @return the response content as {@link InputStream}.
	 * @throws IOException
	 */
	public InputStream content() throws IOException;	
	
	/**
	 * Fully reads the response into a String
	 * @return the response content as String
	 * @throws IOException
	 */
	public String contentAsString() throws IOException;
	
	/**
	 * Returns the underlying {@link HttpURLConnection} from Java core.
	 * @return The underlying HTTP connection
	 */
	public HttpURLConnection connection();	

}
