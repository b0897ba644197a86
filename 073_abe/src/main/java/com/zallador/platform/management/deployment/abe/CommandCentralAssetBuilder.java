package com.zallador.platform.management.deployment.abe;

import com.zallador.platform.management.common.template.composite.UiMetadata;
import com.zallador.platform.management.deployment.abe.archive.ArchiveBuilder;
import com.zallador.platform.management.deployment.abe.filter.CCAbeBuildStrategy;
import com.zallador.platform.management.deployment.abe.filter.CCAbeBuildStrategyFactory;
import com.zallador.platform.management.deployment.abe.result.CommandCentralAssetBuildResult;
import com.zallador.platform.management.deployment.abe.result.CommandCentralAssetBuildResultFactory;
import com.zallador.platform.management.template.composite.common.yaml.UiMetadataYamlParser;
import com.zallador.platform.management.template.composite.tools.vars.CompositeTemplateContentEvaluator;
import com.zallador.platform.management.template.composite.tools.vars.CompositeTemplateVariablesEvaluationContext;
import com.zallador.platform.management.template.composite.tools.vars.CompositeTemplateYamlPropertiesExtractor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command Central (CC) Asset Builder, used to create the Asset archive (Zip) from the YAML file.
 */
public class CommandCentralAssetBuilder {

    /**
     * The alias is read from the evaluated YAML and must equal the template's base file name or
     * parent directory name when the build strategy enforces those checks.
     */
    private static final String ALIAS_KEY_NAME = "alias";
    private static final String DEFAULT_CHARSET = "UTF-8";

    private static final String CC_TEMPLATE_ENV_TYPE_KEY = "cc.template.env.type";
    static final String BUILD_OUTPUT_DIR_KEY = "build.output.dir";
    static final String BUILD_INPUT_DIR_KEY = "build.source.dir";

    private static final String PATH_DELIMITER = ";";

    private static final Logger logger = LoggerFactory.getLogger(CommandCentralAssetBuilder.class);

    public static void main(final String[] args) throws CommandCentralCompositeBuilderException {
        // The property is parsed before the try block, so a missing or empty property fails with
        // its own "Invalid System property." message rather than the build-process one.
        final String[] ccTemplateInputDirPathsSeparated = getInputSources(System.getProperty(BUILD_INPUT_DIR_KEY));
        final String ccTemplateOutputDirPath = System.getProperty(BUILD_OUTPUT_DIR_KEY);
        try {
            final CommandCentralAssetBuilder assetBuilder = new CommandCentralAssetBuilder();
            // Paths are built in order, and the first exception stops the loop, so later paths are
            // not built.
            for (final String path : ccTemplateInputDirPathsSeparated) {
                logger.info("Building Asset from input templates directory '{}'.", path);
                // Each entry is trimmed here, e.g. " a ; b " yields the paths "a" and "b".
                assetBuilder.buildProject(path.trim(), ccTemplateOutputDirPath);
            }
        } catch (final Exception ex) {
            throw new CommandCentralCompositeBuilderException("Exception occurred during CC Asset build process.", ex);
        }

        logger.info("Asset build finished successfully.");
    }

