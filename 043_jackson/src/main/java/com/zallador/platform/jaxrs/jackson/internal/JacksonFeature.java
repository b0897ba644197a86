package com.zallador.platform.jaxrs.jackson.internal;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.zallador.platform.jaxrs.jackson.JsonExtensionConstants;

import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;

import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple JaxRs {@link Feature} implementation that registers a Jackson JSON provider to support the JSON media type.
 */
@Component(service = Feature.class, property = { "osgi.jaxrs.extension=true", //
	"osgi.jaxrs.name=" + JsonExtensionConstants.JSON_EXTENSION_NAME, //
	"osgi.jaxrs.media.type=application/json", //
	"osgi.jaxrs.application.select=(osgi.jaxrs.name=*)" //
}, immediate = true)
public class JacksonFeature implements Feature
{
    private static final Logger LOG = LoggerFactory.getLogger(JacksonFeature.class);

    /**
     * Registers {@link JacksonJsonProvider} as message body reader and writer, unless it is already registered.
     */
    @Override
    public boolean configure(FeatureContext context)
    {
	// The provider may already be registered by the application or another feature; returning
	// false then reports this feature as not enabled.
	if (context.getConfiguration().isRegistered(JacksonJsonProvider.class))
	{
	    LOG.debug("Configure: already registered {}", JacksonJsonProvider.class);
	    return false;
	}
	LOG.debug("Configure: registering {}", JacksonJsonProvider.class);
	// Registered as a class for the reader and writer contracts only, so the runtime creates the
	// provider instance itself.
	context.register(JacksonJsonProvider.class, new Class[] { MessageBodyReader.class, MessageBodyWriter.class });
	return true;
    }
}
