package com.zallador.platform.management.remote.core;

import javax.ws.rs.core.MediaType;

/**
 * Static final declarations used in remote package.
 */
public final class RemoteConstants {

	/**
	 * Holds only constants, so the private constructor keeps it from being instantiated.
	 */
	private RemoteConstants() {
	}

	/** Extra MediaType 'text/tab-separated-values' */
	public static final String TEXT_TSV_MEDIA_TYPE = "text/tab-separated-values";

	/** Extra MediaType 'text/csv' */
	public static final String TEXT_CSV_MEDIA_TYPE = "text/csv";

	/** Extra MediaType 'application/zip' */
	public static final String APLLICATION_ZIP = "application/zip";

	/**
	 * Used for default media type resource producer
	 */
	public static final String TEXT_MEDIA_TYPE = "text";

	/**
	 * Refresh keyword used by clients
	 */
	public static final String REFRESH = "refresh";

	/**
	 * Used by the clients as default value for refresh
	 */
	public static final String REFRESH_DEFAULT_VALUE = "false";

	/**
	 * Used by JobManagers(Configuration and Administration) for constructing
	 * the id path parameter
	 */
	public static final String JOB_MANAGER_PATH_PARAM_JOB_ID = "id";

	/**
	 * Used for {@link Path} annotation inside JobManagers(Configuration and
	 * Administarment)
	 */
	public static final String JOB_MANAGER_PATH_JOB_ID = '{' + JOB_MANAGER_PATH_PARAM_JOB_ID
			+ '}';

	/**
	 * Used for {@link Path} annotation inside JobManagers(Configuration and
	 * Administarment)
	 */
	public static final String JOB_MANAGER_PATH_JOBS = "jobs";

	/**
	 * Constant used to render stylesheet in the browser
	 */
	public static final String JOB_MANAGER_XSL_HEADER = "<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/jobs.xsl\"?>";

	/**
	 * String form of the media type that APPLICATION_PROPERTIES_XML_TYPE also names. Annotations
	 * such as Produces need a compile-time String.
	 */
	public static final String APPLICATION_PROPERTIES_XML = "application/properties+xml";

	public static final String APPLICATION_PROPERTIES_JSON = "application/properties+json";

	public static final String APPLICATION_PROPERTIES = "application/properties";

	/**
	 * Same type as TEXT_PLAIN_TYPE. Change the two together.
	 */
	public static final String TEXT_PLAIN = "text/plain";

	public static final MediaType TEXT_PLAIN_TYPE = new MediaType("text", "plain");

	/** Response header used by the client to get the asynchronous job id **/
	public static final String ADMINISTRATION_JOB_ID_HEADER = "X-PlatformManagement-JobId";

	/**
	 * Shared main type of the three properties MediaType objects below.
	 */
	private static final String APPLICATION_MIME_TYPE = "application";

	/**
	 * Must name the same type as the APPLICATION_PROPERTIES string. The object form is for code
	 * that works with MediaType values.
	 */
	public static final MediaType APPLICATION_PROPERTIES_TYPE = new MediaType(
			APPLICATION_MIME_TYPE, "properties");

	public static final MediaType APPLICATION_PROPERTIES_JSON_TYPE = new MediaType(
			APPLICATION_MIME_TYPE, "properties+json");

	public static final MediaType APPLICATION_PROPERTIES_XML_TYPE = new MediaType(
			APPLICATION_MIME_TYPE, "properties+xml");
}