    /**
     * Builds all the Asset archives found in the specified input composite template directory and places them in the
     * specified output directory.
     *
     * @param ccTemplateInputDirPath
     *            Input directory where the composite templates are located.
     * @param ccTemplateOutputDirPath
     *            Output directory where all the archives will be placed.
     * @throws CommandCentralCompositeBuilderException
     *             On exception.
     * @throws IOException
     */
    void buildProject(final String ccTemplateInputDirPath, final String ccTemplateOutputDirPath)
            throws CommandCentralCompositeBuilderException, IOException {
        logger.debug("Building Asset archive for input templates directory '{}' in output directory '{}'.",
                ccTemplateInputDirPath, ccTemplateOutputDirPath);

        // Null is rejected before Paths.get, so a null path gets this checked exception instead of
        // a NullPointerException.
        if (ccTemplateInputDirPath == null) {
            throw new CommandCentralCompositeBuilderException("The specified input directory is not valid.");
        }

        final Path ccTemplateInputDir = Paths.get(ccTemplateInputDirPath);
        if (Files.exists(ccTemplateInputDir) && Files.isDirectory(ccTemplateInputDir)) {
            // The output path is only checked once the input directory is confirmed, so when both
            // are wrong the input error is reported.
            if (ccTemplateOutputDirPath == null) {
                throw new CommandCentralCompositeBuilderException("The specified output directory is not valid.");
            }

            final Path ccTemplateOutputDir = Paths.get(ccTemplateOutputDirPath);
            if (Files.exists(ccTemplateOutputDir) && Files.isDirectory(ccTemplateOutputDir)) {
                // The root pass runs before the recursive pass, and both write archives into the
                // same output directory.
                processYamlsInProjectRoot(ccTemplateInputDir, ccTemplateOutputDir);
                processYamlsInProjectRecursively(ccTemplateInputDir, ccTemplateOutputDir);
            } else {
                throw new CommandCentralCompositeBuilderException(
                        String.format("The specified output directory '%s' is not an existing directory",
                                ccTemplateOutputDir));
            }
        } else {
            throw new CommandCentralCompositeBuilderException(
                    String.format("The specified input directory '%s' is not an existing directory",
                            ccTemplateInputDir));
        }
    }

    /**
     * Builds an Asset archive from a specified input composite template file in a specified output directory.
     * <p>
     * Builds the Asset template archive (ZIP) from a composite template in YAML format.
     * </p>
     *
     * @param ccTemplateInputPath
     * @param ccTemplateOutputDirectoryPath
     * @return {@link CommandCentralAssetBuildResult} instance containing information about the resulted build Asset.
     * @throws CommandCentralCompositeBuilderException
     * @throws IOException
     */
    public CommandCentralAssetBuildResult buildAsset(final Path ccTemplateInputPath,
            final Path ccTemplateOutputDirectoryPath) throws IOException, CommandCentralCompositeBuilderException {
        return buildAsset(ccTemplateInputPath, ccTemplateOutputDirectoryPath,
                CCAbeBuildStrategyFactory.constructDefaultProjectBuildStrategy());
    }

