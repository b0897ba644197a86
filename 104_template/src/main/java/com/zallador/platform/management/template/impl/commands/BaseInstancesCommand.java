/*
 * Processes the instances listed in a template. execute reads the INSTANCES model and replaces the
 * inventory cache with an empty map. For each instance it then resolves the instance's data URL to
 * a properties file under the metadata directory and loads that file. It rewrites every key ending
 * in .file to an absolute path, decrypts the values with the template's shared secret, and passes
 * the result to the subclass's handleInstance. Subclasses choose what each instance needs and may
 * call updateInstance, which blocks on an update job and turns any failure into a failed event and
 * a warning. The cache is emptied again once the loop completes.
 */
package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.WrongSharedSecretException;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.template.common.Instance;
import com.zallador.platform.management.template.impl.events.TemplateEventSender;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.CryptoException;
import com.zallador.platform.management.util.DecryptionTools;
import com.zallador.platform.management.util.Eval;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.slf4j.Logger;

public abstract class BaseInstancesCommand extends BaseTemplateCommand {
	
	private static final Logger logger = LoggerFactory.getSlf4jLogger(BaseInstancesCommand.class);
	
	/**
	 * These collaborators come in through the constructor and reach subclasses through the public
	 * getters at the end of the class.
	 */
	private final InstanceManagementService instanceManagementService;
	private final InventoryExService inventoryService;
	private final TemplateEventSender eventSender;
	
	public BaseInstancesCommand(InstanceManagementService instanceManagementService, InventoryExService inventoryService,
			TemplateEventSender eventSender) {
		this.instanceManagementService = instanceManagementService;
		this.inventoryService = inventoryService;
		this.eventSender = eventSender;
	}
	
	@Override
	public void execute(TemplateCommandContext commandContext) throws PlatformManagerException, IOException {
		TemplateItemModel<Instance> model = commandContext.getTemplate().getModel(Types.INSTANCES);
		Collection<Instance> items = model.getItems();
		// A null or empty list returns before the inventory cache is touched, so neither cache
		// reset happens.
		if(items == null || items.isEmpty()) {
			logger.info("No instances to be processed found.");
			return;
		}
		logger.info("Processing {} instances...",items.size());
		
		//Reset inventory cache before processing instances.
		getInventoryService().updateCache(new HashMap<>());
		// The installed products are read after the reset and are used here only for the log line.
		Collection<Product> installedProductsInvalidated = getInventoryService().getInstalledProducts();
		logger.info("Currently Installed Products: {}", concatProductIds(installedProductsInvalidated));
		
		
		for(Instance instance : items) {
			// A bad data URL or a path outside the metadata directory throws out of execute. The
			// remaining instances are not processed and the closing cache reset is skipped.
			File instanceMetadata = createDataFile(instance, model.getMetadataDir());
			Properties instanceConfiguration = getInstanceConfigration(instanceMetadata);
			
			// At trace level the whole configuration is logged as loaded, before decryptPasswords
			// runs. Otherwise only the runtime component id is logged.
			if(logger.isTraceEnabled()) {
				logger.trace("Processing Instance {} using properties {}.", instance.getRuntimeComponentId(), 
						instanceConfiguration);
			}else {
				logger.info("Processing Instance {}.", instance.getRuntimeComponentId());
			}
			// Decryption runs per instance, so a wrong shared secret aborts execute at the first
			// instance, before handleInstance is called for it.
			handleInstance(instance, decryptPasswords(commandContext, instanceConfiguration));
		}
		getInventoryService().updateCache(new HashMap<>());
	}

	/**
	 * Decrypts with DecryptionTools and the shared secret from the template metadata. Any
	 * CryptoException is rethrown as WrongSharedSecretException, with the original as cause.
	 */
	private Properties decryptPasswords(TemplateCommandContext commandContext, Properties instanceConfiguration) throws WrongSharedSecretException {
		String sharedSecret = commandContext.getTemplateMetadata().getSharedSecret();
		
		try {
			return new DecryptionTools().decrypt(instanceConfiguration, sharedSecret);
		} catch (CryptoException e) {
			throw new WrongSharedSecretException("SPMTEME0050", e, BaseInstancesCommand.class);
		}
	}
	
