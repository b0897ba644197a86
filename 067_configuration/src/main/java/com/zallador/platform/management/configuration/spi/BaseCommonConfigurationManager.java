package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.ServiceRegistryKeyProvider;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.serializer.ConfigurationSourceFactory;
import com.zallador.platform.management.instance.PathResolver;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.FileSystemTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;

/**
 * Basic configuration manager implementation that is inherited by default configuration managers in the PMC.
 */
public abstract class BaseCommonConfigurationManager extends BaseLDAPTools implements ConfigurationManager {

	protected static final String PROP_RUNTIME_COMPONENT_ID = "runtimeComponentId";

	private static final String VARIABLE_EXPRESSION = "${";

	private static final String CONFIG_COMMENT = "This configuration file was written by: "
			+ BaseCommonConfigurationManager.class.getCanonicalName();

	/**
	 * Bind and unbind callbacks can swap these services while other threads read them, so they are
	 * held in AtomicReferences. Any get() may return null after an unset.
	 */
	private AtomicReference<ConfigurationSerializer> configurationSerializer =
			new AtomicReference<>();

	private AtomicReference<InventoryService> inventoryService = new AtomicReference<>();

	private AtomicReference<PathResolver> pathResolver = new AtomicReference<>();

	public static final String KEY_CONFIG_FILE = "configuration";

	public static final String CONFIGURATION_NOT_SET_KEY = "SPMCFGE0193";

	protected String configFileName;

	protected final ServiceRegistryKeyProvider getServiceRegistryKeyProvider() {
		return new SimpleKeyProvider(PROP_RUNTIME_COMPONENT_ID);
	}

	/**
	 * The key provider method is final, so this field initializer, which runs before any subclass
	 * constructor, cannot reach an overridden version. Factories are keyed by their
	 * "runtimeComponentId" property.
	 */
	private ServiceRegistry<ConfigurationInstanceFactory> configurationInstanceFactories =
			new ServiceRegistryImpl<>(getServiceRegistryKeyProvider());

	public BaseCommonConfigurationManager() {
		// Default constructor
	}

