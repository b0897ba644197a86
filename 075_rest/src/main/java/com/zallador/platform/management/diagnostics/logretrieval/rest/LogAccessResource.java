/*
 * Serves logs over HTTP. The full, head and tail endpoints stream one log as plain text. Two other
 * endpoints list a runtime component's log sources or return one of them by alias. Each streaming
 * request turns its optional regex or search parameter into a pattern and builds a LogFilter from
 * that pattern and a line count. The filter goes to LogAccessService, and the returned contents
 * are wrapped in LogAccessStreamingOutput. The service sits in a static reference that OSGi fills
 * through setLogAccessService, and every endpoint checks it with validateState first.
 */
package com.zallador.platform.management.diagnostics.logretrieval.rest;

import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.logretrieval.LogAccessService;
import com.zallador.platform.management.common.logretrieval.LogContents;
import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.common.logretrieval.LogSource;
import com.zallador.platform.management.common.logretrieval.dto.LogSourceDTO;
import com.zallador.platform.management.common.logretrieval.dto.LogSourceDTOFactory;
import com.zallador.platform.management.common.logretrieval.dto.LogSourceListDTO;
import com.zallador.platform.management.diagnostics.logretrieval.filter.LogFilterBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.message.XmlHeader;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Path("/diagnostics/logs")
@Component(service = {})
public class LogAccessResource
{

	// Quotes a literal search term between \Q and \E so regex characters in it match as plain
	// text. (?i) makes the match case-insensitive, and the surrounding .* lets the term appear
	// anywhere in a line.
	private static final String FIXED_STRING_PATTERN = "(?i).*\\Q%s\\E.*";

	// Static and atomic, so binding and unbinding can happen on other threads than the ones
	// serving requests.
	private static AtomicReference<LogAccessService> logAccessService = new AtomicReference<>();

	@GET
	@Path("/{runtimeComponentId}/{alias}/full")
	public Response retrieveLogFull(@PathParam("runtimeComponentId") String runtimeComponentId,
	   @PathParam("alias") String alias, @QueryParam("regex") String logFilterRegex,
	   @QueryParam("search") String logFilterSearch) throws IOException, PlatformManagerException
	{
		String pattern = preparePattern(logFilterRegex, logFilterSearch);
		// The full view has no lines parameter; it reuses the head filter with Long.MAX_VALUE, the
		// largest possible count.
		LogFilter logFilter = createHeadLogFilter(String.valueOf(Long.MAX_VALUE), pattern);
		return retrieveLog(runtimeComponentId, alias, logFilter);
	}

	@GET
	@Path("/{runtimeComponentId}/{alias}/head")
	public Response retrieveLogHead(@PathParam("runtimeComponentId") String runtimeComponentId,
	   @PathParam("alias") String alias, @QueryParam("lines") String logFilterPivot,
	   @QueryParam("regex") String logFilterRegex, @QueryParam("search") String logFilterSearch)
	   throws IOException, PlatformManagerException
	{
		String pattern = preparePattern(logFilterRegex, logFilterSearch);
		LogFilter logFilter = createHeadLogFilter(logFilterPivot, pattern);
		return retrieveLog(runtimeComponentId, alias, logFilter);
	}

	@GET
	@Path("/{runtimeComponentId}/{alias}/tail")
	public Response retrieveLogTail(@PathParam("runtimeComponentId") String runtimeComponentId,
	   @PathParam("alias") String alias, @QueryParam("lines") String logFilterPivot,
	   @QueryParam("regex") String logFilterRegex, @QueryParam("search") String logFilterSearch)
	   throws IOException, PlatformManagerException
	{
		String pattern = preparePattern(logFilterRegex, logFilterSearch);
		LogFilter logFilter = createTailLogFilter(logFilterPivot, pattern);
		return retrieveLog(runtimeComponentId, alias, logFilter);
	}

	private String preparePattern(String logFilterRegex, String logFilterSearch)
	{
		// A regex takes priority, and search is ignored when both are given. When neither is
		// given, null is returned and the filter builders pick their overload without a pattern.
		if (null != logFilterRegex)
		{
			return logFilterRegex;
		}
		if (null != logFilterSearch)
		{
			// pattern must be a valid regex, so it must be escaped
			return String.format(LogAccessResource.FIXED_STRING_PATTERN, logFilterSearch.replace("\\E", "\\E\\\\E\\Q"));
		}
		return null;
	}

