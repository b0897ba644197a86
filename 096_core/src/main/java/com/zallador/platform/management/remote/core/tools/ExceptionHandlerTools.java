package com.zallador.platform.management.remote.core.tools;

import com.zallador.platform.management.common.exceptions.dto.ExceptionDTO;
import com.zallador.platform.management.common.exceptions.dto.ExceptionDTOFactory;
import com.zallador.platform.management.common.exceptions.dto.ExceptionEntity;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.owasp.encoder.Encode;
import org.slf4j.Logger;

/**
 * Tools to process and handle exceptions for JAX-RS exception providers.
 */
public final class ExceptionHandlerTools {
	/**
	 * Static helpers only; not instantiable.
	 */
	private ExceptionHandlerTools(){};

	private static final Logger logger = LoggerFactory.getSlf4jLogger(ExceptionHandlerTools.class);

	/** 
	 * Accept header for TSV.
	 */
	public static final String TSV_ACCEPT_HEADER = "text/tab-separated-values";

	/** 
	 * Accept header for CSV.
	 */
	public static final String CSV_ACCEPT_HEADER = "text/csv";

	/**
	 * Http response header containing the error id of an exception handled in JAX-RS providers.
	 */
	public static final String HTTP_HEADER_ERROR_ID = "PlatformManagement-ErrorId";

	// Lower bounds of HTTP client and server error status codes.
	private static final int HTTP_USER_ERROR_CODES_START = 400;
	/**
	 * Codes 400 to 499 count as client errors. Everything from 500 upward, including values above
	 * 599, counts as a server error.
	 */
	private static final int HTTP_SERVER_ERROR_CODES_START = 500;

	/**
	 * Stacktrace depth.
	 */
	public static final int STACKTRACE_DEPTH = 1;
	
	/**
	 * Collection of MediaTypes which allow potential HTML content. 
	 */
	private static List<Object> mediaTypesForSanitization = Arrays.asList(
			MediaType.TEXT_HTML, MediaType.TEXT_HTML_TYPE, 
			MediaType.TEXT_PLAIN, MediaType.TEXT_PLAIN_TYPE);

	static void filterOutput(ExceptionEntity exception, HttpHeaders headers) {
		// Without request headers the messages are always encoded. Otherwise they are encoded only
		// when an acceptable media type equals one of the listed entries. Matching uses equals on
		// whole media types, so a type carrying parameters, such as a charset, does not equal a
		// plain entry.
		if(headers == null || !Collections.disjoint(mediaTypesForSanitization, headers.getAcceptableMediaTypes())) {
			sanitizeMessages(exception);
		}
	}
	
	/**
	 * {@link ExceptionDTO ExceptionDTOs} are marshaled during transfer and the just transfered information might contains 
	 * unsanitized data like eg. &lt;script&gt; element. This method encodes the messages of the entity and its nested
	 * entities for HTML content.
	 * 
	 * @param exEntity entity to be sanitized
	 */
	private static void sanitizeMessages(ExceptionEntity exEntity) {
		// Only the message is encoded; code, explanation and action keep their text. Nested
		// entities are handled recursively through getEntity.
		String message = exEntity.getMessage();

		if(message != null) {
			// For example, "<b>" becomes "&lt;b&gt;".
			exEntity.setMessage(Encode.forHtmlContent(message));
		}	

		if(exEntity instanceof ExceptionDTO && ((ExceptionDTO)exEntity).getEntity() != null) {
			sanitizeMessages(((ExceptionDTO)exEntity).getEntity());
		}		
	}
	
	/**
	 * Simple implementation for {@link #handle(Throwable, Response.StatusType, HttpHeaders)} that will pass <code>null</code> as third argument. Return a HTTP Response
	 * based on a java exception and a correct http status code.
	 * 
	 * @param e java exception for which a response must be created
	 * @param status http status code
	 * @return http response enriched by error id (see {@link #HTTP_HEADER_ERROR_ID})
	 */
	public static Response handle(Exception e, Response.StatusType status) {
		return handle(e, status, null);
	}

