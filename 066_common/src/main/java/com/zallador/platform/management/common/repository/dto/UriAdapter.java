/*
 * JAXB adapter that turns XML strings into URI values and back, passing null through unchanged
 * both ways.
 */
package com.zallador.platform.management.common.repository.dto;

import java.net.URI;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class UriAdapter extends XmlAdapter<String, URI>
{

	@Override
	public URI unmarshal(String string) throws Exception
	{

		if (null != string) {
			// Spaces are escaped first, so "my dir" parses as "my%20dir".
			return new URI(string.replace(" ", "%20"));
		}

		return null;
	}

	@Override
	public String marshal(URI uri) throws Exception
	{

		if (null != uri) {
			return uri.toString();
		}

		return null;
	}

}
