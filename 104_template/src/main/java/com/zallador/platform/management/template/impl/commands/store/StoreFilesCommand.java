package com.zallador.platform.management.template.impl.commands.store;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.template.TemplateInfoModel;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.configuration.common.types.keystore.Keystore;
import com.zallador.platform.management.configuration.common.types.keystore.KeystoreTruststoreSettings;
import com.zallador.platform.management.configuration.common.types.keystore.Truststore;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.common.types.portsettings.SSL;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.template.common.Data;
import com.zallador.platform.management.template.common.Location;
import com.zallador.platform.management.template.common.Path;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;

/**
 * A Store Files/External files command. Basically the command scans the local installation's configurations for
 * external files, copies each one of the files into the template, and creates a {@link Location} pointing
 * to the copied location inside the template.
 */
public class StoreFilesCommand extends JaxbTemplateCommand {
	/**
	 * Logs progress and the per-file copy and relativize results.
	 */
	private static final Logger logger = LoggerFactory.getSlf4jLogger(StoreFilesCommand.class);

	private final ConfigurationService configurationService;
	private InventoryExService inventoryService;

	/**
	 * Both services are needed: configurations are found per runtime component, and install
	 * directories come from the inventory.
	 */
	public StoreFilesCommand(final ConfigurationService configurationService,
			final InventoryExService inventoryService) throws JAXBException {
		super(Location.class);

		this.configurationService = configurationService;
		this.inventoryService = inventoryService;
	}

