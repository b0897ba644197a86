/*
 * Runs one composite template apply as a job. It reads the template file, evaluates its content
 * with the context properties, parses it, picks one inline template and collects that template's
 * configurations. Unless the strategy check skips it, the configurations are converted into a
 * snapshot template archive, written to a temporary file, imported, and then applied through the
 * template service. The job then waits for the inner apply job. The three service holders are
 * shared with the owning service, so each get returns whatever service is bound at that moment.
 */
package com.zallador.platform.management.template.composite.impl;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.TemplateOperationResult;
import com.zallador.platform.management.common.template.TemplateService;
import com.zallador.platform.management.common.template.composite.ApplyCompositeTemplateContext;
import com.zallador.platform.management.common.template.composite.ApplyCompositeTemplateStrategy;
import com.zallador.platform.management.common.template.dto.ConfigurationOptionDTO;
import com.zallador.platform.management.common.template.dto.TemplateMetadataDTO;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.template.TemplateMetadataFactory;
import com.zallador.platform.management.template.composite.common.convert.SnapshotTemplateConverter;
import com.zallador.platform.management.template.composite.common.yaml.DefaultCompositeTemplateParserContext;
import com.zallador.platform.management.template.composite.convert.SnapshotTemplateConverterFactory;
import com.zallador.platform.management.template.composite.tools.vars.CompositeTemplateContentEvaluator;
import com.zallador.platform.management.template.composite.yaml.CompositeTemplateYamlParser;
import com.zallador.platform.management.template.composite.yaml.CompositeTemplateYamlParserFactory;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class ApplyCompositeTemplateJob implements JobCallable<Void> {

	/**
	 * Progress percentages, reported in this order as the stages start: 5 evaluating, 10
	 * resolving, 20 configurations, 30 converting, 40 importing, 60 applying, 100 done.
	 */
	private static final int PROGRESS_DONE = 100;

	private static final int PROGRESS_APPLYING = 60;

	private static final int PROGRESS_IMPORTING = 40;

	private static final int PROGRESS_CONVERTING = 30;

	private static final int PROGRESS_CONFIGURATIONS = 20;

	private static final int PROGRESS_RESOLVING_INLINE_TEMPLATE = 10;

	private static final int PROGRESS_EVALUATING = 5;

	/**
	 * Composite alias, then inline template alias. For example, "base" and "web" give "base_web".
	 */
	private static final String SNAPSHOT_TEMPLATE_ALIAS_FORMAT = "%s_%s";

	private static final Logger logger = LoggerFactory.getSlf4jLogger(ApplyCompositeTemplateJob.class);

	/**
	 * The constructor replaces these initial holders with the ones passed in, so the holders
	 * created here are never read.
	 */
	private AtomicReference<TemplateService> snapshotTemplateService = new AtomicReference<TemplateService>();

	private AtomicReference<InventoryService> inventoryService = new AtomicReference<InventoryService>();

	private AtomicReference<JobManagerExService> jobManagerService = new AtomicReference<JobManagerExService>();

	private ApplyCompositeTemplateContext templateContext;

	public ApplyCompositeTemplateJob(ApplyCompositeTemplateContext templateContext,
			AtomicReference<TemplateService> snapshotTemplateService,
			AtomicReference<InventoryService> inventoryService,
			AtomicReference<JobManagerExService> jobManagerService) {
		this.templateContext = templateContext;
		this.snapshotTemplateService = snapshotTemplateService;
		this.inventoryService = inventoryService;
		this.jobManagerService = jobManagerService;
	}

	public String getDescription() {
		return "Apply composite template.";
	}

	@Override
	public Void call(JobContextEx jobContext) throws PlatformManagerException {
		// With no template file the job ends at once and sets no progress.
		File templateFile = templateContext.getTemplate();

		if (templateFile == null) {
			logger.warn("Composite template file not provided. Skipping apply template operation.");
			return null;
		}

		logger.info("Begin applying composite template...");
		logger.trace("Composite template located under {}", templateFile.getAbsolutePath());
		try {
			execute(jobContext);
		} catch (IOException e) {
			// IOExceptions from reading, storing or the inner job's WARNING status reach the
			// caller as PlatformManagerException.
			throw new PlatformManagerException(e);
		}
		logger.info("Finish applying composite template.");
		// This is also reached when execute returns early on a skip, so a skipped apply still ends
		// at 100 with "Done.".
		jobContext.setProgress(PROGRESS_DONE);
		jobContext.setProgressDescription("Done.");

		return null;
	}

	private void execute(JobContextEx jobContext) throws PlatformManagerException, IOException {
		setProgress(jobContext, PROGRESS_EVALUATING, "Evaluating template content.");
		// Never null here: a missing context properties object becomes an empty one.
		Properties externalProperties = getProperties();
		// The evaluated map, not the raw file text, is what the parser works on. The external
		// properties go to both the evaluator and the parser.
		Map<String, ?> evaluateTemplateContent = getEvaluatedTemplateContent(templateContext
				.getTemplate(), externalProperties);

		CompositeTemplateYamlParser parser = createParser(evaluateTemplateContent,
				externalProperties);
		setProgress(jobContext, PROGRESS_RESOLVING_INLINE_TEMPLATE, "Resolving inline template.");
		Optional<String> firstTemplateAlias = getInlineTemplateAlias(parser);
		// No layer or no template alias ends the job quietly, without an error.
		if (!firstTemplateAlias.isPresent()) {
			logger.warn("Skipping apply composite tempalte as target inline template cannot be obtained");
			return;
		}
		String targetIntlineTemplateAlias = firstTemplateAlias.get();
		logger.info("Target inline template alias resolved to {}", targetIntlineTemplateAlias);
		setProgress(jobContext, PROGRESS_CONFIGURATIONS, "Resolving inline template configurations.");
		Map<ConfigurationInstance, Map<String, ?>> configurations = parseConfigurations(parser,
				targetIntlineTemplateAlias);
		// Configurations are parsed before this check because the set of targeted runtime
		// components comes from their keys.
		if (skipApply(configurations.keySet())) {
			return;
		}
		String compositeTemplateAlias = parser.getAlias();
		String snapshotTemplateAlias = String.format(SNAPSHOT_TEMPLATE_ALIAS_FORMAT,
				compositeTemplateAlias, targetIntlineTemplateAlias);
		logger.info("Effective inline template alias will be {}", snapshotTemplateAlias);
		String snapshotTemplateDescription = String.format("Generated from composite template %s",
				compositeTemplateAlias);
		setProgress(jobContext, PROGRESS_CONVERTING, "Converting inline template to snapshot template.");
		SnapshotTemplateConverter converter = createConverter(snapshotTemplateAlias,
				snapshotTemplateDescription);
		converter.setConfigurations(configurations);
		// Conversion only works after setConfigurations has been called.
		byte[] snapshotTemplate = converter.convert();
		File tempTemplateFile = storeSnapshotTemplateArchive(snapshotTemplate);
		setProgress(jobContext, PROGRESS_IMPORTING, "Importing inline template.");
		logger.info("Importing inline template {}...", snapshotTemplateAlias);
		try {
			// The import takes a file, so the archive bytes are first written to a temporary file.
			snapshotTemplateService.get().importTemplate(tempTemplateFile);
		} finally {
			// The temporary file is removed whether or not the import throws. If deletion fails,
			// it is scheduled for removal when the JVM exits.
			if (!tempTemplateFile.delete()) {
				tempTemplateFile.deleteOnExit();
			}
		}
		setProgress(jobContext, PROGRESS_APPLYING, "Applying inline template.");
		// The snapshot is applied under the same alias it was imported with, so the alias must not
		// change between import and apply.
		TemplateMetadata templateMetadata = createApplyTemplateMetadata(snapshotTemplateAlias,
				templateContext);
		logger.info("Applying inline template {}...", snapshotTemplateAlias);
		TemplateOperationResult templateOperationResult = snapshotTemplateService.get()
				.applyTemplate(snapshotTemplateAlias, templateMetadata);
		// applyTemplate only returns a job id. The job is looked up and blocked on so that this
		// job finishes only after the inner one.
		Job<?> templateJob = jobManagerService.get().getJob(templateOperationResult.getJobId());
		templateJob.waitForResult();
		// A WARNING status from the inner job is raised as an IOException carrying its status
		// text.
		if (templateJob.getStatus() == JobStatus.WARNING) {
			throw new IOException(templateJob.getStatusAsString());
		}
		logger.info("Apply inline template {} finished.", snapshotTemplateAlias);
	}

	private void setProgress(JobContextEx jobContext, int progress, String progressDescription) {
		jobContext.setProgress(progress);
		jobContext.setProgressDescription(progressDescription);
	}

	/**
	 * The context already returns a copy, so callers may change the result freely.
	 */
	private Properties getProperties() {
		Properties externalProperties = templateContext.getProperties();
		if (externalProperties == null) {
			externalProperties = new Properties();
		}
		return externalProperties;
	}

	private boolean skipApply(Set<ConfigurationInstance> configurationInstances)
			throws PlatformManagerException {
		// Only PRESENT_COMPONENTS_ONLY can cause a skip. Any other strategy applies regardless of
		// what is installed.
		if (templateContext.getStrategy() == ApplyCompositeTemplateStrategy.PRESENT_COMPONENTS_ONLY
				&& !allTemplateComponentsAlreadyPresent(configurationInstances)) {
			logger.info("Skipping apply composite template as some of the target runtime components are not present on the current installation.");
			return true;
		}
		return false;
	}

	/**
	 * check present / not present components on the machine
	 */
	private boolean allTemplateComponentsAlreadyPresent(
			Set<ConfigurationInstance> configurationInstances) throws PlatformManagerException {
		// Compares id sets. If the template targets {a, b} and {a, b, c} is installed, the result
		// is true. If it targets {a, d}, the result is false. An empty configuration set gives an
		// empty target set, which containsAll accepts.
		Set<String> templateRuntimeComponents = configurationInstances.stream().map(
				ConfigurationInstance::getRuntimeComponentId).collect(Collectors.toSet());
		Set<String> presentRuntimeComponents = inventoryService.get().getRuntimeComponents()
				.stream().map(RuntimeComponent::getId).collect(Collectors.toSet());
		logger.debug("Runtime component ids targeted by the template: {}",
				templateRuntimeComponents.stream().collect(Collectors.joining(", ")));
		logger.debug("Runtime component ids present on the current installation: {}",
				presentRuntimeComponents.stream().collect(Collectors.joining(", ")));
		return presentRuntimeComponents.containsAll(templateRuntimeComponents);
	}

	/**
	 * Create Metadata for template
	 */
	private TemplateMetadata createApplyTemplateMetadata(String alias,
			ApplyCompositeTemplateContext context) {
		TemplateMetadataDTO templateMetadataDto = new TemplateMetadataDTO();
		templateMetadataDto.setAlias(alias);
		ConfigurationOptionDTO configOptionDto = new ConfigurationOptionDTO();
		// May be null, since the context returns null when it holds no properties.
		Properties contextProperties = context.getProperties();
		if (contextProperties == null) {
			contextProperties = new Properties();
		}
		// Defaults to true when the key is absent. parseBoolean treats any value but "true" in any
		// case as false, so "yes" gives false.
		boolean restartRuntimes = Boolean.parseBoolean(contextProperties.getProperty(
				"restartRuntimes", "true"));
		configOptionDto.setRestartRuntimeComponents(restartRuntimes);
		if (restartRuntimes) {
			logger.info("Configuration Option \"Automatic restart of Runtimes\" is Enabled. Runtimes will be automatically restarted by SPM if indicated by the respective Product Plug-ins.");
		} else {
			logger.info("Configuration Option \"Automatic restart of Runtimes\" is Disabled. Runtimes will not be automatically restarted by SPM.");
		}
		// Defaults to false when absent. Only "true" in any case enables it.
		boolean rollbackConfigurations = Boolean.parseBoolean(contextProperties
				.getProperty("rollbackConfigurations", "false"));
		configOptionDto.setRollbackConfigurations(rollbackConfigurations);
		if (rollbackConfigurations) {
			logger.info("Configuration Option \"Rollback Configurations \" is Enabled.");
		} else {
			logger.info("Configuration Option \"Rollback Configurations \" is Disabled.");
		}
		templateMetadataDto.setConfigurationOption(configOptionDto);

		return TemplateMetadataFactory.createDomainObject(templateMetadataDto);
	}

	/**
	 * Create temporary File for import into template service
	 */
	private File storeSnapshotTemplateArchive(byte[] snapshotTemplate) throws IOException {
		// The caller owns this file and must delete it. execute does so after importing.
		File tempTemplateFile = FileSystemTools.createTempFile("composite-template", "import");
		FileSystemTools.writeByteArrayToFile(snapshotTemplate, tempTemplateFile);
		return tempTemplateFile;
	}

	/**
	 * parse the configurations of the inline template
	 */
	private Map<ConfigurationInstance, Map<String, ?>> parseConfigurations(
			CompositeTemplateYamlParser parser, String firstTemplateAlias)
			throws PlatformManagerException {
		// A new parser context is created for each call.
		return parser.getTemplateConfiguration(new DefaultCompositeTemplateParserContext(),
				firstTemplateAlias);
	}

	private SnapshotTemplateConverter createConverter(String targetTemplateAlias, String description) {
		return SnapshotTemplateConverterFactory.create(targetTemplateAlias, description);
	}

	/**
	 * create parser from template
	 */
	private CompositeTemplateYamlParser createParser(Map<String, ?> evaluateTemplateContent,
			Properties externalProperties) {
		return CompositeTemplateYamlParserFactory.createParser(evaluateTemplateContent,
				externalProperties);
	}

	/**
	 * get inline template alias
	 */
	private Optional<String> getInlineTemplateAlias(CompositeTemplateYamlParser parser) {
		logger.info("Resolving target inline template alias...");
		// Only the first layer in the parser's returned order is used. Any other layers are
		// ignored.
		Optional<String> firstLayer = parser.getLayersForProvisioning().stream().findFirst();
		if (!firstLayer.isPresent()) {
			logger.warn("Layer for provisioning not defined. Cannot obtain target inline template alias.");
			return Optional.empty();
		}
		String targetLayerId = firstLayer.get();
		logger.info("Target layer resolved to {}", targetLayerId);

		Collection<String> templateAliasesForProvisioning = parser
				.getTemplateAliasesForProvisioning(targetLayerId);
		// Only the first alias of that layer is used. A layer with several aliases is logged but
		// not rejected.
		Optional<String> firstTemplateAlias = templateAliasesForProvisioning.stream().findFirst();
		if (!firstTemplateAlias.isPresent()) {
			logger.warn("Template alias for layer {} not defined. Cannot obtain target inline template alias.",
					targetLayerId);
			return Optional.empty();
		}
		if (templateAliasesForProvisioning.size() > 1) {
			logger.warn("Layer {} contains multiple inline templates. Only the first one will be used.",
					targetLayerId);
		}
		return firstTemplateAlias;
	}

	/**
	 * get evaluated Template Content
	 */
	private Map<String, ?> getEvaluatedTemplateContent(File compositeTemplateFile,
			Properties externalProperties) throws IOException {

		// The whole file is read into memory and decoded with the charset from CharacterTools
		// before evaluation.
		byte[] bytes = Files.readAllBytes(compositeTemplateFile.toPath());
		String templateContent = new String(bytes, CharacterTools.UNICODE_CHARSET);
		CompositeTemplateContentEvaluator contentEvaluator = new CompositeTemplateContentEvaluator(
				templateContent, externalProperties);
		return contentEvaluator.evaluate();
	}
}
