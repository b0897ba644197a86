/*
 * Exposes a messaging realm's assets to the platform's asset management SPI, which is registered
 * as an OSGi component with a bound interface factory service. Listing uses a deployment manager
 * that returns deletable assets from the realm and wraps each one as a composite asset named by
 * its full name. Installing works through assets one at a time. For each asset it writes the
 * asset's descriptor and binary to two temporary files under the instance's server directory, runs
 * a deployer against the realm session's remote id, and then deletes both files. Any report error
 * or deployer failure stops the run with a NirvanaSPMException. Uninstalling is not supported.
 */
package com.zallador.platform.management.nirvana.asset;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.num.deployer.exception.NumDeployerRuntimeException;
import com.zallador.num.deployer.impl.NumDeployer;
import com.zallador.num.deployer.trans.impl.NumAsset;
import com.zallador.num.deployer.trans.impl.NumDeploymentManager;
import com.zallador.num.deployer.utils.NumAssetType;
import com.zallador.platform.management.asset.Asset;
import com.zallador.platform.management.asset.spi.AssetManagement;
import com.zallador.platform.management.asset.spi.AssetManagementResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * An implementation of the {@link AssetManagement} SPI provided with Nirvana
 * Server SPM.
 * </p>
 */
@Component(service = AssetManagement.class, property = { "productId=NUMRealmServer", "runtimeComponentIdRegex=Universal-Messaging-.*", "acdlTargetNamespace=http://namespaces.zallador.com/webMethods/UM" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class AssetManagementImpl extends NirvanaRealmManager implements AssetManagement {

    private static final Logger _logger = LoggerFactory.getLogger(AssetManagementImpl.class);

    /**
     * Lists the deletable assets present on the realm of a given runtime component.
     */
    @Override
    public Collection<AcdlCompositeAsset> list(RuntimeComponentEx runtimeComponent)
            throws IOException, PlatformManagerException {
        // Starts empty, so a realm that is missing or not connected produces an empty collection
        // rather than null.
        List<AcdlCompositeAsset> umAssets = new ArrayList<AcdlCompositeAsset>();
        _logger.info("UM Asset Management - List Assets for runtimeComponent: " + runtimeComponent.getId());
        // Returns null when the realm is null or not connected, which the check below turns into
        // an empty result.
        List<NumAsset> numAssetList = listAssets(runtimeComponent);

        if (numAssetList != null) {
            for (NumAsset asset : numAssetList) {
                AcdlCompositeAsset compositeAsset = new AcdlCompositeAsset();
                // The full name is used as both the display name and the name, so the listed name
                // is exactly what the realm reports.
                compositeAsset.setDisplayName(asset.getFullName());
                compositeAsset.setName(asset.getFullName());
                umAssets.add(compositeAsset);
            }
        }
        return umAssets;
    }

    @Override
    public AssetManagementResult install(RuntimeComponentEx runtimeComponent, List<Asset> assets)
            throws IOException, PlatformManagerException {
        _logger.info("UM AssetManagement - Install Assets for runtimeComponent: " + runtimeComponent.getId());
        // Assets are installed in list order, and the first failure throws out of the loop, so
        // later assets are not attempted.
        for (Asset asset : assets) {
            installAsset(runtimeComponent, asset);
        }
        AssetManagementResult assetManagementResult = new AssetManagementResult();
        // Installation never asks for a runtime restart.
        assetManagementResult.setRestartRuntime(false);
        return assetManagementResult;
    }

    @Override
    public AssetManagementResult uninstall(RuntimeComponentEx runtimeComponent, List<AcdlCompositeAsset> assets)
            throws IOException, PlatformManagerException {
        // Any call fails, whatever the arguments are.
        throw new UnsupportedOperationException();
    }

    private void installAsset(RuntimeComponentEx runtimeComponent, Asset asset)
            throws IOException, PlatformManagerException {

        _logger.info("UM AssetManagement - Installing Package : "
                + asset.getAcdlCompositeAsset().getName());

        nRealmNode realm = getInterfaceFactoryService().getRealmNode(runtimeComponent);

        // When the realm is null or not connected, the install fails with NUMSPME0350.
        if (realm != null && realm.isConnected()) {

            // Both temp files use fixed names under suite install
            // directory/UniversalMessaging/server/instance name, so every install on the same
            // instance reuses the same two paths.
            String tempACDLFilePath = CommonUtil.getPath(new String[] {runtimeComponent
                    .getProduct().getSuiteInstallDirectory().getCanonicalPath(), "UniversalMessaging",
                    "server", CommonUtil.extractInstanceName(runtimeComponent.getId()), "temp.acdl"});

            String tempBinaryFilePath = CommonUtil.getPath(new String[] {runtimeComponent
                    .getProduct().getSuiteInstallDirectory().getCanonicalPath(), "UniversalMessaging",
                    "server", CommonUtil.extractInstanceName(runtimeComponent.getId()), "temp.xml"});

            File acdlFile = null;
            File binaryFile = null;

            try {
                // delete the files from previous operations.
                Files.deleteIfExists(Paths.get(tempACDLFilePath));
                Files.deleteIfExists(Paths.get(tempBinaryFilePath));

                acdlFile = getACDLFile(asset.getAcdlCompositeAsset(), tempACDLFilePath);
                binaryFile = getBinaryFile(asset.getBinary(), tempBinaryFilePath);

                // The deployer reads the saved descriptor and binary from disk and targets the
                // realm through the connected session's remote id.
                NumDeployer deployer = new NumDeployer(binaryFile.getPath(), acdlFile.getPath(),
                        realm.getSession().getRemoteId());
                List<AcdlReportMessage> report = deployer.deploy();
                // Only ERROR messages abort, and the first one found is thrown with its text.
                // Warnings and informational messages pass.
                for (AcdlReportMessage msg : report) {
                    if (msg.getMessageType().equals(AcdlReportMessage.MessageType.ERROR)) {
                        _logger.error(Messages.getMessage("NUMSPME0349", msg.getText()));
                        throw new NirvanaSPMException("NUMSPME0349", new Object[] {msg.getText()}, this);
                    }
                }
            } catch (NumDeployerRuntimeException | nSessionNotConnectedException e) {
                _logger.error(Messages.getMessage("NUMSPME0350", realm.getName()), e);
                throw new NirvanaSPMException("NUMSPME0350", new Object[] {realm.getName()}, e,
                        this);

            } finally {
                // Runs on success and on failure alike. A file that cannot be deleted is only
                // logged, so the install result is unaffected.
                if ((acdlFile != null) && acdlFile.exists()) {
                    if (!acdlFile.delete()) {
                        _logger.warn("Couldn't delete " + acdlFile.getPath()
                                + ", please delete it manually");
                    }
                }
                if ((binaryFile != null) && binaryFile.exists()) {
                    if (!binaryFile.delete()) {
                        _logger.warn("Couldn't delete " + binaryFile.getPath()
                                + ", please delete it manually");
                    }
                }
            }
        } else {
            _logger.error(Messages.getMessage("NUMSPME0350", runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0350", new Object[] {runtimeComponent.getId()}, this);
        }
    }

    // Any exception from saving the descriptor is wrapped with the path and the cause message, so
    // installAsset reports it as a realm failure.
    private File getACDLFile(AcdlCompositeAsset acdlAsset, String tempACDLFilePath)
            throws NumDeployerRuntimeException {
        AcdlManager mgr = new AcdlManager();
        try {
            mgr.saveToFile(tempACDLFilePath, acdlAsset);
        } catch (Exception e) {
            throw new NumDeployerRuntimeException("10", "1003",
                    new String[] {tempACDLFilePath, e.getMessage()}, e);
        }
        return new File(tempACDLFilePath);
    }

    private File getBinaryFile(InputStream binary, String tempBinaryFilePath)
            throws NumDeployerRuntimeException {
        File binaryFile = new File(tempBinaryFilePath);
        FileOutputStream fos = null;

        try {
            // The file is written only when it is newly created. An existing file is returned
            // unchanged, which is why installAsset deletes it first.
            if (binaryFile.createNewFile()) {
                fos = new FileOutputStream(binaryFile);
                CommonUtil.pipe(binary, fos, 2048, 0, true);
            }
        } catch (Exception e) {
            throw new NumDeployerRuntimeException("10", "1004",
                    new String[] {binaryFile.getPath(), e.getMessage()}, e);
        } finally {
            if (fos != null) {
                // A failure while closing is swallowed so that it cannot replace an exception that
                // is already propagating from the copy.
                try {
                    fos.close();
                } catch (IOException exce) {
                    // Ignore
                }
            }
        }

        return binaryFile;
    }

    // Returns null, not an empty list, when the realm is missing or not connected. Session and
    // deployer errors are rethrown as NirvanaSPMException.
    private List<NumAsset> listAssets(RuntimeComponentEx runtimeComponent)
            throws NirvanaSPMException, IOException {
        List<NumAsset> arrayList = null;
        nRealmNode realm = getInterfaceFactoryService().getRealmNode(runtimeComponent);

        if (realm != null && realm.isConnected()) {
            try {
                // Limits the listing to asset types that the deployer marks as deletable.
                List<NumAssetType> assetTypeList = NumAssetType.getDeletableAssets();

                Map<String, String> conn = new HashMap<String, String>();
                // The deployment manager takes its connection settings as a map. Here only the
                // realm URL is supplied, taken from the session's remote id.
                conn.put("realmurl", realm.getSession().getRemoteId());

                NumDeploymentManager depMgr = new NumDeploymentManager(conn);
                arrayList = depMgr.listAssets(assetTypeList);

            } catch (NumDeployerRuntimeException | nSessionNotConnectedException e) {
                _logger.error(Messages.getMessage("NUMSPME0350", realm.getName()), e);
                throw new NirvanaSPMException("NUMSPME0350", new Object[] {realm.getName()}, e,
                        this);

            }
        }

        return arrayList;
    }

}
