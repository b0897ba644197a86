/*
 * Wraps a JAX-RS UriInfo so that path parameters can be extended after matching. The constructor
 * takes a snapshot of the wrapped decoded path parameters into a map the adapter owns, and both
 * getPathParameters variants read that map. All other methods forward to the wrapped object
 * unchanged.
 */
package com.zallador.platform.management.configuration.rest;

import java.net.URI;
import java.util.List;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

/**
 * A UriInfo whose path parameters can be added to: they are copied once from the wrapped request's
 * UriInfo, and everything else is read from it.
 */
class MutableUriInfoAdapter implements UriInfo
{
	private final UriInfo uriInfo;

	/**
	 * An owned copy, so adding to it never alters the wrapped UriInfo. It is filled once at
	 * construction and does not follow later changes in the wrapped object.
	 */
	private final MultivaluedMap<String, String> pathParameters;

	MutableUriInfoAdapter(UriInfo uriInfo)
	{
		this.uriInfo = uriInfo;
		// Copies the decoded values, because the no-argument getPathParameters decodes. A null
		// uriInfo throws NullPointerException here.
		this.pathParameters = new MultivaluedHashMap<>(uriInfo.getPathParameters());
	}

	@Override
	public MultivaluedMap<String, String> getPathParameters()
	{
		// Hands out the mutable map itself, so parameters put here are seen by every later caller
		// of either getter.
		return pathParameters;
	}

	@Override
	public MultivaluedMap<String, String> getPathParameters(boolean decode)
	{
		if (decode)
		{
			return pathParameters;
		}
		// The wrapped request's undecoded values, plus the parameters added here
		MultivaluedMap<String, String> undecoded = new MultivaluedHashMap<>(uriInfo.getPathParameters(false));
		for (String key : pathParameters.keySet())
		{
			// On a key present in both, the wrapped undecoded value wins, so values added here
			// under an existing key are not shown. Keys added only here appear with their stored
			// lists, which are the same list objects held in pathParameters. Example: wrapped id
			// is a%20b undecoded and an added tenant is x; the result is id=[a%20b] and
			// tenant=[x].
			undecoded.putIfAbsent(key, pathParameters.get(key));
		}
		return undecoded;
	}

	@Override
	public String getPath()
	{
		// Path, segments and URIs all come from the wrapped request, so added path parameters
		// never show up in them.
		return uriInfo.getPath();
	}

	@Override
	public String getPath(boolean decode)
	{
		return uriInfo.getPath(decode);
	}

	@Override
	public List<PathSegment> getPathSegments()
	{
		return uriInfo.getPathSegments();
	}

	@Override
	public List<PathSegment> getPathSegments(boolean decode)
	{
		return uriInfo.getPathSegments(decode);
	}

	@Override
	public URI getRequestUri()
	{
		return uriInfo.getRequestUri();
	}

	@Override
	public UriBuilder getRequestUriBuilder()
	{
		return uriInfo.getRequestUriBuilder();
	}

	@Override
	public URI getAbsolutePath()
	{
		return uriInfo.getAbsolutePath();
	}

	@Override
	public UriBuilder getAbsolutePathBuilder()
	{
		return uriInfo.getAbsolutePathBuilder();
	}

	@Override
	public URI getBaseUri()
	{
		return uriInfo.getBaseUri();
	}

	@Override
	public UriBuilder getBaseUriBuilder()
	{
		return uriInfo.getBaseUriBuilder();
	}

	@Override
	public MultivaluedMap<String, String> getQueryParameters()
	{
		return uriInfo.getQueryParameters();
	}

	@Override
	public MultivaluedMap<String, String> getQueryParameters(boolean decode)
	{
		return uriInfo.getQueryParameters(decode);
	}

	@Override
	public List<String> getMatchedURIs()
	{
		return uriInfo.getMatchedURIs();
	}

	@Override
	public List<String> getMatchedURIs(boolean decode)
	{
		return uriInfo.getMatchedURIs(decode);
	}

	@Override
	public List<Object> getMatchedResources()
	{
		return uriInfo.getMatchedResources();
	}

	@Override
	public URI resolve(URI uri)
	{
		return uriInfo.resolve(uri);
	}

	@Override
	public URI relativize(URI uri)
	{
		return uriInfo.relativize(uri);
	}
}
