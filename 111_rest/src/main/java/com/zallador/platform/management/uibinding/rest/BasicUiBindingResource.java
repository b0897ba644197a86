/*
 * Shared base for UI binding REST resources. Each subclass supplies a UiBindingType, the property
 * keys to show and a validate rule. This class turns query parameters into a single-value property
 * map, loads a binding for /data, and converts instances to DTOs whose links point back at /data.
 * All subclasses read one static service reference, which the DS bind and unbind methods fill and
 * clear.
 */
package com.zallador.platform.management.uibinding.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.uibinding.UiBindingInstance;
import com.zallador.platform.management.common.uibinding.UiBindingService;
import com.zallador.platform.management.common.uibinding.UiBindingType;
import com.zallador.platform.management.common.uibinding.dto.UiBindingInstanceDTO;
import com.zallador.platform.management.common.uibinding.dto.UiBindingInstanceListDTO;
import com.zallador.platform.management.common.util.AtomLink;
import com.zallador.platform.management.remote.core.tools.MultivaluedMapTools;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

public abstract class BasicUiBindingResource {

  /**
   * Static, so every subclass instance reads the one reference set through setUiBindingService,
   * whichever instance was bound. AtomicReference lets bind, unbind and request threads swap and
   * read it without locking.
   */
  private static AtomicReference<UiBindingService> uiBindingService =
      new AtomicReference<UiBindingService>();
  /**
   * Fixed per subclass. It is sent to the service as uiBindingType and becomes the path segment of
   * data links.
   */
  private UiBindingType type;

  protected BasicUiBindingResource(UiBindingType type) {
    this.type = type;
  }

  protected AtomicReference<UiBindingService> getUiBindingService() {
    return uiBindingService;
  }

  @GET
  @Path("/data")
  @Produces({
      "application/xml", "application/json"
  })
  public Response getUiBinding(@Context UriInfo uriInfo) throws PlatformManagerException,
      IOException {

    Map<String, String> properties = getUiBindingProperties(uriInfo);
    // Validation runs after uiBindingType is added, so subclass rules see the full map. A failure
    // throws before the service is called.
    validate(properties);

    // The loaded object is returned as the response body unchanged.
    Object uiBinding = uiBindingService.get().loadUiBinding(properties);
    return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, uiBinding);

  }

  protected abstract Collection<String> getValidProperties();

  protected abstract void validate(Map<String, String> properties) throws PlatformManagerException;

  protected Map<String, String> getUiBindingProperties(UriInfo uriInfo) {
    MultivaluedMap<String, String> queryParams = uriInfo.getQueryParameters();
    Map<String, String> properties = MultivaluedMapTools.toSingleValueMap(queryParams);
    // Put in last, so it replaces any uiBindingType given in the query. The service always
    // receives this resource's own type.
    properties.put("uiBindingType", type.toString());
    return properties;
  }

  protected UiBindingInstanceListDTO toUiBindingInstanceListDto(
      Collection<UiBindingInstance> uiBindingInstances, UriInfo uriInfo)
          throws MalformedURLException {
    Collection<UiBindingInstanceDTO> dtoInstances = new ArrayList<UiBindingInstanceDTO>();
    for (UiBindingInstance instance : uiBindingInstances) {
      UiBindingInstanceDTO instanceDto = new UiBindingInstanceDTO();
      // The same trimmed properties feed both the DTO and its link, so the link carries only keys
      // the subclass allows.
      Map<String, String> properties = getDisplayProperties(instance.getProperties());
      instanceDto.setProperties(properties);
      String url = getDataUrl(properties, uriInfo);
      instanceDto.setAtomLink(new AtomLink("uiBinding", url));
      dtoInstances.add(instanceDto);
    }
    UiBindingInstanceListDTO listDto = new UiBindingInstanceListDTO();
    listDto.setUiBindingInstances(dtoInstances);
    return listDto;

  }

  private String getDataUrl(Map<String, String> properties, UriInfo uriInfo)
      throws MalformedURLException {
    // Starts from the application base URI, so links stay correct wherever the REST root is
    // mounted.
    UriBuilder uriBuilder =
        uriInfo.getBaseUriBuilder().path("uibinding/{type}").path("data");
    // uiBindingType is dropped because the path segment already names the type.
    properties.entrySet().stream().filter(e -> !"uiBindingType".equals(e.getKey()))
        .forEach(e -> uriBuilder.queryParam(e.getKey(), e.getValue()));
    // The {type} template takes the lower-cased type text. A type whose string form is
    // INSTANCE_MANAGEMENT gives .../uibinding/instance_management/data, matching that subclass's
    // @Path.
    URI build = uriBuilder.build(type.toString().toLowerCase());
    return build.toURL().toString();
  }

  private Map<String, String> getDisplayProperties(Map<String, String> instanceProperties) {
    Collection<String> validProperties = getValidProperties();
    // Keeps only entries whose key is in the subclass's valid list. Keys are unique in the source
    // map, so toMap meets no duplicates.
    return instanceProperties.entrySet().stream()
        .filter(e -> validProperties.contains(e.getKey()))
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  }

  public void setUiBindingService(UiBindingService service) {
    uiBindingService.set(service);
  }

  public void unsetUiBindingService(UiBindingService service) {
    // compareAndSet clears the reference only if the departing service is still the current one.
    // With the dynamic policy, a replacement bound before the old service is unbound stays in
    // place.
    uiBindingService.compareAndSet(service, null);
  }
}