	/**
	 * Creates a Files model from the local installation info, and copies out all external files to the template's files data folder.
	 * Then the model is marshaled to the template's files metadata folder by the name {@code location<RAND_NUM>.xml}
	 * @param commandContext struct containing the template that is being saved.
	 */
	@Override
	public void execute(TemplateCommandContext commandContext) throws IOException {
		// Never throws: scan failures are turned into warnings, so an empty collection may mean
		// nothing was found or everything failed.
		Collection<Location> allLocations = getAllExternalFiles();
		logger.info("Found {} number of external files.", String.valueOf(allLocations.size()));

		TemplateInfoModel template = commandContext.getTemplate();
		TemplateItemModel<Location> locationModel = template.getModel(Types.FILES);

		// The order matters: copyToTemplate reads the path value as read from configuration, and
		// only then does relativizeLocationPath overwrite it. Any failure skips just this file
		// with a warning, and the file is not added to the model.
		for (Location location : allLocations) {
			try {
				copyToTemplate(location, template);
				relativizeLocationPath(location);
				// Name is "location" plus a non-negative random number plus ".xml", for example
				// location5120394471.xml.
				getJaxbMarshaller().marshal(location, generateFile("location", ".xml", template.getModel(Types.FILES).getMetadataDir()));
				locationModel.addItem(location);
			} catch (Exception e) {
				addWarning(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Copies one of the external files from the local installation to a new location. Eventually the new location
	 * should point to a location in the template's file model.
	 * @param location location model containing the location of the external file to copy
	 * @param template current template
	 * @throws IOException
	 */
	private void copyToTemplate(final Location location, final TemplateInfoModel template) throws IOException {
		String locationString = location.getPath().getValue();
		// The value is still the configured path here; a relative value is resolved against the
		// process working directory. A null value makes this constructor throw
		// NullPointerException, which the caller turns into a warning.
		File theExternalFile = new File(locationString);

		// Extra validation of the file
		if (!theExternalFile.exists()) {
			throw new IOException(String.format("External file %s not found!", theExternalFile));
		}

		// The destination of the new file
		final File externalFileTemplateDestination = calculateTemplateFileName(template, theExternalFile);

		// Copy the external file to the template
		logger.info("Copying {} to template as {}...", theExternalFile, externalFileTemplateDestination);
		FileSystemTools.copy(theExternalFile, externalFileTemplateDestination);

		// We want the location value to point to the new file in the template
		URL relativize = relativize(getTemplateExternalsMetadataDir(template), externalFileTemplateDestination);

		// Calculate the hash of the original file
		String md5Hash = FileSystemTools.getMD5Hash(theExternalFile);

		// Apply the info onto the location model containing all the external file's info
		final Data data = new Data();
		data.setValue(relativize);
		data.setHash(md5Hash);
		location.setData(data);
	}

	private File getTemplateExternalsMetadataDir(final TemplateInfoModel template) throws IOException {
		return template.getModel(Types.FILES).getMetadataDir();
	}

	private File getTemplateExternalsDataDir(final TemplateInfoModel template) throws IOException {
		return template.getModel(Types.FILES).getDataDir();
	}

	/**
	 * Picks the first free name in the data folder. If keystore.jks is already taken, the result
	 * is keystore.jks(1), then keystore.jks(2); the suffix follows the extension.
	 */
	private File calculateTemplateFileName(final TemplateInfoModel template, final File theExternalFile) throws IOException {
		File templateExternalsDataDir = getTemplateExternalsDataDir(template);
		String fileName = theExternalFile.getName();
		File externalFileTemplateDestination = new File(templateExternalsDataDir, fileName);

		// Append "(1)", "(2)", ... until a free name is found
		int i = 0;
		while (externalFileTemplateDestination.exists()) {
			externalFileTemplateDestination = new File(templateExternalsDataDir, String.format("%s(%s)", fileName, String.valueOf(++i)));
		}
		return externalFileTemplateDestination;
	}

	/**
	 * Converts an absolute path of a location to a {@link Path.Type#SUITE_INSTALL_RELATIVE suite install relative}
	 * path.
	 * @param location the location model to change the path for.
	 * @throws PlatformManagerException
	 * @throws MalformedURLException
	 */
	private void relativizeLocationPath(final Location location) throws PlatformManagerException, MalformedURLException {
		final Path path = location.getPath();
		String productId = path.getProductId();
		// Relies on setProductId having filled in the product id during the scan.
		final ProductEx installedProduct = inventoryService.getInstalledProduct(productId);
		final File suiteInstallDirectory = installedProduct.getSuiteInstallDirectory();
		String locationPath = path.getValue();
		File locationFile = new File(locationPath);
		// If the file is not under the suite install directory, URI.relativize returns the
		// absolute URI unchanged, so the stored value stays absolute.
		final URL relativize = relativize(suiteInstallDirectory, locationFile);

		String relativeString = String.valueOf(relativize);
		logger.info("Relativizing {} to {} [{}]... Result is: {}", locationFile, Path.Type.SUITE_INSTALL_RELATIVE,
				suiteInstallDirectory, relativeString);
		path.setValue(relativeString);
	}

	/**
	 * Example: base /opt/inst/ and target /opt/inst/common/conf/ks.jks give the relative URI
	 * common/conf/ks.jks, which becomes file:common/conf/ks.jks. A target outside the base keeps
	 * its absolute file URI.
	 */
	private URL relativize(final File baseFile, final File targetFile) throws MalformedURLException {
		final URI relativize = baseFile.toURI().relativize(targetFile.toURI());
		return new URL(new URL("file:"), String.valueOf(relativize.toString()));
	}

	private static final SecureRandom random = new SecureRandom();

	/**
	 * Math.abs(Long.MIN_VALUE) is still negative, so that single value maps to 0. The number is
	 * therefore always between 0 and Long.MAX_VALUE, and names never contain a minus sign.
	 */
	static File generateFile(final String prefix, final String suffix, final File dir) {
		long n = random.nextLong();
		if (n == Long.MIN_VALUE) {
			n = 0L;
		} else {
			n = Math.abs(n);
		}
		return new File(dir, prefix + Long.toString(n) + suffix);
	}

	/**
	 * Scans the local installation's {@link ConfigurationService services} for specific config types
	 * that hold file pointers: port settings, keystore definition and truststore definition.
	 * @return all of the external files found in the existing installation as location models.
	 */
	private Collection<Location> getAllExternalFiles() {
		// Failures are caught at three levels (the component listing, one component, one
		// configuration), so each error drops only its own scope and becomes a warning.
		Collection<Location> allLocations = new ArrayList<>();

		try {
			// Get all runtime components
			Collection<RuntimeComponent> runtimeComponents = inventoryService.getRuntimeComponents();

			for (RuntimeComponent runtimeComponent : runtimeComponents) {
				try {
					// For each runtime component, get all it's configurations
					Collection<ConfigurationInstance> configurations = configurationService.getConfigurationInstances(runtimeComponent.getId());

					for (ConfigurationInstance configurationInstance : configurations) {
						try {
							String configurationTypeId = configurationInstance.getConfigurationTypeId();
							// Stamped on each found location; relativizeLocationPath later needs
							// it to find the suite install directory.
							String productId = runtimeComponent.getProductId();

							// If the type id is one which interests, extract the external files
							if ("COMMON-PORTS".equals(configurationTypeId)) {
								// The target type is inferred from the assignment. If the loaded
								// object is of another class, a ClassCastException is thrown here
								// and turned into a warning.
								PortSettings portSettings = loadConfiguration(configurationInstance);
								final Collection<Location> externalFiles = getExternalFiles(portSettings);
								setProductId(externalFiles, productId);
								allLocations.addAll(externalFiles);
							} else if ("COMMON-TRUSTSTORES".equals(configurationTypeId) ||
									"COMMON-KEYSTORES".equals(configurationTypeId)) {
								KeystoreTruststoreSettings keystoreTruststoreSettings = loadConfiguration(configurationInstance);
								final Collection<Location> externalFiles = getExternalFiles(keystoreTruststoreSettings);
								setProductId(externalFiles, productId);
								allLocations.addAll(externalFiles);
							}
						} catch (Exception e) {
							addWarning(e.getLocalizedMessage());
						}
					}
				} catch (Exception e) {
					addWarning(e.getLocalizedMessage());
				}
			}
		} catch (Exception e) {
			addWarning(e.getLocalizedMessage());
		}

		return allLocations;
	}

	private void setProductId(final Collection<Location> locations, final String productId) {
		for (Location location : locations) {
			location.getPath().setProductId(productId);
		}
	}

	/**
	 * Unchecked: the caller's assigned type decides the cast, which fails at the call site on a
	 * mismatch.
	 */
	@SuppressWarnings("unchecked")
	private <T> T loadConfiguration(final ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {
		return (T) configurationService.loadConfiguration(
				configurationInstance.getRuntimeComponentId(),
				configurationInstance.getId(),
				null
		);
	}

	/**
	 * Collects all external files from the keystore definition.
	 * @param keystoreTruststoreSettings instance of truststore/keystore definition.
	 * @return all of the truststore/keystore definiton external files as location models.
	 */
	private Collection<Location> getExternalFiles(final KeystoreTruststoreSettings keystoreTruststoreSettings) {
		Collection<Location> locations = new ArrayList<>();

		List<Keystore> keystores = keystoreTruststoreSettings.getKeystore();
		for (Keystore keystore : keystores) {
			String keyStoreLocation = keystore.getLocation();
			Location location = new Location();
			Path path = new Path();
			path.setValue(keyStoreLocation);
			// Marks the type now; the value itself is only rewritten to a relative form after the
			// file is copied.
			path.setType(Path.Type.SUITE_INSTALL_RELATIVE);
			location.setPath(path);
			locations.add(location);
		}

		List<Truststore> truststores = keystoreTruststoreSettings.getTruststore();
		for (Truststore truststore : truststores) {
			String truststoreLocation = truststore.getLocation();
			Location location = new Location();
			Path path = new Path();
			path.setValue(truststoreLocation);
			path.setType(Path.Type.SUITE_INSTALL_RELATIVE);
			location.setPath(path);
			locations.add(location);
		}
		return locations;
	}

	/**
	 * Collects all external files from the port settings.
	 * @param portSettings instance of port settings.
	 * @return all of the port setting external files as location models.
	 */
	private Collection<Location> getExternalFiles(final PortSettings portSettings) {
		Collection<Location> locations = new ArrayList<>();

		final List<Port> ports = portSettings.getPort();
		for (Port port : ports) {
			SSL ssl = port.getSSL();
			// Ports without SSL contribute nothing. Keystore or truststore locations that are null
			// are still added and later fail when copied.
			if (ssl != null) {
				final com.zallador.platform.management.configuration.common.types.portsettings.Keystore keystoreDefinition = ssl.getKeystoreDefinition();

				if (keystoreDefinition != null) {
					String keyStoreLocation = keystoreDefinition.getLocation();

					Location location = new Location();
					Path path = new Path();
					path.setValue(keyStoreLocation);
					path.setType(Path.Type.SUITE_INSTALL_RELATIVE);
					location.setPath(path);
					locations.add(location);
				}

				final com.zallador.platform.management.configuration.common.types.portsettings.Truststore truststoreDefinition = ssl.getTruststoreDefinition();
				if (truststoreDefinition != null) {
					String truststoreLocation = truststoreDefinition.getLocation();

					Location location = new Location();
					Path path = new Path();
					path.setValue(truststoreLocation);
					path.setType(Path.Type.SUITE_INSTALL_RELATIVE);
					location.setPath(path);
					locations.add(location);
				}
			}
		}
		return locations;
	}
}