    /**
     * Builds an Asset archive (ZIP) from a composite template (YAML), placed in the specified {@code ccTemplateInputPath},
     * and puts it in the {@code ccTemplateOutputDirectoryPath}.
     *
     * @param ccTemplateInputPath
     * @param ccTemplateOutputDirectoryPath
     * @param buildStrategy
     * @return {@link CommandCentralAssetBuildResult} instance containing information about the resulted build Asset.
     * @throws IOException
     * @throws CommandCentralCompositeBuilderException
     */
    private CommandCentralAssetBuildResult buildAsset(final Path ccTemplateInputPath, final Path ccTemplateOutputDirectoryPath,
            final CCAbeBuildStrategy buildStrategy) throws IOException, CommandCentralCompositeBuilderException {
        // This is read again for each template and is null when unset; it is passed as is to the
        // properties extractor.
        final String environmentType = System.getProperty(CC_TEMPLATE_ENV_TYPE_KEY);
        final File ccTemplateInputFile = ccTemplateInputPath.toFile();

        // Evaluate the template content
        final Map<String, ?> evaluatedYaml = evaluateYaml(ccTemplateInputFile);

        final String productIds = getProductIds(evaluatedYaml);
        // Extract the alias key from the evaluated output YAML
        final String evaluatedTemplateAlias = (String) evaluatedYaml.get(ALIAS_KEY_NAME);
        // If alias value not detected - no asset build
        if (evaluatedTemplateAlias == null) {
            logger.warn("Building Asset archive '{}' skipped due to missing template alias.", ccTemplateInputFile);
            return CommandCentralAssetBuildResultFactory.contructFailureResult();
        }

        final String inputTemplateParentDirName = extractParentDirectoryName(ccTemplateInputPath);

        // This check is skipped when there is no parent name, e.g. for a bare "app.yaml". The
        // comparison ignores case, so alias "MyApp" matches directory "myapp".
        if (buildStrategy.enforceParentDirectoryNameMatchValidation()
                && (inputTemplateParentDirName != null)
                && (!evaluatedTemplateAlias.equalsIgnoreCase(inputTemplateParentDirName))) {
            logger.warn("Building Asset archive '{}' skipped due to incorect template alias match with the parent " +
                    "directory name. Expected: '{}', actual: '{}'",
                    ccTemplateInputFile, evaluatedTemplateAlias, inputTemplateParentDirName);
            return CommandCentralAssetBuildResultFactory.contructFailureResult();
        }

        final String ccTemplateInputPathFileName = extractFileName(ccTemplateInputPath);
        // getBaseName drops the directory and only the last extension: "MyApp.yaml" gives "MyApp",
        // but "MyApp.prod.yaml" gives "MyApp.prod".
        final String baseInputTemplateFileName = FilenameUtils.getBaseName(ccTemplateInputPathFileName);
        if (buildStrategy.enforceFileNameMatchValidation()
                && !evaluatedTemplateAlias.equalsIgnoreCase(baseInputTemplateFileName)) {
            logger.warn("Building Asset archive '{}' skipped due to incorect template alias match with the template file " +
                    "name. Expected: '{}', actual: '{}'",
                    ccTemplateInputFile, evaluatedTemplateAlias, baseInputTemplateFileName);
            return CommandCentralAssetBuildResultFactory.contructFailureResult();
        }

        // Extract the properties from the evaluated output YAML
        final CompositeTemplateYamlPropertiesExtractor propsExtractor =
                new CompositeTemplateYamlPropertiesExtractor((Map) evaluatedYaml, environmentType);
        logger.debug("Extracting props for the Asset '{}'.", ccTemplateInputFile);
        final Properties extractedProps = propsExtractor.extract();

        // Extract the metadata from the evaluated output YAML
        logger.debug("Extracting metadata for props in the Asset '{}'.", ccTemplateInputFile);
        final UiMetadata uiMetadata = new UiMetadataYamlParser((Map) evaluatedYaml).parse();

        // Produce final ACDL.json and put everything into the final archive (ZIP)
        final ArchiveBuilder archiveBuilder =
                new ArchiveBuilder(ccTemplateInputPath, ccTemplateOutputDirectoryPath);
        logger.debug("Building Asset archive started in '{}'.", ccTemplateOutputDirectoryPath);

        final CommandCentralAssetBuildResult result =
                archiveBuilder.build(evaluatedTemplateAlias, productIds, extractedProps, uiMetadata, buildStrategy);
        logger.debug("Building Asset archive finished in '{}'.", ccTemplateOutputDirectoryPath);

        return result;
    }

    /**
     * This returns null when the path has no parent, or when the parent is a filesystem root such
     * as "/", which has no file name.
     */
    private String extractParentDirectoryName(final Path ccTemplateInputPath) {
        final Path inputTemplateParentDir = ccTemplateInputPath.getParent();
        return extractFileName(inputTemplateParentDir);
    }

    /**
     * This works for any path: it returns the last name element, or null when the path is null or
     * has no name elements.
     */
    private String extractFileName(final Path path) {
        Path fileName = null;
        if (path != null) {
            fileName = path.getFileName();
        }
        String result = null;
        if (fileName != null) {
            result = fileName.toString();
        }
        return result;
    }

    /**
     * Process all the YAML files found recursively in the specified {@code yamlTemplateDirectoryPath} directory and
     * puts the resulted Asset archives (Zip) created from the processed YAMLs in the
     * {@code ccTemplateOutputDirectoryPath}.
     *
     * @param yamlTemplateDirectoryPath
     *            Input root directory containing YAML files.
     * @param ccTemplateOutputDirectoryPath
     *            Output directory for the Asset archives.
     * @throws IOException
     * @throws CommandCentralCompositeBuilderException
     */
    private void processYamlsInProjectRecursively(final Path yamlTemplateDirectoryPath,
            final Path ccTemplateOutputDirectoryPath) throws IOException, CommandCentralCompositeBuilderException {
        processYamls(yamlTemplateDirectoryPath, ccTemplateOutputDirectoryPath,
                CCAbeBuildStrategyFactory.constructRecursiveProjectFilterStrategy());
    }

    private void processYamlsInProjectRoot(final Path yamlTemplateDirectoryRootPath,
            final Path ccTemplateOutputDirectoryPath) throws IOException, CommandCentralCompositeBuilderException {
        processYamls(yamlTemplateDirectoryRootPath, ccTemplateOutputDirectoryPath,
                CCAbeBuildStrategyFactory.constructRootProjectBuildStrategy());
    }