	/**
	 * Appends each id followed by " ,". For example, products A and B give "A ,B ," and an empty
	 * collection gives "".
	 */
	private String concatProductIds(Collection<Product> products) {
		StringBuilder productIds = new StringBuilder();
		for(Product product: products) {
			productIds.append(product.getId());
			productIds.append(" ,");
		}
		return productIds.toString();
	}

	/**
	 * Blocks until the update job finishes and logs its status. Any exception, from starting the
	 * job or from waiting on it, becomes a failed event plus a warning, so the caller's loop
	 * carries on.
	 */
	protected void updateInstance(Properties instanceConfiguration, String runtimeComponentId) {
		try {
			logger.info("Updating instance {}.", runtimeComponentId);
			Job<?> updateInstance = getInstanceManagementService().updateInstance(runtimeComponentId, instanceConfiguration);
			logger.info("Waiting on job {} for instance update...", updateInstance.getId());
			updateInstance.waitForResult();
			logJobStatus(updateInstance);
		}catch (Exception e) {
			String reason = getExceptionLogMessage("Cannot Update Instance.", e);
			getEventSender().sendFailedEvent(reason);

			addWarning(reason);
		}
	}

	protected abstract void handleInstance(Instance instance, Properties instanceConfiguration);

	/**
	 * Returns true exactly when the instance has no container product id.
	 */
	protected boolean isContainerProduct(Instance instance) {
		return instance.getContainerProductId() == null;
	}

	/**
	 * Passes the runtime component id through Eval.loose together with the instance configuration.
	 * CreateInstancesCommand uses this result both for existence lookups and as the id given to
	 * updateInstance.
	 */
	protected String evalInstanceName(Instance instance, Properties instanceConfiguration) {
		return Eval.loose(instance.getRuntimeComponentId(), instanceConfiguration);
	}
	
	/**
	 * Only the path part of the data URL is used, and it is taken as a child of metadataDir. For
	 * example, a URL with path /inst/a.properties resolves to <metadataDir>/inst/a.properties.
	 */
	private File createDataFile(Instance instance, File metadataDir) throws MalformedURLException {
		String dataPath = new URL(instance.getData()).getPath();
		File dataFile = new File(metadataDir, dataPath);
		// With a null metadataDir the path stands alone and no containment check is made.
		if (metadataDir != null) {
			Path basePath = metadataDir.toPath().toAbsolutePath().normalize();
			Path dataFilePath = dataFile.toPath().toAbsolutePath().normalize();
			// Both sides are normalized first, so a path such as /../other.properties resolves
			// above the base and is rejected here.
			if (!dataFilePath.startsWith(basePath)) {
				throw new MalformedURLException(String.format("Instance data %s resolves outside of the metadata directory.",
						instance.getData()));
			}
		}
		return dataFile;
	}

	/**
	 * The file is read through a Reader in CharacterTools.UNICODE_CHARSET rather than the
	 * byte-stream form of Properties.load. The stream is closed before any path rewriting happens.
	 */
	private Properties getInstanceConfigration(File instanceMetadata) throws IOException {
		Properties instanceConfiguration = new Properties();
		try(InputStreamReader is = new InputStreamReader(new FileInputStream(instanceMetadata), CharacterTools.UNICODE_CHARSET)) {
			instanceConfiguration.load(is);
		}
		updateLicenseLocation(instanceConfiguration);
		return instanceConfiguration;
	}

	/**
	 * Every key ending in ".file" is rewritten, whatever it names. For example, license/key.xml
	 * becomes <install dir>/license/key.xml after normalization removes "." and ".." segments.
	 * Setting an existing key adds no new names, so the enumeration is not disturbed.
	 */
	private void updateLicenseLocation(Properties properties) {
		Enumeration<?> propertyNames = properties.propertyNames();
		while (propertyNames.hasMoreElements()) {
			String propertyName = (String) propertyNames.nextElement();
			if (propertyName.endsWith(".file")) {
				String pathProperty = properties.getProperty(propertyName);
				String absolutePath = new File(Suite.getSagInstallDir(), pathProperty).toPath().normalize().toFile()
						.getAbsolutePath();
				logger.info("Path Property {} is resolved to {}", propertyName, absolutePath);
				properties.setProperty(propertyName, absolutePath);
			}
		}
	}

	public InstanceManagementService getInstanceManagementService() {
		return instanceManagementService;
	}

	public InventoryExService getInventoryService() {
		return inventoryService;
	}

	public TemplateEventSender getEventSender() {
		return eventSender;
	}
}