	private Response retrieveLog(String runtimeComponentId, String alias, LogFilter logFilter)
	   throws IOException, PlatformManagerException
	{
		validateState();
		LogContents logContents = logAccessService.get().retrieveLog(runtimeComponentId, alias, logFilter);
		// Answers 200 with text/plain; the log lines are read only when JAX-RS later calls write
		// on the streaming output.
		return ok(new LogAccessStreamingOutput(logContents), MediaType.TEXT_PLAIN_TYPE);
	}

	private LogFilter createHeadLogFilter(String pivot, String pattern)
	{
		Long localPivot = getValidPivot(pivot, LogFilter.DEFAULT_HEAD_LOG_ENTRY_NUMBER);
		if (null == pattern)
		{
			return LogFilterBuilder.headLogEntryNumber(localPivot);
		}
		// An invalid user regex makes Pattern.compile throw PatternSyntaxException.
		return LogFilterBuilder.headLogEntryNumber(localPivot, Pattern.compile(pattern));
	}

	private LogFilter createTailLogFilter(String pivot, String pattern)
	{
		Long localPivot = getValidPivot(pivot, LogFilter.DEFAULT_TAIL_LOG_ENTRY_NUMBER);
		if (null == pattern)
		{
			return LogFilterBuilder.tailLogEntryNumber(localPivot);
		}
		return LogFilterBuilder.tailLogEntryNumber(localPivot, Pattern.compile(pattern));
	}

	private Long getValidPivot(String pivot, Long defaultPivot)
	{
		if (null != pivot)
		{
			// A non-numeric value makes Long.valueOf throw NumberFormatException. There is no
			// range check, so zero or negative counts are passed on unchanged.
			return Long.valueOf(pivot);
		}
		return defaultPivot;
	}

	@GET
	@Path("/{runtimeComponentId}")
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/logs.xsl\"?>")
	public Response getLogSources(@PathParam("runtimeComponentId") String runtimeComponentId)
	   throws IOException, PlatformManagerException
	{
		validateState();
		Collection<LogSource> logSources = logAccessService.get().getLogSources(runtimeComponentId);
		Collection<LogSourceDTO> logSourceDtos = convert(logSources);
		LogSourceListDTO logSourceListDto = new LogSourceListDTO();
		logSourceListDto.setLogSources(logSourceDtos);
		// The response type is set to text/xml here, and the XmlHeader annotation adds a
		// stylesheet instruction.
		return ok(logSourceListDto, MediaType.TEXT_XML_TYPE);

	}

	private Collection<LogSourceDTO> convert(Collection<LogSource> logSources)
	{
		Collection<LogSourceDTO> logSourceDtos = new ArrayList<>();
		for (LogSource logSource : logSources)
		{
			LogSourceDTO logSourceDto = LogSourceDTOFactory.createLogSource(logSource);
			logSourceDtos.add(logSourceDto);
		}
		return logSourceDtos;
	}

	@GET
	@Path("/{runtimeComponentId}/{alias}")
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/logs.xsl\"?>")
	public Response getLogSource(@PathParam("runtimeComponentId") String runtimeComponentId,
	   @PathParam("alias") String alias) throws IOException, PlatformManagerException
	{
		validateState();
		Collection<LogSource> logSources = logAccessService.get().getLogSources(runtimeComponentId);
		for (LogSource logSource : logSources)
		{
			// Aliases are compared exactly, case included, and the first match wins.
			if (logSource.getAlias().equals(alias))
			{
				return ok(LogSourceDTOFactory.createLogSource(logSource), MediaType.TEXT_XML_TYPE);
			}
		}
		// Also reached when the component has no log sources; the alias is passed as the message
		// argument.
		throw new NotFoundResourceException("SPMDIRE0000", new String[] { alias }, this);
	}

	private void validateState()
	{
		if (null == logAccessService.get())
		{
			throw new IllegalStateException();
		}
	}

	private Response ok(Object entity, MediaType mediaType)
	{
		Response.ResponseBuilder responseBuilder = Response.status(Response.Status.OK);
		responseBuilder.entity(entity);
		responseBuilder.type(mediaType);
		return responseBuilder.build();
	}

	@Reference
	public void setLogAccessService(LogAccessService logAccessSvc)
	{
		logAccessService.set(logAccessSvc);
	}

	public void unsetLogAccessService(LogAccessService logAccessSvc)
	{
		// compareAndSet clears the reference only if this service is still the bound one, so
		// unbinding an old service after a new one has been set keeps the new one.
		logAccessService.compareAndSet(logAccessSvc, null);
	}
}