    private void processYamls(final Path yamlTemplateDirectoryRootPath, final Path ccTemplateOutputDirectoryPath,
            final CCAbeBuildStrategy buildStrategy) throws IOException, CommandCentralCompositeBuilderException {
        // Try-with-resources closes the stream. The paths are collected into a list first, so the
        // stream is fully consumed before any archive is written.
        try (final Stream<Path> yamlsInDirStream = buildStrategy.locateApplicableInputTemplates(yamlTemplateDirectoryRootPath);) {
            final List<Path>  yamlsInDir = yamlsInDirStream.collect(Collectors.toList());
            for (final Path ccTemplateInputPath : yamlsInDir) {
                // A skipped template returns a failure result and does not stop the loop; only an
                // exception ends the pass.
                final CommandCentralAssetBuildResult buildResult = buildAsset(ccTemplateInputPath, ccTemplateOutputDirectoryPath, buildStrategy);
                logger.debug("Asset build output files: '{}' and '{}'", buildResult.getAcdlPath(), buildResult.getTemplateArchivePath());
            }
        }
    }

    /**
     * Returns the array of separate input sources from the System property where the input directories are specified
     * separated by PATH_DELIMITER.
     *
     * @param ccTemplateInputDirPaths
     * @return Array of separate input sources
     * @throws CommandCentralCompositeBuilderException
     */
    private static String[] getInputSources(final String ccTemplateInputDirPaths) throws CommandCentralCompositeBuilderException {
        String[] result = null;
        if (ccTemplateInputDirPaths != null && !ccTemplateInputDirPaths.isEmpty()) {
            // split takes a regex, but ";" has no special meaning in one. Trailing empty entries
            // are dropped, so "a;b;" gives two paths.
            result = ccTemplateInputDirPaths.trim().split(PATH_DELIMITER);
        } else {
            throw new CommandCentralCompositeBuilderException("Invalid System property.");
        }
        return result;
    }

    private Map<String,?> evaluateYaml(final File ccTemplateInputFile) throws IOException {
        // No external properties are supplied, and the context is built not to fail on unresolved
        // variables.
        final Properties ccTemplateExternalProperties = new Properties();
        // The file is always decoded as UTF-8, whatever the platform default charset is.
        final String ccTemplateContent = FileUtils.readFileToString(ccTemplateInputFile, DEFAULT_CHARSET);
        final CompositeTemplateContentEvaluator compositeTemplateContentEvaluator =
                new CompositeTemplateContentEvaluator(ccTemplateContent, ccTemplateExternalProperties);
        logger.debug("Evaluating composite content for the Asset '{}'.", ccTemplateInputFile);
        final CompositeTemplateVariablesEvaluationContext evalContext =
                new CompositeTemplateVariablesEvaluationContext.Builder().failOnUnresolvedVars(false).build();
        return compositeTemplateContentEvaluator.evaluate(evalContext);
    }

    /**
     * This collects product ids from every map entry under "templates". A map of products
     * contributes its keys, a list contributes its elements, and other types are ignored. The
     * result is empty when "templates" is not a map.
     */
    private String getProductIds(final Map<String,?> evaluatedYaml) {
        final Object o = evaluatedYaml.get("templates");
        if (!(o instanceof Map)) {
            return "";
        }

        // The HashSet merges duplicates, and its iteration order is not defined: products {a, b}
        // and [b, c] join to "a,b,c" in some order.
        final Set<String> productIds = new HashSet<>();
        final Map<String,?> templates = (Map) o;
        for (final Map.Entry<String,?> e : templates.entrySet()) {
            if( e.getValue() instanceof Map ) {
                final Map<String,?> entry = (Map)e.getValue();
                final Object products = entry.get("products");
                if( products != null ) {
                    if( products instanceof Map ) {
                        productIds.addAll(((Map)products).keySet());
                    } else if( products instanceof List ) {
                        productIds.addAll((List<? extends String>) products);
                    }
                }
            }
        }

        return StringUtils.join(productIds, ',');
    }

}