	/**
	 * Return a HTTP Response based on a java exception and a correct http status code. The response is enriched by an error header containing
	 * the error id.
	 * 
	 * @param e java exception for which a response must be created
	 * @param status http status code
	 * @param headers represent HTTP request headers
	 * @return http response enriched by error id (see {@link #HTTP_HEADER_ERROR_ID})
	 */	
	public static Response handle(Throwable e, Response.StatusType status, HttpHeaders headers) {
		final int statusCode = status.getStatusCode();
		return handle(e, statusCode, headers);
	}

	/**
	 * Simple implementation for {@link #handle(Throwable, int, HttpHeaders)} that will pass <code>null</code> as third argument. Return a HTTP Response based on a java
	 * exception and a given http status code.
	 * 
	 * @param e java exception for which a response must be created
	 * @param status http status code as integer value
	 * @return http response enriched by error id (see {@link #HTTP_HEADER_ERROR_ID})
	 */
	public static Response handle(Exception e, int status) {
		return handle(e, status, null);
	}

	/**
	 * Return a HTTP Response based on a java exception and a given http status code. The response is enriched by an error header containing
	 * the error id.
	 * 
	 * @param e java exception for which a response must be created
	 * @param status http status code as integer value
	 * @param headers represent HTTP request headers
	 * @return http response enriched by error id (see {@link #HTTP_HEADER_ERROR_ID})
	 */
	public static Response handle(Throwable e, int status, HttpHeaders headers) {
		// Sanitizing runs before decorateResponse, so the default texts added there are not
		// encoded. It also runs before log, so the log sees the encoded message.
		final ExceptionDTO exDto = ExceptionDTOFactory.toExceptionDTO(e);		
		filterOutput(exDto, headers);

		decorateResponse(exDto, status);
		log(e, exDto, status);

		// The id from the DTO becomes the error-id header, and the DTO itself becomes the response
		// entity.
		return handle(exDto, exDto.getId(), status);
	}

	/**
	 * Simple implementation for {@link #handle(ExceptionEntity, Response.StatusType, HttpHeaders)} that will pass <code>null</code> as third argument. Return a HTTP Response based on a java
	 * exception and a correct http status code.
	 * 
	 * @param exDto java exception for which a response must be created
	 * @param status http status code
	 * @return http response enriched by error id (see {@link #HTTP_HEADER_ERROR_ID})
	 */
	public static Response handle(ExceptionEntity exDto, Response.StatusType status) {
		return handle(exDto, status, null);
	}

	/**
	 * Return a HTTP Response based on a java exception and a correct http status code. The response is enriched by an error header containing
	 * the error id.
	 * 
	 * @param exDto java exception for which a response must be created
	 * @param status http status code
	 * @param headers represent HTTP request headers
	 * @return http response enriched by error id (see {@link #HTTP_HEADER_ERROR_ID})
	 */
	public static Response handle(ExceptionEntity exDto, Response.StatusType status, HttpHeaders headers) {
		// Unlike the Throwable variants, this path neither adds default texts nor logs. It only
		// sanitizes and builds the response.
		final int statusCode = status.getStatusCode();
		filterOutput(exDto, headers);
		return handle(exDto, exDto.getId(), statusCode);
	}

	/**
	 * Return a HTTP Response based on an original response and a correct http status code. The response is enriched by an error header containing
	 * the given error id.
	 * 
	 * @param originalResponse response given by JAX-RS framework when an unexpected error occurs
	 * @param errorId unique identifier to identify the position in a server log where this error occurred.
	 * @param status http status code as integer value
	 * @return http response enriched by error id (see {@link #HTTP_HEADER_ERROR_ID})
	 */	
	public static Response handle(Object originalResponse, String errorId, int status) {
		// originalResponse becomes the entity of a fresh response. fromResponse copies that
		// response so the error-id header can be added to it.
		final Response response = RemoteTools.setStatusAndBuildResponse(status, originalResponse);
		final Response.ResponseBuilder fromResponse = Response.fromResponse(response);
		
		
		// Per ResponseBuilder.header, a null errorId leaves the header unset.
		fromResponse.header(HTTP_HEADER_ERROR_ID, errorId);
		return fromResponse.build();
	}

