/*
 * Writes a ValidationExceptionDTO as human-readable text for text/plain, tab-separated and CSV
 * responses. isWriteable accepts the type and leaves the media check to the inherited
 * isMediaTypeExpected. writeTo renders the whole text through getTextRepresentation and encodes it
 * in the charset named by CharacterTools. The text starts with a code and message line. When the
 * DTO carries validation message lists, a marker line follows, then one severity, message and
 * details block per message, built with the inherited SYSTEM_LINE_SEPARATOR, appendMessage and
 * appendDescription.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.common.configuration.dto.ValidationMessageDTO;
import com.zallador.platform.management.common.configuration.dto.ValidationMessageListDTO;
import com.zallador.platform.management.common.exceptions.dto.ValidationExceptionDTO;
import com.zallador.platform.management.util.CharacterTools;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collection;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

/**
 * JAX-RS Text Provider (MessageBodyWriter) for {@link ValidationExceptionDTO} objects.
 * 
 */
@Provider
@Produces({MediaType.TEXT_PLAIN, "text/tab-separated-values", "text/csv"})
public class ValidationExceptionDTOTextProvider extends BaseTextProvider<ValidationExceptionDTO> {

	@Override
	public boolean isWriteable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
		return ValidationExceptionDTO.class.isAssignableFrom(type) && isMediaTypeExpected(mediaType);
	}

	@Override
	public void writeTo(final ValidationExceptionDTO entity, final Class<?> type, final Type genericType, final Annotation[] annotations,
	    final MediaType mediaType, final MultivaluedMap<String, Object> params, final OutputStream entityStream) throws WebApplicationException,
	    IOException {
		// The full text is built in memory and written in one call. The stream is not closed here.
		entityStream.write(getTextRepresentation(entity).getBytes(CharacterTools.DEFAULT_UNICODE_CHARSET_NAME));
	}

	/**
	 * Returns a text representation of {@link ValidationExceptionDTO}
	 * @param exception exception to be stored in a text format
	 * @return text representation made out of given {@link ValidationExceptionDTO}.
	 */
	protected String getTextRepresentation(final ValidationExceptionDTO exception) {
		final StringBuilder builder = new StringBuilder();
		final String code = exception.getCode();
		final String message = exception.getMessage();	

		// add exception code and message first
		if (code != null && message != null) {
			// The code is printed only as a prefix to a message. For code "E1" and message "Bad"
			// the line is "E1:Bad". For code "E1" with a null message, nothing is written.
			builder.append(code).append(':');
		}

		if (message != null) {
			builder.append(message).append(SYSTEM_LINE_SEPARATOR);
		}		
		
		// A blank line separates the header from the marker. An empty but non-null list still
		// prints the marker with no messages under it.
		if (exception.getEntity() != null) {
			builder.append(SYSTEM_LINE_SEPARATOR);
			builder.append("Validation Messages >>>").append(SYSTEM_LINE_SEPARATOR);
			appendCause(exception.getEntity(), builder);
		}

		return builder.toString();
	}

	private void appendCause(Collection<ValidationMessageListDTO> list, StringBuilder builder) {		
		
		// Messages from all lists are written in iteration order. Each one is preceded by a blank
		// line and a "Severity:" line.
		for(ValidationMessageListDTO messagesDTO:list) {
			for (ValidationMessageDTO msg:messagesDTO.getValidationMessages()) {
				builder.append(SYSTEM_LINE_SEPARATOR).append("Severity: ").append(msg.getSeverity()).append(SYSTEM_LINE_SEPARATOR);
				appendMessage(msg.getMessage(), builder);
				appendDescription(msg.getDetails(), builder);
			}					
		}		

	}	
	
}
