/*
 * Turns one input template into two outputs in the output directory: an ACDL descriptor named
 * after the asset and a zip archive. The descriptor is written first, then the archive, and a
 * success result is returned only after both exist. The build strategy decides what goes into the
 * zip: either the whole directory around the template, or just the template file stored as one
 * fixed entry. Any I/O or XML failure becomes a CommandCentralCompositeBuilderException, so a
 * failed descriptor stops the build before any zip is made.
 */
package com.zallador.platform.management.deployment.abe.archive;

import com.zallador.platform.management.common.template.composite.UiMetadata;
import com.zallador.platform.management.common.template.composite.UiMetadataProperty;
import com.zallador.platform.management.deployment.abe.CommandCentralCompositeBuilderException;
import com.zallador.platform.management.deployment.abe.filter.CCAbeBuildStrategy;
import com.zallador.platform.management.deployment.abe.result.CommandCentralAssetBuildResult;
import com.zallador.platform.management.deployment.abe.result.CommandCentralAssetBuildResultFactory;
import com.zallador.platform.management.util.ArchiveTools;
import com.webmethods.deployer.common.acdl.AcdlAssetProperty;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlConstants;
import com.webmethods.deployer.common.acdl.AcdlManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveBuilder {

    private static final String PASSWORD_SUFFIX = ".password";
    private static final String TEMPLATE_YAML_ZIP_ENTRY = "template.yaml";
    private static final String RUNTIME_VERSION_KEY = "runtime.version";
    private static final String BUILD_VERSION_KEY = "build.version";
    private static final String BUILD_VERSION_DEFAULT = "1";
    private static final Logger logger = LoggerFactory.getLogger(ArchiveBuilder.class);
    public static final String ZIP_FILE_EXTENSION = ".zip";
    public static final String ACDL_FILE_EXTENSION = ".acdl";
    private static final String PRODUCT_ID = "productId";
    private static final String BUILD_VERSION = "BuildVersion";
    private static final AcdlConstants.SAGApplicationNs SAG_APPLICATION_NS_CC = AcdlConstants.SAGApplicationNs.CC;

    /**
     * Both paths are fixed at construction, so one builder instance serves one template and one
     * output directory across every build call.
     */
    private final Path ccTemplateInputFilePath;
    private final Path ccTemplateOutputDirectoryPath;

    public ArchiveBuilder(Path ccTemplateInputFilePath, Path ccTemplateOutputDirectoryPath) {
        this.ccTemplateInputFilePath = ccTemplateInputFilePath;
        this.ccTemplateOutputDirectoryPath = ccTemplateOutputDirectoryPath;
    }

    public CommandCentralAssetBuildResult build(String ccAssetOutputName, String ccProductIds, Properties acdlProperties, UiMetadata uiMetadata, CCAbeBuildStrategy buildStrategy) throws CommandCentralCompositeBuilderException {

        // only the property names are logged, the values may contain passwords
        logger.debug("ExtractedProps '{}' for '{}'.", acdlProperties.keySet(), ccTemplateInputFilePath.toFile().getAbsolutePath());

        // Descriptor before archive: if saving the ACDL throws, no zip file is created for this
        // asset.
        Path acdlPath = buildAcdlDescriptor(ccAssetOutputName, ccProductIds, acdlProperties, uiMetadata);
        Path templateArchivePath = buildZipArchive(ccAssetOutputName, buildStrategy);

        return CommandCentralAssetBuildResultFactory.contructSuccessResult(acdlPath, templateArchivePath);
    }

    private Path buildAcdlDescriptor(String ccAssetOutputName, String ccProductIds, Properties acdlProperties, UiMetadata uiMetadata) throws CommandCentralCompositeBuilderException {

        logger.debug("Creating ACDL Descriptor '{}'.", ccAssetOutputName);

        // For asset name "orders" the descriptor lands at <output dir>/orders.acdl; an existing
        // file of that name is overwritten by the save below.
        Path destinationFilePath = Paths.get(ccTemplateOutputDirectoryPath.toFile().getAbsolutePath(), ccAssetOutputName + ACDL_FILE_EXTENSION);
        AcdlCompositeAsset compositeAsset = new AcdlCompositeAsset();
        compositeAsset.setName(ccAssetOutputName);
        compositeAsset.setDisplayName(ccAssetOutputName);
        compositeAsset.setTargetNamespace(SAG_APPLICATION_NS_CC);

        LocalDateTime currentDate = LocalDateTime.now();
        // Local time with no zone or offset, to whole seconds.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

        // Null when the runtime.version system property is unset; the build version falls back to
        // "1".
        compositeAsset.setRuntimeVersion(System.getProperty(RUNTIME_VERSION_KEY));
        compositeAsset.applyBuildDatum(BUILD_VERSION, System.getProperty(BUILD_VERSION_KEY, BUILD_VERSION_DEFAULT));
        compositeAsset.applyBuildDatum("build.timestamp", currentDate.format(formatter));
        compositeAsset.applyBuildDatum(PRODUCT_ID, ccProductIds);

        // Both flags are always written, with their values taken from system properties:
        // rollbackConfigurations defaults to "false" and restartRuntimes to "true", and both are
        // typed boolean.
        AcdlAssetProperty rollbackCongigurationAcdlProperty = new AcdlAssetProperty("rollbackConfigurations");
        rollbackCongigurationAcdlProperty.addValue(System.getProperty("rollbackConfigurations", "false"));
        rollbackCongigurationAcdlProperty.setType("boolean");
        compositeAsset.applyProperty(rollbackCongigurationAcdlProperty);

        AcdlAssetProperty restartRuntimeAcdlProperty = new AcdlAssetProperty("restartRuntimes");
        restartRuntimeAcdlProperty.addValue(System.getProperty("restartRuntimes", "true"));
        restartRuntimeAcdlProperty.setType("boolean");
        compositeAsset.applyProperty(restartRuntimeAcdlProperty);

        // Properties is a Hashtable, so properties reach the descriptor in hash order, not in
        // source order.
        acdlProperties.forEach((key, value) -> {

            // Keys and values must be Strings; any other type stops the build here with a
            // ClassCastException.
            String keyAsString = (String) key;
            String valueAsString = (String) value;

            AcdlAssetProperty acdlAssetProperty = new AcdlAssetProperty(keyAsString);
            acdlAssetProperty.addValue(valueAsString);
            // Default secure flag comes from the name: "db.password" starts secure and "db.user"
            // does not. UI metadata applied next may override it.
            acdlAssetProperty.setSecure(acdlAssetProperty.getName().endsWith(PASSWORD_SUFFIX));

            processMetadata(acdlAssetProperty, uiMetadata.getProperty(acdlAssetProperty.getName()));

            compositeAsset.applyProperty(acdlAssetProperty);

            // Masking in the log follows the same secure rule: UI metadata first, then the name suffix.
            boolean masked = uiMetadata.getProperty(acdlAssetProperty.getName()).map(UiMetadataProperty::isSecure).orElse(keyAsString.endsWith(PASSWORD_SUFFIX));
            String loggedValue = masked ? "******" : valueAsString;
            logger.debug("Asset property '{}' with value '{}' is added to acdl properties section.", keyAsString, loggedValue);
        });

        AcdlManager manager = new AcdlManager();

        try {
            manager.saveToFile(destinationFilePath.toFile().getAbsolutePath(), compositeAsset);
        } catch (IOException | JAXBException e) {
            throw new CommandCentralCompositeBuilderException(String.format("Saving ACDL Descriptor file '%s' failed", destinationFilePath), e);
        }

        logger.debug("ACDL Descriptor '{}' created.", destinationFilePath);

        return destinationFilePath;
    }

    /**
     * Copies type, format and secure from the UI metadata onto the property, skipping each one
     * that is null. A value present in metadata therefore overrides the defaults set earlier, and
     * a missing entry leaves them untouched.
     */
    private void processMetadata(AcdlAssetProperty acdlAssetProperty, Optional<UiMetadataProperty> uiMetadataPropertyOptional) {
        if (uiMetadataPropertyOptional.isPresent()) {
            UiMetadataProperty uiMetadataProperty = uiMetadataPropertyOptional.get();

            Optional<String> opt = Optional.ofNullable(uiMetadataProperty.getType());
            opt.ifPresent(acdlAssetProperty::setType);

            Optional<String> formatOpt = Optional.ofNullable(uiMetadataProperty.getFormat());
            formatOpt.ifPresent(acdlAssetProperty::setFormat);

            Optional<Boolean> secureOpt = Optional.ofNullable(uiMetadataProperty.isSecure());
            secureOpt.ifPresent(acdlAssetProperty::setSecure);
        }
    }

    private Path buildZipArchive(String ccAssetOutputName, CCAbeBuildStrategy buildStrategy) throws CommandCentralCompositeBuilderException {

        logger.debug("Creating Asset zip archive '{}'.", ccAssetOutputName);

        // Same naming rule as the descriptor: <output dir>/<asset name>.zip.
        Path destinationPath = Paths.get(ccTemplateOutputDirectoryPath.toFile().getAbsolutePath(), ccAssetOutputName + ZIP_FILE_EXTENSION);

        try {

            // True for the default and recursive strategies, which zip every file beside the
            // template; false for the root strategy.
            if (buildStrategy.includeParentDirectoryContent()) {

                zipDirectory(ccTemplateInputFilePath.getParent(), destinationPath);

            } else {

                // Resources close in reverse order, so the zip stream writes its central directory
                // before the file stream closes.
                try (OutputStream fileOutputStream = Files.newOutputStream(destinationPath);
                     ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)) {

                    // The entry is always called template.yaml, whatever the input file is named;
                    // with the root strategy, "service.yaml" is stored as template.yaml.
                    zipEntry(ccTemplateInputFilePath, zipOutputStream);

                }
            }
        } catch (IOException e) {
            throw new CommandCentralCompositeBuilderException(String.format("Creating Asset zip archive '%s' failed", destinationPath), e);
        }

        logger.debug("Asset zip archive '{}' created.", destinationPath.toFile().getAbsolutePath());

        return destinationPath;
    }

    private void zipDirectory(Path inputDirectoryPath, Path destinationPath) throws IOException {
        ArchiveTools.zipDirectory(inputDirectoryPath.toFile(), destinationPath.toFile());
    }

    private void zipEntry(Path inputFile, ZipOutputStream out) throws IOException {

        ZipEntry entry = new ZipEntry(TEMPLATE_YAML_ZIP_ENTRY);
        try {
            out.putNextEntry(entry);

            try (InputStream in = Files.newInputStream(inputFile)) {
                IOUtils.copy(in, out);
            }
        } finally {
            // Ends the entry even when the copy fails, before the caller's try-with-resources
            // closes the stream.
            out.closeEntry();
        }
    }
}