	/**
	 * Simple method for enriching an exception with additional information so clients can better identify an exception and its type.
	 *   
	 * @param exDto the dto providing all relevant information about the exception
	 * @param status http status code as integer value
	 */
	private static void decorateResponse(ExceptionEntity exDto, int status) {
		// Default texts are filled in only when there is no message; an existing message keeps its
		// own code. Statuses below 400, such as a 302 with an empty message, stay untouched.
		if (exDto.getMessage() == null || exDto.getMessage().isEmpty()) {
			if (isClientErrorCode(status)) {
				exDto.setCode("SPMRMCE0003");
				exDto.setMessage(Resources.getMessage("SPMRMCE0003", null, ExceptionHandlerTools.class));
				exDto.setExplanation(Resources.getMessage("SPMRMCE0003_EXPL", null, ExceptionHandlerTools.class));						
				exDto.setAction(Resources.getMessage("SPMRMCE0003_ACTION", null, ExceptionHandlerTools.class));
			} else if (isServerErrorCode(status)) {
				exDto.setCode("SPMRMCE0002");
				exDto.setMessage(Resources.getMessage("SPMRMCE0002", null, ExceptionHandlerTools.class));
				exDto.setExplanation(Resources.getMessage("SPMRMCE0002_EXPL", null, ExceptionHandlerTools.class));						
				exDto.setAction(Resources.getMessage("SPMRMCE0002_ACTION", null, ExceptionHandlerTools.class));
			}
		}
	}

	/**
	 * Test whether given HTTP code represents an error code from client-side.
	 *
	 * @param code HTTP status code
	 * @return {@code true} if this code represents an error on client-side, {@code false} otherwise
	 */
	private static boolean isClientErrorCode(int code) {
		return code >= HTTP_USER_ERROR_CODES_START && code < HTTP_SERVER_ERROR_CODES_START;
	}

	/**
	 * Test whether given HTTP code represents an error code from server-side.
	 *
	 * @param code HTTP status code
	 * @return {@code true} if this code represents an error on server-side, {@code false} otherwise
	 */
	private static boolean isServerErrorCode(int code) {
		return code >= HTTP_SERVER_ERROR_CODES_START;
	}

	/**
	 * Logs the exception at DEBUG level for client error codes and at WARN level otherwise.
	 * 
	 * @param e java exception which needs to be logged
	 * @param dto dto created for the exception
	 * @param status http status code as integer value
	 */
	public static void log(Throwable e, ExceptionEntity dto, int status) {
		log(e, dto.getId(), dto.getMessage(), status);
	}

	/**
	 * Logs the exception together with its id and message at DEBUG level for client error codes and at WARN level otherwise.
	 * 
	 * @param e java exception which needs to be logged
	 * @param id id of exception to log together with the original exception log entry
	 * @param message message of exception to log together with the original exception log entry
	 * @param status http status code
	 */
	public static void log(Throwable e, String id, String message, int status) {
		// Only 400 to 499 log at DEBUG. Any other status, including 2xx or 3xx, logs at WARN. Id,
		// message and exception are passed as arguments to the shared log key.
		if (status >= HTTP_USER_ERROR_CODES_START && status < HTTP_SERVER_ERROR_CODES_START) {
			logger.debug("[SPMRMCE0004]", id, message, e);
		} else {
			logger.warn("[SPMRMCE0004]", id, message, e);
		}
	}
}
