package com.zallador.platform.management.lifecycleoperations.rest;

import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.lifecycle.AdvancedLifecycleOperationsService;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.message.XmlHeader;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * The path has two segments, the component id and the operation keyword; createMethodCaller
 * matches the keyword, so a new operation needs both a constant and a branch there.
 */
@Path("/lifecycle/components/{" + LifecycleOperationsResource.ID + "}/{" + LifecycleOperationsResource.METHOD + "}")
@Produces({ "application/xml", "application/json", "text/csv", "text/tab-separated-values" })
@Component(service = {})
public class LifecycleOperationsResource {

	/**
	 * Keyword for start
	 */
	private static final String START = "start";

	/**
	 * Keyword for stop
	 */
	private static final String STOP = "stop";

	/**
	 * Keyword for restart
	 */
	private static final String RESTART = "restart";

	/**
	 * Keyword for start in debug mode
	 */
	private static final String START_IN_DEBUG_MODE = "startindebugmode";

	/**
	 * Keyword for pause
	 */
	private static final String PAUSE = "pause";

	/**
	 * Keyword for resume
	 */
	private static final String RESUME = "resume";

	/**
	 * Keyword for start in safe mode
	 */
	private static final String START_IN_SAFE_MODE = "startinsafemode";

	/**
	 * Keyword for the runtime component ID
	 */
	static final String ID = "id";

	/**
	 * Keyword for the method which should be called
	 */
	static final String METHOD = "method";

	/**
	 * Lifecycle operations service
	 */
	private static AtomicReference<LifecycleOperationsService> lifecycleOperationsService = new AtomicReference<LifecycleOperationsService>();

	/**
	 * AdvancedLifecycleOperations service
	 */
	private static AtomicReference<AdvancedLifecycleOperationsService> advancedLifecycleOperationsService = new AtomicReference<AdvancedLifecycleOperationsService>();

	/**
	 * Executes the lifecycle method given by methodName on a runtime component.
	 * 
	 * @param runtimeComponentId
	 *            is the runtimeComponentID which should be started, stopped,
	 *            ...
	 * @param methodName
	 *            is the name of the method which should be called.
	 * 
	 * @return response with status OK containing the scheduled jobs
	 *         
	 * @throws PlatformManagerException if the method is unknown or could not be executed
	 */
	@POST
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/lifecycle.xsl\"?>")
	public Object executePostMethod(@PathParam(ID) String runtimeComponentId, @PathParam(METHOD) String methodName)
	    throws PlatformManagerException, IOException {

		// This only schedules the operation. The returned object holds the scheduled job, not the
		// outcome of the operation itself.
		Object m = createMethodCaller(runtimeComponentId, methodName).call();

		// Status is OK as soon as scheduling succeeds, however the job later ends.
		return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, m);
	}

	// Keywords are compared with equals, so matching is exact and case-sensitive: "Start" or a
	// null method counts as unknown. Start, stop, restart and debug mode use the basic service;
	// pause, resume and safe mode use the advanced one. Arguments are always null.
	private MethodCaller createMethodCaller(String runtimeComponentId, String methodName) throws PlatformManagerException {

		if (START.equals(methodName)) {
			return new StartMethodCaller(getLifecycleOperationsService(), runtimeComponentId, null);
		} else if (STOP.equals(methodName)) {
			return new StopMethodCaller(getLifecycleOperationsService(), runtimeComponentId, null);
		} else if (RESTART.equals(methodName)) {
			return new RestartMethodCaller(getLifecycleOperationsService(), runtimeComponentId, null);
		} else if (START_IN_DEBUG_MODE.equals(methodName)) {
			return new StartInDebugModeMethodCaller(getLifecycleOperationsService(), runtimeComponentId, null);
		} else if (PAUSE.equals(methodName)) {
			return new PauseMethodCaller(getAdvancedLifecycleOperationsService(), runtimeComponentId, null);
		} else if (RESUME.equals(methodName)) {
			return new ResumeMethodCaller(getAdvancedLifecycleOperationsService(), runtimeComponentId, null);
		} else if (START_IN_SAFE_MODE.equals(methodName)) {
			return new StartInSafeModeMethodCaller(getAdvancedLifecycleOperationsService(), runtimeComponentId, null);
		} else {
			// An unknown keyword is reported as a resource that was not found, with no message
			// parameters.
			throw new NotFoundResourceException("SPMLCRE0000", /*
			                                                   * no parameter
			                                                   * needed
			                                                   */null, this);
		}

	}

	/**
	 * Binds the {@link LifecycleOperationsService}
	 * 
	 * @param service
	 */
	@Reference
	public void setLifecycleOperationsService(LifecycleOperationsService service) {
		// The reference is static, so a binding made through any instance is seen by every
		// instance serving requests.
		LifecycleOperationsResource.lifecycleOperationsService.set(service);
	}

	/**
	 * Unbinds the {@link LifecycleOperationsService}
	 * 
	 * @param service
	 */
	public void unsetLifecycleOperationsService(LifecycleOperationsService service) {
		// This clears the binding only if the bound service is the one being unbound. A late
		// unbind of a replaced service leaves the newer binding in place.
		LifecycleOperationsResource.lifecycleOperationsService.compareAndSet(service, null);
	}

	// Reads the binding at call time. A caller keeps the service it received even if that service
	// is unbound afterwards.
	private LifecycleOperationsService getLifecycleOperationsService() {
		if (LifecycleOperationsResource.lifecycleOperationsService.get() == null) {
			throw new IllegalStateException("Lifecycle Operations Service is not set!");
		}
		return LifecycleOperationsResource.lifecycleOperationsService.get();
	}

	/**
	 * Binds the {@link AdvancedLifecycleOperationsService}
	 * 
	 * @param service
	 */
	@Reference
	public void setAdvancedLifecycleOperationsService(AdvancedLifecycleOperationsService service) {
		LifecycleOperationsResource.advancedLifecycleOperationsService.set(service);
	}

	/**
	 * Unbinds the {@link AdvancedLifecycleOperationsService}
	 * 
	 * @param service
	 */
	public void unsetAdvancedLifecycleOperationsService(AdvancedLifecycleOperationsService service) {
		LifecycleOperationsResource.advancedLifecycleOperationsService.compareAndSet(service, null);
	}

	private AdvancedLifecycleOperationsService getAdvancedLifecycleOperationsService() {
		if (LifecycleOperationsResource.advancedLifecycleOperationsService.get() == null) {
			throw new IllegalStateException("AdvancedLifecycleOperations Service is not set!");
		}
		return LifecycleOperationsResource.advancedLifecycleOperationsService.get();
	}
}
