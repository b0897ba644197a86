package com.zallador.platform.management.remote.core.tools;

import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Convenience methods to ease user's usage of {@link Response.ResponseBuilder}.
 */
public final class RemoteTools {
	/**
	 * Static helpers only.
	 */
	private RemoteTools() {
	}

	/**
	 * Builds HTTP Response on the basis of {@link Response.Status} and a entity to be serialized.
	 * 
	 * @param status
	 *          the HTTP status
	 * @param entity
	 *          the response entity
	 * @param mediaType
	 *          the media type, set only when not <code>null</code>.
	 * @return created response
	 */
	public static Response setStatusAndBuildResponse(Response.Status status, Object entity, String mediaType) {
		Map<String, String> headers = null;
		
		if(mediaType != null) {
			// MediaType.valueOf throws IllegalArgumentException for a type string it cannot parse.
			return setStatusAndBuildResponse(status, entity, MediaType.valueOf(mediaType), headers);
		} 	
		// Typed null locals pick the overload. A bare null would be ambiguous between the
		// MediaType and String variants.
		MediaType noMediaType = null;
		return setStatusAndBuildResponse(status, entity, noMediaType, headers);
	}
	
	/**
	 * Builds HTTP Response on the basis of <code>status</code> and an <code>entity</code> to be serialized.
	 * 
	 * @param status
	 *          the HTTP status represented by an integer value. Method will try to cast <code>status</code> to
	 *          {@link javax.ws.rs.core.Response.Status Response.Status} enumeration. If this cast fails, corresponding
	 *          non-standard {@link javax.ws.rs.core.Response.StatusType StatusType} object will be created.
	 * @param entity
	 *          the response entity
	 * @return created response
	 */
	public static Response setStatusAndBuildResponse(int status, Object entity) {
		// For the same reason, the typed null selects the String overload.
		String noMediaType = null;
		return setStatusAndBuildResponse(status, entity, noMediaType);
	}
	
	/**
	 * Builds HTTP Response on the basis of <code>status</code>, an <code>entity</code> to be serialized and media type of entity representation.
	 * 
	 * @param status
	 *          the HTTP status represented by an integer value. Method will try to cast <code>status</code> to
	 *          {@link javax.ws.rs.core.Response.Status Response.Status} enumeration. If this cast fails, corresponding
	 *          non-standard {@link javax.ws.rs.core.Response.StatusType StatusType} object will be created.
	 * @param entity
	 *          the response entity will be automatically serialized based on its type and used media type.
	 * @param mediaType
	 *          the media type, set only when not <code>null</code>.
	 * @return created response
	 */
	public static Response setStatusAndBuildResponse(int status, Object entity, String mediaType) {
		if(mediaType != null) {
			return setStatusAndBuildResponse(status, entity, MediaType.valueOf(mediaType));
		} 	
		
		MediaType noMediaType = null;
		return setStatusAndBuildResponse(status, entity, noMediaType);
		
	}
	
	/**
	 * Builds HTTP Response on the basis of {@link Response.Status} and a entity to be serialized.
	 * 
	 * @param status
	 *          the HTTP status
	 * @param entity
	 *          the response entity will be automatically serialized based on its type. The serialized representation depends on the used media type.
	 * @return created response
	 */
	public static Response setStatusAndBuildResponse(Response.Status status, Object entity) {
		MediaType noMediaType = null;
		Map<String, String> headers = null;
		return setStatusAndBuildResponse(status, entity, noMediaType, headers);
	}

	/**
	 * Builds HTTP Response on the basis of {@link Response.Status} and a entity to be serialized. Response can contain also some user-defined HTTP Headers.
	 * 
	 * @param status
	 *          the HTTP status
	 * @param entity
	 *          the response entity will be automatically serialized based on its type. The serialized representation depends on the used media type.
	 * @param headers
	 *          Map of user-defined HTTP headers. Headers whose key or value is <code>null</code> or empty are skipped.
	 * @return created response
	 */
	public static Response setStatusAndBuildResponse(Response.Status status, Object entity, Map<String, String> headers) {
		MediaType noMediaType = null;
		return setStatusAndBuildResponse(status, entity, noMediaType, headers);
	}	
	
