/*
 * Serves administration UI bindings under /uibinding/administration. The inherited /data endpoint
 * runs this class's validate on the query before loading a binding. /instances lists matching
 * instances as DTOs with links back to /data. The static block fills three collections once: which
 * query keys are required, which count as one-of alternatives, and which instance properties are
 * shown. After that, getValidProperties and validate only read them.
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

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

// One instance made by DS only to fill the UiBindingService that every UI binding resource shares (a static field).
@Component(service = {}, immediate = true, reference = @Reference(name = "uiBindingService", service = UiBindingService.class,
    policy = ReferencePolicy.DYNAMIC, bind = "setUiBindingService", unbind = "unsetUiBindingService"))
@Path("/uibinding/administration")
public class AdministrationUiBindingResource extends BasicUiBindingResource {

  // Instance property keys kept by the base class's getDisplayProperties. After the static block
  // it holds debugMode, namespaceDisplay, namespace, uiBindingType, productId and
  // runtimeComponentId.
  private static Collection<String> validProperties = new ArrayList<String>();
  // Every key here must be present in a /data query.
  private static Collection<String> rquiredProperties = new ArrayList<String>();
  // Keys of which at least one must be present, unlike rquiredProperties, where all are needed.
  private static Collection<String> singleRquiredProperties = new ArrayList<String>();

  static {
    rquiredProperties.add("namespace");
    singleRquiredProperties.add("productId");
    singleRquiredProperties.add("runtimeComponentId");
    validProperties.add("debugMode");
    validProperties.add("namespaceDisplay");
    // add all required first
    validProperties.addAll(rquiredProperties);
    validProperties.add("uiBindingType");
    // add single required optional ones
    validProperties.addAll(singleRquiredProperties);
  }

  public AdministrationUiBindingResource() {
    super(UiBindingType.ADMINISTRATION);
  }

  @Override
  protected Collection<String> getValidProperties() {
    return validProperties;
  }

  @Override
  protected void validate(Map<String, String> properties) throws PlatformManagerException {

    Set<String> keys = properties.keySet();
    boolean containsSingleRequired = false;
    // Stops at the first alternative key found, since one is enough.
    for (String prop : singleRquiredProperties) {
      if (keys.contains(prop)) {
        containsSingleRequired = true;
        break;
      }
    }
    
    // Passes only with namespace plus at least one alternative. ?namespace=n&runtimeComponentId=r
    // passes. ?productId=p fails for lack of namespace, and ?namespace=n alone fails for lack of
    // an alternative.
    boolean allPresent = containsSingleRequired && keys.containsAll(rquiredProperties);
    if (!allPresent) {
      // Both key lists go into the message arguments, so the error can name the all-required keys
      // and the one-of keys.
      throw new PlatformManagerException("SPMSURE0000", new Object[] {
          rquiredProperties.toString(), singleRquiredProperties.toString()},
          AdministrationUiBindingResource.class);
    }

  }

  @GET
  @Path("/instances")
  @Produces({
      "application/xml", "application/json"
  })
  public Response getInstances(@Context UriInfo uriInfo) throws MalformedURLException {

    // The query becomes the filter map for getInstances as it stands, with only uiBindingType
    // added by the base class.
    Map<String, String> properties = getUiBindingProperties(uriInfo);

    Collection<UiBindingInstance> uiBindingInstances =
        getUiBindingService().get().getInstances(properties);

    // Instance properties are trimmed to validProperties, and each gets a /data link during
    // conversion.
    return RemoteTools.setStatusAndBuildResponse(Response.Status.OK,
        toUiBindingInstanceListDto(uiBindingInstances, uriInfo));

  }
}
