package com.zallador.platform.jaxrs;

/**
 * Keys for configuration properties to create a new container
 * instance with CA
 *
 */
public interface JaxrsContainer {

    /**
     * Factory configuration PID to create JaxrsContainerImpl instances.
     * This factory PID is to be used with configuration admin or GenericFeature.
     */
    String JAX_RS_CONTAINER_PID = "com.zallador.jersey.container.pid";

    /**
     * An Optional string to select the application whose whiteboard components
     * this container represents. Its value must reference an Application service
     * in the service registry. It is an LDAP filter with the built-in
     * <code>service.id</code> property.
     */
    String JAX_RS_CONTAINER_APP = "application";

    /**
     * This property is a special case of JAX_RS_CONTAINER_APP.
     * It references the application by ID.
     */
    String JAX_RS_CONTAINER_APP_ID = "application.id";

    /**
     * This is an internal property
     */
    String JAX_RS_CONTAINER_APP_TARGET = "application.target";

    /**
     * An Optional string to select the frontend to which the new container
     * will be attached. Its value must reference a JaxrsFrontend service in
     * the service registry. It is an LDAP filter with the built-in
     * <code>service.id</code> property.
     */
    String JAX_RS_CONTAINER_FRONTEND = "frontend";

    /**
     * This property is a specila case of JAX_RS_CONTAINER_FRONTEND.
     * It references the frontend by ID.
     */
    String JAX_RS_CONTAINER_FRONTEND_ID = "frontend.id";

    /**
     * This is an internal property
     */
    String JAX_RS_CONTAINER_FRONTEND_TARGET = "frontend.target";
}
