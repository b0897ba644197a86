/*
 * Applies each asset sent to the OSGI-SPM component as a composite template. The asset binary is
 * copied to a temporary archive and unzipped into a temporary directory. The template.yaml at its
 * root is then applied with properties taken from the asset descriptor, plus any environment
 * variables those properties reference. The apply runs through the bound CompositeTemplateService
 * and blocks until its job ends. Both temporary locations are removed whether the steps succeed or
 * fail.
 */
package com.zallador.platform.management.spm.asset.impl;

import com.zallador.platform.management.asset.Asset;
import com.zallador.platform.management.asset.spi.AssetManagement;
import com.zallador.platform.management.asset.spi.AssetManagementResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.template.composite.ApplyCompositeTemplateContext;
import com.zallador.platform.management.common.template.composite.CompositeTemplateService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.template.composite.ApplyCompositeTemplateContextFactory;
import com.zallador.platform.management.util.ArchiveTools;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.StreamTools;
import com.webmethods.deployer.common.acdl.AcdlAssetProperty;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Installs each asset by applying the composite template packaged in its binary. Uninstall and
 * list do nothing and report no assets.
 */
// Composite-template assets installed on the management server's own runtime component.
@Component(service = AssetManagement.class, property = { "productId=OSGI", "runtimeComponentIdRegex=OSGI-SPM",
    "acdlTargetNamespace=http://namespaces.zallador.com/webMethods/CC" })
public class AssetManagementImpl implements AssetManagement {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(AssetManagementImpl.class);

    private static final String TEMPLATE_FILE_NAME = "template.yaml";

    // Null until the OSGi bind callback runs; the atomic reference lets bind, unbind and install
    // on different threads see a consistent value.
    private AtomicReference<CompositeTemplateService> compositeTemplateService = new AtomicReference<>();

    @Override
    public AssetManagementResult install(final RuntimeComponentEx runtimeComopnent, final List<Asset> assets) throws IOException, PlatformManagerException {
        // Assets run in list order; an exception stops the loop, leaving earlier assets applied
        // and later ones untried.
        for (final Asset asset : assets) {
            handleAsset(asset.getAcdlCompositeAsset(), asset.getBinary());
        }
        return new AssetManagementResult();
    }

    @Override
    public AssetManagementResult uninstall(RuntimeComponentEx runtimeComopnent, List<AcdlCompositeAsset> assets) {
        return new AssetManagementResult();
    }

    @Override
    public Collection<AcdlCompositeAsset> list(final RuntimeComponentEx runtimeComopnent) {
        return Collections.emptyList();
    }

    private void handleAsset(final AcdlCompositeAsset assetDescriptor, final InputStream assetStream) throws IOException,
        PlatformManagerException {
        final String assetName = assetDescriptor.getName();
        logger.info("Begin handling CC asset {}...", assetName);
        final File templateFile = getTemplateFile(assetDescriptor, assetStream);
        try {
            logger.debug("CC asset {} template file resolved. Extracted to {}.", assetName, templateFile.getAbsolutePath());
            final Properties properties = getTemplateProperties(assetDescriptor);
            logger.info("CC asset {} properties resolved. Available properties: {}", assetName, properties.stringPropertyNames().stream().collect(Collectors.joining(", ")));
            final Properties updatedProperties = handleEnvironmentVariables(properties);
            logger.info("Applying CC asset {}...", assetName);
            applyTemplate(templateFile, updatedProperties);
        } finally {
            // Deletes the whole extracted directory, which is the parent of template.yaml, even
            // when apply fails.
            deleteQuietly(templateFile.getParentFile());
        }
    }

