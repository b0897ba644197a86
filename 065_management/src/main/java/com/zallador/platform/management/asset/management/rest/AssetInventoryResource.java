package com.zallador.platform.management.asset.management.rest;

import com.zallador.platform.management.asset.AssetManagementService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.dto.CompositeAssetDTO;
import com.zallador.platform.management.common.inventory.dto.CompositeAssetListDTO;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.remote.core.tools.RemoteTools;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * {@link AssetInventoryResource} is a class which is responsible for handling
 * needed responses for installed assets.
 *
 */
// Fills the static service references.
@Component(service = {})
@Path("/inventory/assets")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values" })
public class AssetInventoryResource {
    // Must match the {runtimeComponentId} placeholder in the @Path template of getInstalledAssets.
    private static final String RUNTIME_COMPONENT_ID = "runtimeComponentId";
    // Static, so a service bound through the setters on any instance is seen by every instance of
    // this resource. Until one is bound, get() returns null.
    private static AtomicReference<AssetManagementService> assetManagementService = new AtomicReference<>();
    private static AtomicReference<InventoryExService> inventoryService = new AtomicReference<>();

    /**
     * The Jersey method to handle GET request, which provides installed asset
     * info for provided runtimeComponentId.
     * 
     * @param runtimeComponentId
     *            The runtimeComponentId to retrieve inventory for.
     * @return The HTTP response with code
     *         {@link javax.ws.rs.core.Response.Status#OK} and the list of
     *         installed assets as {@link CompositeAssetDTO}.
     *
     * @throws PlatformManagerException
     *             if an error occurred while retrieving the assets.
     * @throws IOException
     *             if the assets cannot be read.
     */
    @GET
    @Path("/{runtimeComponentId}")
    public Response getInstalledAssets(@PathParam(RUNTIME_COMPONENT_ID) String runtimeComponentId)
            throws PlatformManagerException, IOException {
        RuntimeComponentEx runtimeComponent = inventoryService.get().getRuntimeComponent(runtimeComponentId);
        Collection<AcdlCompositeAsset> installedAssets = assetManagementService.get().list(runtimeComponent);
        // Each asset is reduced to a DTO. An empty inventory gives an empty list and still answers
        // with status OK.
        Collection<CompositeAssetDTO> assetDTOs = installedAssets.stream().map(this::createAssetDTO)
                .collect(Collectors.toList());
        CompositeAssetListDTO assetsListDto = new CompositeAssetListDTO();
        assetsListDto.setCompositeAssets(assetDTOs);
        return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, assetsListDto);
    }

    // Only the name, runtime version and target namespace are copied. No other asset data reaches
    // the response.
    private CompositeAssetDTO createAssetDTO(AcdlCompositeAsset compositeAsset) {
        CompositeAssetDTO compositeAssetDto = new CompositeAssetDTO();
        compositeAssetDto.setName(compositeAsset.getName());
        compositeAssetDto.setRuntimeVersion(compositeAsset.getRuntimeVersion());
        compositeAssetDto.setTargetNamespace(compositeAsset.getTargetNamespace());
        return compositeAssetDto;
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
        // compareAndSet clears the reference only if this exact service is still bound. A late
        // unbind of a replaced service therefore leaves the newer binding in place.
        assetManagementService.compareAndSet(assetManagementSrvc, null);
    }

    /**
     * Method to set {@link #inventoryService}.
     *
     * @param service
     *            - the {@link #inventoryService} referencing to service to
     *            which the method is bind
     */
    @Reference(unbind = "unsetInventoryService")
    public void setInventoryService(InventoryExService service) {
        inventoryService.set(service);
    }

    /**
     * Method to unset {@link #inventoryService}.
     *
     * @param service
     *            - the {@link #inventoryService} referencing to service to
     *            which the method is bind
     */
    public void unsetInventoryService(InventoryExService service) {
        // Clears only when the given service is the one still bound, so a newer binding set in
        // between survives.
        inventoryService.compareAndSet(service, null);
    }
}
