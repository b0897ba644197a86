/*
 * Turns a multipart install request into an ordered list of assets, hands it to the asset
 * management service, then deletes the files it wrote. The inherited execute runs the lambda from
 * getAction, waits on the job it returns, and calls cleanUp in a finally block. The lambda creates
 * a fresh temp folder and splits the body parts into ACDL descriptors and binaries saved to disk.
 * It then checks that all descriptors share one target namespace, sorts them with AssetSorter, and
 * pairs each with the binary whose file name equals the descriptor's name. The fields carry state
 * between these steps, so each instance serves a single install.
 */
package com.zallador.platform.management.asset.management.strategy;

import com.zallador.platform.management.asset.Asset;
import com.zallador.platform.management.asset.AssetManagementService;
import com.zallador.platform.management.asset.BinarySupplier;
import com.zallador.platform.management.asset.sort.AssetSorter;
import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.util.LoggerFactory;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.slf4j.Logger;

/**
 * The typical installation of assets.
 */

public class AssetInstallStrategyImpl extends AssetInstallStrategy<Job<Void>> {

    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(AssetInstallStrategyImpl.class);

    /**
     * Folder under the profile data dir that holds one folder per install. cleanUp deletes that
     * install's folder together with its contents.
     */
    private static final String TEMP_ASSETS_FOLDER = "assets-tmp";
    private static final String ACDL_EXTENSION = ".acdl";

    private AssetManagementService assetManagementService;
    private String runtimeComponentId;

    /**
     * Set by initTempDir and read by returnInputStreamCopy and cleanUp, so initTempDir must run
     * before either of them.
     */
    private File assetsDir;
    private MultiPart multiPart;
    private List<Asset> assets;
    private Collection<AcdlCompositeAsset> acdlAssets;
    private Map<String, BinarySupplier<InputStream>> binarySuppliers;

    /**
     * Constructor.
     *
     * @param assetProvisioningService the service which should execute installation
     * @param multiPart assets and their binaries in multiPart format.
     * @param runtimeComponentId the runtime component to install the assets to.
     */
    public AssetInstallStrategyImpl(AssetManagementService assetProvisioningService, MultiPart multiPart,
            String runtimeComponentId) {
        assetManagementService = assetProvisioningService;
        this.multiPart = multiPart;
        this.runtimeComponentId = runtimeComponentId;
        this.assets = new ArrayList<>();
        this.acdlAssets = new ArrayList<>();
        this.binarySuppliers = new HashMap<>();
    }

    @Override
    protected Action<Job<Void>> getAction() {
        // Any IOException from the temp folder, a file copy or the name check is wrapped as a
        // PlatformManagerException. The service is given a new list holding the sorted assets.
        return () -> {
            try {
                initTempDir();
                createAssetsFromMultiPart();
                sortAssets();
                linkAcdlAssetsAndBinarySuppliers();
            } catch (IOException e) {
                throw new PlatformManagerException("SPMSARE0001", new String[0],
                        e, AssetInstallStrategyImpl.class);
            }
            return assetManagementService.install(runtimeComponentId,
                    assets.stream().collect(Collectors.toList()));
        };
    }

    private void initTempDir() {
        LOGGER.debug("Initializing temp dir for assets to be stored.");
        // A random UUID folder per call keeps concurrent installs from writing into the same
        // folder.
        assetsDir = Paths.get(Suite.getProfileDataDir(), TEMP_ASSETS_FOLDER, UUID.randomUUID().toString()).toFile();
        assetsDir.mkdirs();
        LOGGER.debug("Initialized {}.", assetsDir.getAbsolutePath());
    }

    private void createAssetsFromMultiPart() throws IOException, PlatformManagerException {
        LOGGER.debug("Parsing acdl assets and their binaries from the request.");
        for (BodyPart bodyPart : multiPart.getBodyParts()) {
            String fileName = bodyPart.getContentDisposition().getFileName();
            // Other parts are copied to disk under their own names. Each stored supplier opens a
            // fresh stream on the copy every time it is called, so the binary can be read after
            // the request body has been consumed.
            if (fileName.endsWith(ACDL_EXTENSION)) {
                AcdlCompositeAsset asset = getEntityAs(bodyPart, AcdlCompositeAsset.class);
                acdlAssets.add(asset);
            } else {
                File assetBinaryFile = returnInputStreamCopy(fileName, bodyPart);
                binarySuppliers.put(fileName, () -> FileUtils.openInputStream(assetBinaryFile));
            }
        }
        // Runs after every part has been read. With zero or one descriptor, the distinct count is
        // at most 1, so the check passes.
        verifyAllNamespaceAreTheSame();
    }

    private void sortAssets() {
        acdlAssets = AssetSorter.sort(acdlAssets);
    }

    private void linkAcdlAssetsAndBinarySuppliers() {
        for (AcdlCompositeAsset acdl : acdlAssets) {
            // Keys must match exactly: a descriptor named "a.zip" pairs with a part whose file
            // name is "a.zip". A descriptor with no matching part gets a supplier that returns
            // null. Binaries that no descriptor names are never installed.
            Optional<BinarySupplier<InputStream>> assetBinarySupplier = Optional.ofNullable(binarySuppliers.get(acdl.getName()));
            assets.add(new Asset(acdl, assetBinarySupplier.orElse(() -> null)));
        }
    }

    /**
     * If typed conversion throws IllegalStateException, the raw entity is returned through an
     * unchecked cast, so a wrong type surfaces only where the caller uses the value.
     */
    private <T> T getEntityAs(BodyPart bodyPart, Class<T> clazz) {
        try {
            LOGGER.trace("Cast entity as {} in runtime.", clazz.getName());
            return bodyPart.getEntityAs(clazz);
        } catch (IllegalStateException e) {
            LOGGER.trace("Cast entity as {} in tests.", clazz.getName(), e);
            return (T) bodyPart.getEntity();
        }
    }

    private void verifyAllNamespaceAreTheSame() throws PlatformManagerException {
        if (acdlAssets.stream().map(AcdlCompositeAsset::getTargetNamespace).distinct().count() > 1){
            throw new PlatformManagerException("SPMSARE0002", new String[0],
                    AssetInstallStrategyImpl.class);
        }
    }

    private File returnInputStreamCopy(String fileName, BodyPart bodyPart) throws IOException {
        // Canonical paths resolve ".." segments. The separator suffix stops a name such as
        // "../<uuid>x/f" from passing because of a shared prefix with a sibling folder.
        File assetBinaryFile = new File(assetsDir, fileName);
        // the file name comes from the request and must not point outside the temp dir
        if (!assetBinaryFile.getCanonicalPath().startsWith(assetsDir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid asset file name: " + fileName);
        }
        try (InputStream file = getEntityAs(bodyPart, InputStream.class)) {
            FileUtils.copyInputStreamToFile(file, assetBinaryFile);
        }
        return assetBinaryFile;
    }

    @Override
    protected void cleanUp() throws PlatformManagerException {
        try {
            LOGGER.debug("Deleting assets temp dir {}.", assetsDir.getAbsolutePath());
            // Removes the install folder with every copied binary. A failure here is wrapped, and
            // since this runs inside finally, it replaces any exception thrown during the install.
            FileUtils.deleteDirectory(assetsDir);
        } catch (IOException e) {
            throw new PlatformManagerException("SPMSARE0000", new String[0],
                    e, AssetInstallStrategyImpl.class);
        }
    }
}