	@Override
	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent)
			throws IOException, PlatformManagerException {

		Collection<ConfigurationInstance> configurationInstances = new ArrayList<>();
		// Every factory registered under this runtime component id contributes its instances, and
		// no match yields an empty list. Each factory sees the component with a product whose
		// profile directory has been filled in where possible.
		for (ConfigurationInstanceFactory service : configurationInstanceFactories.findServices(runtimeComponent
				.getId())) {
			Collection<ConfigurationInstance> createConfigurationInstances =
					service.createConfigurationInstances(new ProductDecoratedRuntimeComponentEx(runtimeComponent,
							getProduct(runtimeComponent)));
			configurationInstances.addAll(createConfigurationInstances);
		}
		return configurationInstances;
	}

	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
			ConfigurationStatus status) throws IOException, PlatformManagerException {
		ConfigurationSource createConfigurationSource =
				ConfigurationSourceFactory.createConfigurationSource(configurationInstance);
		// With no serializer bound, get() returns null and this throws NullPointerException.
		return configurationSerializer.get().deserialize(createConfigurationSource);
	}

	@Override
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, Object configurationObject) throws IOException,
			PlatformManagerException {
		URL configUrl = configurationInstance.getURL();
		ConfigurationSource configurationSource =
				ConfigurationSourceFactory.createConfigurationSource(configurationInstance, configurationObject);

		String serializedConfig = configurationSerializer.get().serialize(configurationSource);
		// Overwrites the file at the instance URL in the source's encoding. The returned status
		// tells the caller that the change needs a restart.
		FileSystemTools.writeStringToFile(configUrl, serializedConfig, configurationSource.getEncoding());

		return ConfigurationStatus.PENDING_RESTART;
	}

	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject)
			throws IOException, PlatformManagerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {
		throw new UnsupportedOperationException();
	}

	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY, unbind = "unsetConfigurationSerializer")
	public void setConfigurationSerializer(ConfigurationSerializer configurtionSerializer) {
		configurationSerializer.set(configurtionSerializer);
	}

	public void unsetConfigurationSerializer(ConfigurationSerializer configurtionSerializer) {
		// Clears the field only if the serializer being unbound is still the current one, so a
		// late unbind of an old service does not remove a newer binding.
		configurationSerializer.compareAndSet(configurtionSerializer, null);
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
	public void setInventoryService(InventoryService inventoryService) {
		this.inventoryService.set(inventoryService);
	}

	/**
	 * @param inventoryService the inventory service that has been unregistered
	 */
	public void unsetInventoryService(InventoryService inventoryService) {
		this.inventoryService.compareAndSet(inventoryService, null);
	}

	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, unbind = "removeConfigurationInstanceFactory")
	public void addConfigurationInstanceFactory(ConfigurationInstanceFactory configurationInstanceFactory,
			Map<String, String> properties) {
		configurationInstanceFactories.add(configurationInstanceFactory, properties);
	}

	public void removeConfigurationInstanceFactory(ConfigurationInstanceFactory configurationInstanceFactory,
			Map<String, String> properties) {
		configurationInstanceFactories.remove(configurationInstanceFactory, properties);
	}

	private ProductEx getProduct(RuntimeComponentEx runtimeComponent) {
		// A profile directory the product already knows is kept as is. Otherwise it is looked up
		// through the inventory, and the result may still be null.
		if (runtimeComponent.getProduct().getProfileDir() != null) {
			return runtimeComponent.getProduct();
		}
		return new ProfileDecoratedProductEx(runtimeComponent.getProduct(), getProfileDir(runtimeComponent));
	}

	/**
	 * Returns the most appropriate profile directory for the supplied runtime component or <code>null</code> if it
	 * cannot be found.
	 *
	 * <p>This method calculates the profile directory by consulting with the inventory service. The product to which
	 * the supplied runtime component belongs may define the profile directory in its runtime component inventory. If
	 * this information is not present then the profile directory can be calculated using information about the parents
	 * of the runtime components i.e. if the runtime component (or one of its parents) is a process then the instance
	 * home is used instead.</p>
	 *
	 * @param runtimeComponent
	 *            the details of the runtime component
	 * @return the most appropriate profile directory for the supplied runtime component
	 */
	private File getProfileDir(RuntimeComponent runtimeComponent) {
		if (runtimeComponent == null) {
			return null;
		}

		File profileDir = getDefaultProfileDir(runtimeComponent);
		// Lookup order starts with the product's profile directory from the inventory. A PROCESS
		// stops here and falls back to its instance home. Other categories walk up the parent
		// chain, which ends at a process or at a parent that cannot be found.
		if (runtimeComponent.getCategory() == Category.PROCESS) {
			if (profileDir == null && runtimeComponent instanceof Instance) {
				profileDir = ((Instance) runtimeComponent).getInstanceHome();
			}
			return profileDir;
		}

		if (profileDir != null) {
			return profileDir;
		}
		return getProfileDir(getParentRuntimeComponent(runtimeComponent));
	}

	/**
	 * Gets the default profile directory for the supplied runtime component using information from the inventory
	 * service.
	 *
	 * @param runtimeComponent
	 *            the details of the runtime component
	 * @return the profile directory of the product to which the runtime component belongs or <code>null</code> if it
	 *         cannot be found
	 */
	private File getDefaultProfileDir(RuntimeComponent runtimeComponent) {
		// Only PlatformManagerException is turned into null. An unbound inventory service still
		// throws NullPointerException.
		try {
			return inventoryService.get().getInstalledProduct(runtimeComponent.getProductId()).getProfileDir();
		} catch (PlatformManagerException e) {
			return null;
		}
	}

	/**
	 * Gets the parent runtime component for the supplied runtime using information from the inventory service.
	 *
	 * @param runtimeComponent
	 *            the details of the runtime component
	 * @return the parent runtime component or <code>null</code> if it cannot be found
	 */
	private RuntimeComponent getParentRuntimeComponent(RuntimeComponent runtimeComponent) {
		try {
			return inventoryService.get().getRuntimeComponent(runtimeComponent.getRuntimeParentId());
		} catch (PlatformManagerException e) {
			return null;
		}
	}

	protected InputStream openConfigForRead(RuntimeComponentEx runtimeComponent) throws PlatformManagerException,
			IOException {
		return new FileInputStream(resolveConfigFile(runtimeComponent));
	}

	protected OutputStream openConfigForWrite(RuntimeComponentEx runtimeComponent) throws PlatformManagerException,
			IOException {
		return new FileOutputStream(resolveConfigFile(runtimeComponent));
	}

	public File resolveConfigFile(RuntimeComponentEx runtimeComponent) throws PlatformManagerException, IOException {
		File result;
		// configFileName must be set before this call. A name containing "${" is expanded by the
		// path resolver and must exist. A plain name is taken relative to the suite install
		// directory and is not checked.
		if (configFileName.contains(VARIABLE_EXPRESSION)) {
			result = resolve(configFileName, runtimeComponent);
		} else {
			// Not a variable expression. Assume simple relative path
			result = new File(runtimeComponent.getProduct().getSuiteInstallDirectory(), configFileName);
		}
		return result;
	}

	protected File resolve(String path, RuntimeComponentEx runtimeComponent) throws PlatformManagerException,
			IOException {
		// e.g. ${rumprofile.dir}/config/logback.xml
		String resolvedPath = getPathResolver().resolve(path, runtimeComponent);
		File file = new File(resolvedPath);
		// Only expanded paths are checked here, so a missing file is reported with its absolute
		// path before any stream is opened.
		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}

		return file;
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetPathResolver")
	public void setPathResolver(PathResolver pathResolver) {
		this.pathResolver.set(pathResolver);
	}

	private PathResolver getPathResolver() {
		return pathResolver.get();
	}

	public void unsetPathResolver(PathResolver samePathResolver) {
		pathResolver.compareAndSet(samePathResolver, null);
	}

	public Properties readPropsFromConfigFile(RuntimeComponentEx runtimeComponent) throws IOException,
			PlatformManagerException {
		// A null or empty configFileName is reported as FileNotFoundException, with the name
		// itself as the message.
		if (null != configFileName && !configFileName.isEmpty()) {

			Properties props = new Properties();
			// try-with-resources closes the stream even if load fails part way.
			try (InputStream is = openConfigForRead(runtimeComponent);) {
				props.load(is);

			}
			return props;
		}

		throw new FileNotFoundException(configFileName);
	}

	public void writePropsToConfigFile(RuntimeComponentEx runtimeComponent, Properties props) throws IOException,
			PlatformManagerException {
		if (null != configFileName && !configFileName.isEmpty()) {
			try (OutputStream os = openConfigForWrite(runtimeComponent);) {
				// The file is truncated and rewritten with only the keys in props, headed by
				// CONFIG_COMMENT and a timestamp comment line.
				props.store(os, CONFIG_COMMENT);

			}
			return;
		}

		throw new FileNotFoundException(configFileName);
	}

}