	/**
	 * Builds HTTP Response on the basis of {@link Response.Status} and a entity to be serialized. Response can contain also some user-defined HTTP Headers.
	 * 
	 * @param status
	 *          the HTTP status
	 * @param entity
	 *          the response entity will be automatically serialized based on its type. The serialized representation depends on the used media type.
	 * @param mediaType
	 *          the media type, set only when not <code>null</code>.
	 * @param headers
	 *          Map of user-defined HTTP headers. Headers whose key or value is <code>null</code> or empty are skipped.
	 * @return created response
	 */
	public static Response setStatusAndBuildResponse(Response.Status status, Object entity, MediaType mediaType, Map<String, String> headers) {
		Response.ResponseBuilder builder = Response.status(status);
		return buildResponse(builder, entity, mediaType, headers);

	}

	private static Response buildResponse(Response.ResponseBuilder builder, Object entity, MediaType mediaType, Map<String, String> headers) {
		// A null media type or entity leaves the builder untouched, so no Content-Type or body is
		// set here.
		if (mediaType != null) {
			builder = builder.type(mediaType);
		}
		if (entity != null) {
			builder = builder.entity(entity);
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// Entries with a null or empty key or value are skipped silently; whitespace-only
				// text still passes.
				if (isNotBlank(header.getKey()) && isNotBlank(header.getValue())) {
					builder.header(header.getKey(), header.getValue());
				}
			}
		}
		return builder.build();
	}

	private static boolean isNotBlank(String str) {
		return str != null && !str.isEmpty();
	}

	/**
	 * Builds HTTP Response on the basis of <code>status</code>, an entity to be serialized and media type.
	 * 
	 * @param status
	 *          the HTTP status represented by an integer value. Method will try to cast <code>status</code> to
	 *          {@link javax.ws.rs.core.Response.Status Response.Status} enumeration. If this cast fails, corresponding
	 *          non-standard {@link javax.ws.rs.core.Response.StatusType StatusType} object will be created.
	 * @param entity
	 *          the response entity will be automatically serialized based on its type and media type.
	 * @param mediaType
	 *          the media type, set only when not <code>null</code>.
	 * @return created response
	 */
	public static Response setStatusAndBuildResponse(int status, Object entity, MediaType mediaType) {
		// Response.status(int) throws IllegalArgumentException for codes below 100 or above 599.
		Response.ResponseBuilder builder = Response.status(status);
		Map<String, String> headers = null;
		return buildResponse(builder, entity, mediaType, headers);
	}

	/**
	 * Creates HTTP Response based on the given {@link Response.Status status} and {@link Exception exception}. Created response contains information from exception in an
	 * entity.
	 * 
	 * @param status
	 *          HTTP status
	 * @param exception
	 *          exception with information to be forwarded as an entity.
	 * @return built response
	 */
	public static Response createErrorResponse(Response.Status status, Exception exception) {
		// The entity is the exception's localized message. When that message is null no entity is
		// set, but the text/plain type still is.
		return setStatusAndBuildResponse(status, exception.getLocalizedMessage(), MediaType.TEXT_PLAIN);
	}

	/**
	 * Creates HTTP Response based on the given <code>status</code> and {@link Exception exception}. Created response contains information from exception in an
	 * entity.
	 * 
	 * @param status
	 *          HTTP status
	 * @param exception
	 *          exception with information to be forwarded as an entity.
	 * @return built response
	 */
	public static Response createErrorResponse(int status, Exception exception) {
		// Same as above, with the status given as an int.
		return setStatusAndBuildResponse(status, exception.getLocalizedMessage(), MediaType.TEXT_PLAIN);
	}
}
