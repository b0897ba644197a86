/*
 * Serves instance-management UI bindings under /uibinding/instance_management. /data requires a
 * productId key. /instances lists instances after filling in missing display flags with defaults.
 * The defaulting runs before the base class trims properties and builds data links. Every
 * defaulted key is listed in validProperties, so the defaults survive that trimming.
 */
package com.zallador.platform.management.uibinding.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.uibinding.UiBindingInstance;
import com.zallador.platform.management.common.uibinding.UiBindingService;
import com.zallador.platform.management.common.uibinding.UiBindingType;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * UI binding for instance management. This is used to add extra properties to
 * instances
 *
 */
@Path("/uibinding/instance_management")
public class InstancesUiBindingResource extends BasicUiBindingResource {

  /**
   * Every key here must appear in the /data query. Only productId is listed.
   */
  private static Collection<String> rquiredProperties = new ArrayList<String>();
  private static final String INSTANCE_TYPE = "instanceType";
  private static final String INSTANCE_DISPLAYNAME = "displayName";
  /**
   * Used when an instance carries no instanceType of its own.
   */
  private static final String INSTANCE_TYPE_DEFAULT = "Default";
  private static final String DISABLE_CREATE = "disableCreate";
  private static final String DISABLE_UPDATE = "disableUpdate";
  private static final String DISABLE_DELETE = "disableDelete";

  /**
   * Keys shown per instance. Any other property the service returns is dropped from the DTO and
   * from its data link.
   */
  private static Collection<String> validProperties = new ArrayList<String>();

  static {
    rquiredProperties.add("productId");
    validProperties.add("debugMode");
    validProperties.add("productId");
    validProperties.add("uiBindingType");
    validProperties.add(INSTANCE_TYPE);
    validProperties.add(INSTANCE_DISPLAYNAME);
    validProperties.add(DISABLE_CREATE);
    validProperties.add(DISABLE_UPDATE);
    validProperties.add(DISABLE_DELETE);
  }

  public InstancesUiBindingResource() {
    super(UiBindingType.INSTANCE_MANAGEMENT);
  }

  @Override
  protected Collection<String> getValidProperties() {
    return validProperties;
  }

  @Override
  protected void validate(Map<String, String> properties) throws PlatformManagerException {

    Set<String> keys = properties.keySet();
    // Only key presence is checked, not values.
    boolean allPresent = keys.containsAll(rquiredProperties);
    if (!allPresent) {
      // The message argument lists the required keys so the caller sees what was missing.
      throw new PlatformManagerException("SPMSURW0001", new Object[] {
          rquiredProperties.toString()},
          InstancesUiBindingResource.class);
    }
  }

  @GET
  @Path("/instances")
  @Produces({
      "application/xml", "application/json"
  })
  public Response getInstances(@Context UriInfo uriInfo) throws MalformedURLException {

    Map<String, String> properties = getUiBindingProperties(uriInfo);

    // The filter map includes uiBindingType=INSTANCE_MANAGEMENT, added by getUiBindingProperties.
    Collection<UiBindingInstance> uiBindingInstances =
        getUiBindingService().get().getInstances(properties);
    
    // Fills only absent keys, leaving values the service supplied. For example, {productId=p,
    // disableUpdate=true} becomes {productId=p, disableUpdate=true, instanceType=Default,
    // disableCreate=false, disableDelete=false}.
    for(UiBindingInstance uiBindingInstance: uiBindingInstances){
      Map<String, String> instanceProperties = uiBindingInstance.getProperties();
      if(!instanceProperties.containsKey(INSTANCE_TYPE)){
        instanceProperties.put(INSTANCE_TYPE, INSTANCE_TYPE_DEFAULT);
      }
      if(!instanceProperties.containsKey(DISABLE_CREATE)){
        // Boolean.FALSE.toString() yields "false", the same text form a client would read for a
        // supplied flag.
        instanceProperties.put(DISABLE_CREATE, Boolean.FALSE.toString());
      }
      if(!instanceProperties.containsKey(DISABLE_UPDATE)){
        instanceProperties.put(DISABLE_UPDATE, Boolean.FALSE.toString());
      }
      if(!instanceProperties.containsKey(DISABLE_DELETE)){
        instanceProperties.put(DISABLE_DELETE, Boolean.FALSE.toString());
      }
    }

    // Conversion happens after defaulting, so the defaults appear both in the DTO properties and
    // in each data link's query.
    return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, 
        toUiBindingInstanceListDto(uiBindingInstances, uriInfo));

  }

}