    private static void deleteQuietly(final File file) {
        // Symbolic links are removed as links and never descended, so targets outside the
        // temporary tree are untouched; listFiles gives null for plain files, which go straight to
        // delete.
        final File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteQuietly(child);
            }
        }
        // Children go first because File.delete fails on a non-empty directory; a failure here is
        // only logged, never thrown.
        if (!file.delete()) {
            logger.debug("Could not delete temporary file {}.", file.getAbsolutePath());
        }
    }

    private void applyTemplate(final File templateFile, final Properties properties) throws PlatformManagerException {
        final ApplyCompositeTemplateContext applyTemplateContext = ApplyCompositeTemplateContextFactory.create(templateFile, properties);
        // Needs a bound service; waitForResult holds the install thread until the template job
        // finishes.
        final Job<Void> applyJob = compositeTemplateService.get().apply(applyTemplateContext);
        applyJob.waitForResult();
    }

    private File getTemplateFile(final AcdlCompositeAsset assetDescriptor, final InputStream assetStream) throws IOException, PlatformManagerException {
        // ArchiveTools.unzip takes a File, so the stream is staged here first; the finally removes
        // this archive whether extraction succeeds or not.
        final File assetArchive = FileSystemTools.createTempFile("cc", "asset");
        final File templateDir;
        try {
            StreamTools.writeStreamToFile(assetStream, assetArchive);
            templateDir = unzipTemplateArchive(assetArchive);
        } finally {
            deleteQuietly(assetArchive);
        }
        final File templateFile = new File(templateDir, TEMPLATE_FILE_NAME);
        if (!templateFile.exists()) {
            // The caller's finally never sees this directory, so it is removed before throwing;
            // the exception carries the asset name and the expected file name.
            deleteQuietly(templateDir);
            throw new PlatformManagerException("SPMIMPE0020", new String[] { assetDescriptor.getName(), TEMPLATE_FILE_NAME }, this);
        }
        return templateFile;
    }

    // Example: properties {db.url=jdbc:${DB_HOST}/x} with environment DB_HOST=h1 and PATH=/bin
    // give {DB_HOST=h1, db.url=jdbc:${DB_HOST}/x}. PATH is dropped because no value mentions
    // ${PATH}, and an explicit DB_HOST property would replace the environment value. Only the
    // given property values are scanned, so a variable referenced only inside another variable's
    // value is not added.
    private Properties handleEnvironmentVariables(final Properties currentProperties) {
        final Map<String, String> envProperties = System.getenv();

        final Properties result = new Properties();
        // set env variables
        envProperties.entrySet().stream()
            .filter(entry -> hasPropertyContainingVar(currentProperties, entry.getKey()))
            .forEach(entry -> result.setProperty(entry.getKey(), entry.getValue()));

        // override env variables with explicitly defined properties
        result.putAll(currentProperties);
        return result;
    }

    private boolean hasPropertyContainingVar(final Properties currentProperties, final String varName) {
        // Looks for the literal text ${NAME}, case-sensitively, so forms such as $NAME or
        // ${NAME:-x} do not count.
        return currentProperties.values().stream()
            .map(Object::toString).anyMatch(v -> v.contains(String.format("${%s}", varName)));
    }

    // Each accepted property contributes only its first value, and a name that appears twice keeps
    // the value of its last occurrence.
    private Properties getTemplateProperties(final AcdlCompositeAsset assetDescriptor) {
        final List<AcdlAssetProperty> assetProperties = assetDescriptor.getProperties();
        final Properties templateProperties = new Properties();
        assetProperties.stream()
            .filter(this::acceptAssetProperty)
            .forEach(assetProperty -> templateProperties.setProperty(assetProperty.getName(), assetProperty.getValues().get(0)));
        return templateProperties;
    }

    private boolean acceptAssetProperty(final AcdlAssetProperty assetProperty) {
        // Rejecting null or empty value lists keeps get(0) in getTemplateProperties from failing.
        if (assetProperty == null) {
            return false;
        }

        final List<String> values = assetProperty.getValues();
        return values != null && !values.isEmpty();
    }

    private File unzipTemplateArchive(final File assetArchive) throws IOException {
        // The directory is named after the archive file. On an IO or runtime failure while
        // unzipping it is deleted and the same exception rethrown, so no partial extraction is
        // left behind.
        final File templateDir = FileSystemTools.createTempDirectory(assetArchive.getName(), "asset");
        try {
            ArchiveTools.unzip(assetArchive, templateDir);
        } catch (IOException | RuntimeException e) {
            deleteQuietly(templateDir);
            throw e;
        }
        return templateDir;
    }

    @Reference(unbind = "unsetCompositeTemplateService")
    public void setCompositeTemplateService(final CompositeTemplateService service) {
        compositeTemplateService.set(service);
    }

    public void unsetCompositeTemplateService(final CompositeTemplateService service) {
        // compareAndSet clears the field only if it still holds the departing service, so
        // unbinding an old service after a newer one was bound keeps the newer one.
        compositeTemplateService.compareAndSet(service, null);
    }
}
