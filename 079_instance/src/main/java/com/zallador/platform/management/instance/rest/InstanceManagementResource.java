/*
 * Serves instance management over REST under /instances: create, update, delete, reading an
 * instance's properties and listing supported products. Create and update accept XML, form-encoded
 * or properties/plain-text bodies, and each body is turned into Properties before it reaches one
 * shared helper per operation. Every request goes through a single static service reference shared
 * by all resource objects. Products are converted with ProductDTOFactory, and instance properties
 * are encrypted with a secret taken from a request header before they are returned.
 */
package com.zallador.platform.management.instance.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.dto.ProductDTO;
import com.zallador.platform.management.common.inventory.dto.ProductDTOFactory;
import com.zallador.platform.management.common.inventory.dto.ProductsListDTO;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.util.CryptoException;
import com.zallador.platform.management.util.EncryptionTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

/**
 * REST front end for instance management. Each endpoint delegates to the bound
 * InstanceManagementService and wraps returned jobs as SimpleJob.
 */
// The DS instance only fills the static service reference; Jersey creates the instances that serve requests.
// It takes the advanced service, which reapplies fixes when the create properties name a `fixRepository`.
@Component(service = {}, immediate = true)
@Path("/instances")
public class InstanceManagementResource {

    // Name of the request header whose value is used as the secret for encrypting the returned
    // properties.
    public static final String PROPERTY_SHARED_SECRET = "sharedsecret";

    private static final Logger logger = LoggerFactory
            .getSlf4jLogger(InstanceManagementResource.class);

    // Request threads and bind/unbind callbacks can read and write this reference at the same time
    // without locking. It holds null until a service is bound and again after its unbind.
    private static AtomicReference<InstanceManagementService> instanceManagement = new AtomicReference<InstanceManagementService>();

    // The three POST methods share one path and differ only in the media type they accept, so
    // JAX-RS chooses among them by the request's Content-Type. All three end in createInstance.
    @POST
    @Path("{productId}")
    @Consumes({ "application/xml" })
    @Produces({ "text/tab-separated-values", "text/csv",
            "application/xml", "application/json" })
    public SimpleJob createXml(@PathParam("productId") String productId, Properties properties)
            throws PlatformManagerException {
        return createInstance(productId, properties);
    }

    @POST
    @Path("{productId}")
    @Consumes({ "application/x-www-form-urlencoded" })
    @Produces({ "text/tab-separated-values", "text/csv",
            "application/xml", "application/json" })
    public SimpleJob createProps(@PathParam("productId") String productId, MultivaluedMap<String, String> parameters)
            throws PlatformManagerException {
        // Form fields become properties, so a form field named fixRepository selects the
        // fix-applying path of the bound service.
        Properties properties = toProperties(parameters);
        return createInstance(productId, properties);
    }

    @POST
    @Path("{productId}")
    @Consumes({ "application/properties", "text/plain" })
    @Produces({ "text/tab-separated-values", "text/csv",
            "application/xml", "application/json" })
    public SimpleJob createText(@PathParam("productId") String productId, Properties properties)
            throws PlatformManagerException {
        return createInstance(productId, properties);
    }

    // Same media-type split as creation, but keyed by runtime component id instead of product id.
    @PUT
    @Path("{runtimeComponentId}")
    @Consumes({ "application/xml" })
    @Produces({ "text/tab-separated-values", "text/csv",
            "application/xml", "application/json" })
    public SimpleJob updateXml(@PathParam("runtimeComponentId") String runtimeComponentId,
            Properties properties) throws PlatformManagerException {
        return updateInstance(runtimeComponentId, properties);
    }

    @PUT
    @Path("{runtimeComponentId}")
    @Consumes({ "application/x-www-form-urlencoded" })
    @Produces({ "text/tab-separated-values", "text/csv",
            "application/xml", "application/json" })
    public SimpleJob updateProps(@PathParam("runtimeComponentId") String runtimeComponentId,
            MultivaluedMap<String, String> parameters) throws PlatformManagerException {
        Properties properties = toProperties(parameters);
        return updateInstance(runtimeComponentId, properties);
    }

    @PUT
    @Path("{runtimeComponentId}")
    @Consumes({ "application/properties", "text/plain" })
    @Produces({ "text/tab-separated-values", "text/csv",
            "application/xml", "application/json" })
    public SimpleJob updateText(@PathParam("runtimeComponentId") String runtimeComponentId,
            Properties properties) throws PlatformManagerException {
        return updateInstance(runtimeComponentId, properties);
    }

