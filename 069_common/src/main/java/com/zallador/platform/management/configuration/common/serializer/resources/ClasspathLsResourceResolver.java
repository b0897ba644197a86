/*
 * Lets a schema parser load included or imported schemas from the classpath root. resolveResource
 * keeps only the last path segment of the system id, opens that name as a root-level resource and
 * wraps the stream in a minimal LSInput. Returning null in any case lets the parser fall back to
 * its own resolution.
 */
package com.zallador.platform.management.configuration.common.serializer.resources;

import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Resolves the schemas that a schema includes or imports from the classpath root of this bundle,
 * where the XSDs sit next to ClassPathEntityResolver's: a system id "a/b/Common.xsd" is served from
 * "/Common.xsd". A name not found there is left to the parser (null).
 */
public class ClasspathLsResourceResolver implements LSResourceResolver
{
	public LSInput resolveResource(final String type, final String namespaceURI, final String publicId, final String systemId,
			final String baseURI)
	{
		// Without a system id there is no name to look up, so resolution is left to the parser.
		if(systemId == null)
		{
			return null;
		}
		// lastIndexOf returns -1 when there is no slash, so "Common.xsd" stays whole.
		// "a/b/Common.xsd" has its last slash at index 3 and becomes "Common.xsd", which means the
		// directory part never matters.
		final String name = systemId.substring(systemId.lastIndexOf('/') + 1);
		// The leading slash makes the lookup absolute, so the package of this class plays no part
		// in where the file is found.
		final InputStream stream = ClasspathLsResourceResolver.class.getResourceAsStream("/" + name);
		// The stream is handed over unread inside the input, and the parser that consumes the
		// input reads it.
		return (stream == null) ? null : new ClasspathLsInput(publicId, systemId, baseURI, stream);
	}

	/**
	 * Carries only the three ids and a byte stream. Character stream, string data and encoding all
	 * return null, so the parser reads bytes and works out the encoding from them.
	 */
	private static final class ClasspathLsInput implements LSInput
	{
		private String publicId;
		private String systemId;
		private String baseURI;
		private InputStream byteStream;

		ClasspathLsInput(final String publicId, final String systemId, final String baseURI, final InputStream byteStream)
		{
			this.publicId = publicId;
			this.systemId = systemId;
			this.baseURI = baseURI;
			this.byteStream = byteStream;
		}

		public Reader getCharacterStream() { return null; }
		/**
		 * Setters for the unsupported inputs discard their argument, so the getters above keep
		 * returning null or false.
		 */
		public void setCharacterStream(final Reader characterStream) { }
		public InputStream getByteStream() { return byteStream; }
		public void setByteStream(final InputStream byteStream) { this.byteStream = byteStream; }
		public String getStringData() { return null; }
		public void setStringData(final String stringData) { }
		public String getSystemId() { return systemId; }
		public void setSystemId(final String systemId) { this.systemId = systemId; }
		public String getPublicId() { return publicId; }
		public void setPublicId(final String publicId) { this.publicId = publicId; }
		public String getBaseURI() { return baseURI; }
		public void setBaseURI(final String baseURI) { this.baseURI = baseURI; }
		public String getEncoding() { return null; }
		public void setEncoding(final String encoding) { }
		public boolean getCertifiedText() { return false; }
		public void setCertifiedText(final boolean certifiedText) { }
	}
}
