/*
 * Resolves any entity whose system id contains "log4j.dtd" to that DTD read from the classpath
 * root, returning null otherwise.
 */
package com.zallador.platform.management.configuration.common.serializer.resources;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ClassPathEntityResolver implements EntityResolver
{
	private static final String	LOG4J_DTD	= "log4j.dtd";
	private final static String	LOG4J_DTD_RESOURCE_PATH	= "/" + LOG4J_DTD;


	public InputSource resolveEntity(final String publicId, final String systemId)
	{
		InputStream resolvedInputStream = null;

		if(systemId != null && systemId.contains(LOG4J_DTD))
		{
			// The leading slash makes the lookup start at the classpath root, not this class's
			// package.
			resolvedInputStream = this.getClass().getResourceAsStream(LOG4J_DTD_RESOURCE_PATH);
		}

		// Null, including when the resource is missing, makes the SAX parser fall back to its
		// default resolution.
		return (resolvedInputStream == null) ? null : new InputSource(resolvedInputStream);
	}
}
