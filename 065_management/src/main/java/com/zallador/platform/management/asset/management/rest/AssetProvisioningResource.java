package com.zallador.platform.management.asset.management.rest;

import com.zallador.platform.management.asset.AssetManagementService;
import com.zallador.platform.management.asset.management.strategy.AssetInstallStrategyImpl;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.MultiPart;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * {@link AssetProvisioningResource} is a class which is responsible for
 * handling needed responses for asset provisioning.
 *
 */
// Fills the static service reference.
@Component(service = {})
@Path("/provisioning/assets")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values" })
public class AssetProvisioningResource {
    // Must match the {runtimeComponentId} placeholder used in both @Path templates below.
    private static final String RUNTIME_COMPONENT_ID = "runtimeComponentId";

    private static final String INSTALL = "install";
    private static final String UNINSTALL = "uninstall";
    private static final String MULTIPART_HEADER = "multipart/mixed";
    private static final String ASSETS = "assets";
    // Separator for the assets query parameter, as in "a,b,c".
    private static final String QUERY_PARAM_COLLECTION_SPLITERATOR = ",";

    // Static, so a service bound through any instance is visible to all instances. Until one is
    // bound, get() returns null.
    private static AtomicReference<AssetManagementService> assetManagementService = new AtomicReference<>();

    /**
     * The Jersey method to handle POST request with multipart. By given
     * runtimeComponentId it installs multipart taking into account the
     * dependencies between.
     * 
     * @param runtimeComponentId
     *            The runtimeComponentId to install the assets to.
     * @param multiPart
     *            The assets to be installed. Should be provided as list of
     *            multiparts.
     * @return The job representation:
     *         {@link SimpleJob}
     * @throws PlatformManagerException
     *             if an error occurred while installing the assets.
     */
    @POST
    @Path("/{runtimeComponentId}/" + INSTALL)
    @Consumes(MULTIPART_HEADER)
    public SimpleJob install(@PathParam(RUNTIME_COMPONENT_ID) String runtimeComponentId, MultiPart multiPart)
            throws PlatformManagerException {
        // execute() calls waitForResult on the job and deletes the temp files before returning.
        // The request is held until then, and the SimpleJob is built from the finished job.
        return SimpleJob.create(new AssetInstallStrategyImpl(assetManagementService.get(), multiPart, runtimeComponentId).execute());
    }

    /**
     * The Jersey method to handle POST requests which uninstalls the given
     * asset(s).
     * 
     * @param runtimeComponentId
     *            The runtimeComponentId to uninstall the assets from.
     * @param assets
     *            - query parameter specifying assets to be uninstalled -
     *            separated by the collection spliterator.
     * @return The job representation: {@link SimpleJob}
     * @throws PlatformManagerException
     *             if an error occurred while uninstalling the assets.
     */
    @POST
    @Path("/{runtimeComponentId}/" + UNINSTALL)
    public SimpleJob uninstall(@PathParam(RUNTIME_COMPONENT_ID) String runtimeComponentId,
            @QueryParam(ASSETS) String assets) throws PlatformManagerException {
        // The asset names come from the comma-separated query parameter and keep the order given
        // there.
        return SimpleJob.create(assetManagementService.get().uninstall(runtimeComponentId, parseAssetsAsCollection(assets)));
    }

    // The assets parameter must be present; a missing one is rejected as a bad request. Empty names
    // between commas are kept and trailing ones are dropped: "a,,b," gives ["a", "", "b"].
    private List<String> parseAssetsAsCollection(String assets) {
        if (assets == null) {
            throw new BadRequestException("Missing query parameter: " + ASSETS);
        }
        return Stream.of(assets.split(QUERY_PARAM_COLLECTION_SPLITERATOR)).collect(Collectors.toList());
    }

    /**
     * Method to set {@link #assetManagementService}.
     *
     * @param assetManagementSrvc
     *            - the {@link #assetManagementService} referencing to service
     *            to which the method is bind
     */
    @Reference(unbind = "unsetAssetManagementService")
    public void setAssetManagementService(AssetManagementService assetManagementSrvc) {
        assetManagementService.set(assetManagementSrvc);
    }

    /**
     * Method to unset {@link #assetManagementService}.
     *
     * @param assetManagementSrvc
     *            - the {@link #assetManagementService} referencing to service
     *            to which the method is bind
     */
    public void unsetAssetManagementService(AssetManagementService assetManagementSrvc) {
        // compareAndSet clears only if this service is still bound, so a newer binding is not
        // lost.
        assetManagementService.compareAndSet(assetManagementSrvc, null);
    }
}