    // Delete takes no request body, so a single method serves every DELETE request.
    @DELETE
    @Path("{runtimeComponentId}")
    @Produces({ "text/tab-separated-values", "text/csv",
            "application/xml", "application/json" })
    public SimpleJob delete(@PathParam("runtimeComponentId") String runtimeComponentId)
            throws PlatformManagerException {
        Job<?> job = instanceManagement.get().deleteInstance(runtimeComponentId);
        return SimpleJob.create(job);
    }

    @GET
    @Path("{runtimeComponentId}")
    @Produces({ "text/plain", "text/tab-separated-values",
            "text/csv", "application/xml", "application/json" })
    public Properties properties(@PathParam("runtimeComponentId") String runtimeComponentId,
            @Context HttpHeaders headers) throws PlatformManagerException {
        // The service returns the properties unencrypted; only the result of
        // EncryptionTools.encrypt is sent back to the client.
        Properties instanceProperties = instanceManagement.get().getInstanceProperties(
                runtimeComponentId);

        // The properties might contain passwords, so they are encrypted
        // with the shared secret passed in the request header.

        Properties encrypted;
        try {
            // The secret is whatever the sharedsecret header held. It is null when the header is
            // absent or could not be read. A CryptoException is rethrown as a
            // PlatformManagerException.
            encrypted = EncryptionTools.encrypt(instanceProperties, getSharedSecret(headers));
        } catch (CryptoException exc) {
            throw new PlatformManagerException(exc);
        }

        return encrypted;
    }

    @GET
    @Path("supportedproducts")
    @Produces({ "text/tab-separated-values", "text/csv",
            "application/xml", "application/json" })
    public ProductsListDTO supportedProducts() throws PlatformManagerException {
        Collection<Product> supportedProducts = instanceManagement.get().getSupportedProducts();
        ProductsListDTO productsListDto = new ProductsListDTO();
        // The list is presized to the product count and filled in the collection's iteration
        // order. An empty collection yields an empty, non-null list.
        productsListDto.setProducts(new ArrayList<ProductDTO>(supportedProducts.size()));
        for (Product product : supportedProducts) {
            ProductDTO productDto = ProductDTOFactory.createProduct(product);
            productsListDto.getProducts().add(productDto);
        }
        return productsListDto;
    }

    // Returns null instead of failing when headers are missing or the lookup throws; such a
    // failure is only logged.
    private String getSharedSecret(HttpHeaders httpHeaders) {
        String headerSharedSecret = null;
        if (httpHeaders != null) {
            try {
                headerSharedSecret = httpHeaders.getHeaderString(PROPERTY_SHARED_SECRET);
            } catch (Exception exc) {
                logger.error("Retrieving shared secret failed.", exc);
            }
        }
        return headerSharedSecret;
    }

    // Keeps only the first value of each form field and skips entries whose key, value list or
    // first value is null. Example: a=1&a=2&b=3 gives {a=1, b=3}.
    private Properties toProperties(MultivaluedMap<String, String> parameters) {
        Properties properties = new Properties();
        for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
            String key = parameter.getKey();
            List<String> value = parameter.getValue();
            if (null != key && null != value && null != value.get(0)) {
                properties.setProperty(key, value.get(0));
            }
        }
        return properties;
    }

    private SimpleJob createInstance(String productId, Properties properties)
            throws PlatformManagerException {
        // Shared by all three create variants, so a change here applies to XML, form and text
        // bodies alike.
        Job<?> job = instanceManagement.get().createInstance(productId, properties);
        return SimpleJob.create(job);
    }

    private SimpleJob updateInstance(String runtimeComponentId, Properties properties)
            throws PlatformManagerException {
        // Shared by all three update variants in the same way as createInstance.
        Job<?> job = instanceManagement.get().updateInstance(runtimeComponentId, properties);
        return SimpleJob.create(job);
    }

    /**
     * Sets the service reference.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInstanceManagementService",
            target = "(component.name=com.zallador.platform.management.instance.impl.advanced.AdvancedInstanceManagementServiceImpl)")
    public void setInstanceManagementService(InstanceManagementService service) {
        // The reference's target filter accepts only the service whose component name is the
        // advanced implementation, so other InstanceManagementService registrations are never
        // bound here.
        instanceManagement.set(service);
    }

    /**
     * Clears the service reference if it is the given service.
     */
    public void unsetInstanceManagementService(InstanceManagementService service) {
        // Clears only if the departing service is still the stored one, so an unbind that arrives
        // after a newer bind keeps the newer service.
        instanceManagement.compareAndSet(service, null);
    }
}
