package com.zallador.platform.management.template.impl.executors;

import static com.zallador.platform.management.common.template.Types.CONFIGURATION;
import static com.zallador.platform.management.common.template.Types.FILES;
import static com.zallador.platform.management.common.template.Types.FIXES;
import static com.zallador.platform.management.common.template.Types.PRODUCTS;

import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.template.impl.commands.TemplateCommand;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;
import com.zallador.platform.management.template.impl.commands.TemplateCompositeCommand;
import com.zallador.platform.management.template.impl.commands.store.StoreConfigurationsCommand;
import com.zallador.platform.management.template.impl.commands.store.StoreConfigurationsOrderCommand;
import com.zallador.platform.management.template.impl.commands.store.StoreFilesCommand;
import com.zallador.platform.management.template.impl.commands.store.StoreFixesCommand;
import com.zallador.platform.management.template.impl.commands.store.StoreProductsCommand;
import com.zallador.platform.management.template.impl.commands.store.StoreTemplateMetadataCommand;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;

/**
 * This class encapsulates the Template Snapshot phases that export
 * the current state of products configuration items to the template folder
 * and keeps the created templates in a {@link SnapshotTemplateStorage}.
 */
public class TemplateDataSource extends TemplateCommandsExecutor {

	/**
	 * The logger
	 */
	private static Logger logger = LoggerFactory.getSlf4jLogger(TemplateDataSource.class);
	/**
	 * Each reference is set once in the constructor and only read afterwards.
	 */
	private final AtomicReference<SecureConfigurationService> configurationService = new AtomicReference<>();
	private final AtomicReference<SnapshotTemplateStorage> storage = new AtomicReference<>();
	private final AtomicReference<InventoryExService> inventoryService = new AtomicReference<>();

	/**
	 * @param configurationService
	 *            The configuration entities storage service
	 * @param inventoryService
	 *            The inventory service
	 * @param storage
	 *            The storage for templates
	 */
	public TemplateDataSource(SecureConfigurationService configurationService,
                             InventoryExService inventoryService,
                             SnapshotTemplateStorage storage) {
		this.configurationService.set(configurationService);
		this.inventoryService.set(inventoryService);
		this.storage.set(storage);
	}

	/**
	 * Stores the template metadata, runs the store commands for the template's
	 * artifacts and finally registers the template ({@link TemplateInfoModel})
	 * in the storage.
	 * 
	 * @param template
	 *            The {@link TemplateInfoModel} instance describing the
	 *            template's instance.
	 * @param templateMetadata
	 *            The {@link TemplateMetadata} instance describing the
	 *            template's model.
	 * @return the warnings collected from the executed commands.
	 * @throws PlatformManagerException
	 *             if the template execution is not successful.
	 * @throws IOException
	 *             if file system data access is involved by the template
	 *             commands and that operation encountered a run-time problem.
	 */
	public Collection<String> create(TemplateInfoModel template, TemplateMetadata templateMetadata)
			throws PlatformManagerException, IOException {
		// The template is stored only after every command succeeds. If execute throws, nothing is
		// registered, although files already written by earlier commands stay.
		Collection<String> warnings = execute(template, templateMetadata);
		// Replaces any template already registered under the same alias.
		storage.get().put(template.getAlias(), template);

		return warnings;
	}

	/**
	 * Throws NotFoundResourceException for an unknown alias instead of returning null.
	 */
	public TemplateInfoModel retrieve(String templateAlias) throws PlatformManagerException {
		if (!storage.get().containsKey(templateAlias)) {
			throw new NotFoundResourceException();
		}
		return storage.get().get(templateAlias);
	}

	/**
	 * An unmodifiable view over the storage's values. It reflects later registrations and
	 * deletions but cannot be used to change them.
	 */
	public Collection<TemplateInfoModel> retrieve() {
		return Collections.unmodifiableCollection(storage.get().getAll());
	}

	/**
	 * Registers without running any command or writing files. An existing entry with the same
	 * alias is replaced.
	 */
	public void registerTemplate(TemplateInfoModel template) {
		String alias = template.getAlias();
		storage.get().put(alias, template);
	}

	/**
	 * An unknown alias throws NotFoundResourceException through retrieve before anything on disk
	 * is touched.
	 */
	public void deleteTemplate(String templateAlias) throws PlatformManagerException, IOException {

		TemplateInfoModel templateInfoModel = retrieve(templateAlias);
		File templateDir = templateInfoModel.getTemplateDir();

		boolean recursiveDelete = FileSystemTools.recursiveDelete(templateDir);
		// A failed directory delete is only logged. The template is still removed from storage, so
		// it can no longer be retrieved even though files may remain.
		if (!recursiveDelete) {
			logger.warn("Could not succesfully delete {}", templateDir);
		}

		storage.get().remove(templateAlias);
	}

	/**
	 * No INSTANCES or MIGRATION command is registered, so a snapshot skips those types even when
	 * the metadata has options for them.
	 */
	@Override
	protected void initCommands(Map<Types, TemplateCommand> commands) throws PlatformManagerException {
		try {
			commands.put(CONFIGURATION, TemplateCompositeCommand.create(
					new StoreConfigurationsCommand(configurationService.get()),
					new StoreConfigurationsOrderCommand()));

			commands.put(PRODUCTS, TemplateCompositeCommand.create(
					new StoreProductsCommand()));

			commands.put(FIXES, new StoreFixesCommand());
			commands.put(FILES, new StoreFilesCommand(configurationService.get(), inventoryService.get()));

		} catch (JAXBException e) {
			throw new PlatformManagerException(e);
		}
	}

	@Override
	public Collection<String> execute(TemplateInfoModel template, TemplateMetadata templateMetadata)
			throws PlatformManagerException, IOException {
		// The metadata is written first and regardless of the metadata options. If this step
		// fails, none of the store commands run.
		try {
			StoreTemplateMetadataCommand storeTemplateMetadataCommand = new StoreTemplateMetadataCommand();
			storeTemplateMetadataCommand.execute(new TemplateCommandContext(template, templateMetadata));
		} catch (JAXBException e) {
			throw new PlatformManagerException(e);
		}

		// The base execute runs the store commands and collects their warnings, so create gets the
		// warnings only when the metadata step has succeeded.
		return super.execute(template, templateMetadata);
	}
}
