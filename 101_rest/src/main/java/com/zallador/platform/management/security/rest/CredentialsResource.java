/*
 * Serves REST endpoints that read, store and delete user credentials by delegating each call to a
 * CredentialsService kept in a static AtomicReference. Every request turns its query parameters
 * into a key array ordered user name, runtime component id, port alias, with "*" for any parameter
 * left out. Reads blank the password before replying. The OSGi bind and unbind methods keep the
 * shared reference current for all request instances.
 */
package com.zallador.platform.management.security.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.CredentialsService;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * REST service resource bean that expose methods to create and query credentials
 * 
 */
// The DS instance only fills the static service reference; Jersey creates the instances that serve requests.
@Component(service = {}, immediate = true)
@Path("/security/credentials")
public class CredentialsResource
{
   // Static so that every Jersey-created instance sees the service bound on the DS instance; it
   // stays null until a service is bound.
   private static AtomicReference<CredentialsService> credentialsService = new AtomicReference<CredentialsService>();

   private static final String EMPTY_STRING = "";

   @GET
   @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
   public Object getCredentials(@DefaultValue("*")@QueryParam("runtimeComponentId")String runtimeComponentId, @DefaultValue("*")@QueryParam("userName")String userName, @DefaultValue("*")@QueryParam("portAlias")String portAlias) throws PlatformManagerException {
      // The key order differs from the method's parameter order: userName comes first, so a call
      // with only portAlias set yields {"*", "*", portAlias}.
      UserCredentials creds = credentialsService.get().getCredentials(new String[] { userName, runtimeComponentId, portAlias });
      // Blanks the password on the object that is returned, so the reply never carries the stored
      // secret.
      creds.setPassword(EMPTY_STRING);
      return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, creds);
   }

   @POST
   @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
   @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
   public Object setCredentials(@DefaultValue("*")@QueryParam("runtimeComponentId")String runtimeComponentId, @DefaultValue("*")@QueryParam("userName")String userName, @DefaultValue("*")@QueryParam("portAlias")String portAlias, UserCredentials systemCredentials) throws PlatformManagerException {
      // Stores the request body under the same three-part key the GET uses; the reply echoes that
      // body as received.
      credentialsService.get().setCredentials(systemCredentials, new String[] { userName, runtimeComponentId, portAlias });
      return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, systemCredentials);
   }

   @DELETE
   @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
   public Object deleteCredentials(@DefaultValue("*")@QueryParam("runtimeComponentId")String runtimeComponentId, @DefaultValue("*")@QueryParam("userName")String userName, @DefaultValue("*")@QueryParam("portAlias")String portAlias) throws PlatformManagerException {
      // Deletes under the key built the same way as in the read and store methods.
      credentialsService.get().deleteCredentials(new String[] { userName, runtimeComponentId, portAlias });
      return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, "Deleted");
   }

   // Dynamic policy lets the service be replaced while the component stays active, with rebinding
   // done through these two methods.
   @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetCredentialsService")
   public void setCredentialsService(CredentialsService service)
   {
      credentialsService.set(service);
   }

   public void unsetCredentialsService(CredentialsService service)
   {
      // Clears the reference only if the departing service is the one held, so an unbind arriving
      // after a newer bind leaves the replacement in place.
      credentialsService.compareAndSet(service, null);
   }
}
