package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.remote.core.providers.MediaTypeUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.MessageBodyReader;
import org.osgi.service.component.annotations.Reference;

/** 
 * An implementation of <code>MessageBodyReader</code> which can convert to the Configuration Model.
 */
public abstract class ConfigurationTypeMessageBodyReader implements MessageBodyReader<Object> {

    /**
     * Static: every reader instance and every request share one service. Until it is set,
     * isReadable returns false.
     */
    private static ConfigurationService configurationService;
    
    /**
     * Injected per request by JAX-RS; the setters below allow assigning it by hand.
     */
    @Context
    private UriInfo uriInfo;
    
    @Context
    private Request request;
    
    private List<MediaType> canHandleMediaTypes;
    
    /**
     * Constructor setting handled MediaTypes
     * @param list MediaTypes supported
     */
    public ConfigurationTypeMessageBodyReader(List<MediaType> list) {
        canHandleMediaTypes = list;
    }
    
    /**
     * Check whether the Media Type is one supported by this class and if so return true. 
     * 
     * @param type is the instance to support.
     * @param paramType is the type parameter of the managed object.
     * @param annotations (ignored)
     * @param mediaType which needs to be checked to see if it can be handled
     * @return true if the mediaType is a mediaType supported by this class.
     */
    @SuppressWarnings("unused")
    @Override
    public boolean isReadable(Class<?> type, Type paramType,
                              Annotation[] annotations, MediaType mediaType) {
        // Only entity parameters declared as Object are taken, leaving typed parameters to other
        // readers.
        boolean canHandleType = type.equals(Object.class);
        boolean canHandleConfigurationService = (getConfigurationService()!=null);
        boolean canHandleMediaType = false;
        
        Iterator<MediaType> mediaTypeIterator = canHandleMediaTypes.iterator();
        MediaType handledMediaType;
        
        // Stops at the first supported media type that matches.
        while ((!canHandleMediaType) && (mediaTypeIterator.hasNext())) {
            handledMediaType = mediaTypeIterator.next();
            canHandleMediaType = MediaTypeUtil.isEqual(handledMediaType, mediaType);
        }
        
        return canHandleType && canHandleMediaType && canHandleConfigurationService;
    }
    
    protected ConfigurationModelHelper getConfigurationModelHelper() {
        // A new helper is built on each call from the current uriInfo and request.
        return new ConfigurationModelHelper(getConfigurationService(), this.uriInfo, this.request);
    }
    
    public ConfigurationService getConfigurationService() {
        return configurationService;
    }
    
    @Reference
    public void setConfigurationService(ConfigurationService configurationService) {
        // Writes the static field, so the last value set applies to all instances.
        ConfigurationTypeMessageBodyReader.configurationService = configurationService;
    }
    
    public void setUriInfo(UriInfo uriInfo) {
        this.uriInfo = uriInfo;
    }
    
    public void setRequest(Request request) {
        this.request = request;
    }
}
