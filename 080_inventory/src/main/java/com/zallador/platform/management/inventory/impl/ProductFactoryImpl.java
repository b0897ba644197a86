/*
 * Builds ProductImpl objects from installer metadata, reached through an OSGi-bound
 * InstallerService. createProducts reads the local product lines and turns each line into a
 * product by querying the installer's product properties with that line as canonical id. The
 * results are keyed by product id, and lines whose build version lacks an underscore are skipped.
 * If no product has id "SPM", it asks the installer to reload and retries up to three times. Every
 * lookup reads the current service from the shared reference, so the service must stay bound for
 * the whole call.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.common.inventory.Version;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.util.DisplayNameBuilder;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.introspect.InstallerService;
import com.wm.distman.install.InstallerProductProps;

import java.io.File;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

@Component(service = ProductFactory.class)
public final class ProductFactoryImpl implements ProductFactory {
	private static final String FEATURE_FULL_DISPLAY_NAMES = "fullDisplayNames";
	private static final int SLEEP_EACH_ATTEMPT = 3000;
	private static final int MAX_ATTEMPTS = 3;
	private static final String DELIMITER_COMMA = ",";
	private static final String DELIMITER_EQUAL = "=";
	private static final Logger logger = LoggerFactory.getSlf4jLogger(ProductFactoryImpl.class);
	private static final String SUB_DIR_PROFILES = "profiles";
	private static final String PROP_INSTALL_DIR = "installDir";
	private static final String PROP_OSGI_PROFILE_NAMES = "osgiProfileNames";
	/**
	 * Set and cleared by OSGi through the bind and unbind methods. The unbind clears it only while
	 * it still holds the service being unbound, so a late unbind of an old service leaves a newer
	 * one in place.
	 */
	private final AtomicReference<InstallerService> installerServiceRef = new AtomicReference<>();

	@Reference(unbind = "unsetInstallerService")
	public void setInstallerService(InstallerService installerService) {
		this.installerServiceRef.set(installerService);
	}

	public void unsetInstallerService(InstallerService installerService) {
		this.installerServiceRef.compareAndSet(installerService, null);
	}

	private InstallerProductProps getInstallerProductProps() {
		// TODO possible NPE if not retrieved on time
		return this.installerServiceRef.get().getInstallerAccess().getInstallerProductProps();
	}

	/**
	 * Worst case is three reload attempts, each followed by a 3000 ms sleep: about nine seconds
	 * plus reload time before giving up. The last map is returned even if it still lacks "SPM".
	 */
	@Override
	public Map<String, ProductEx> createProducts() {
		Map<String, ProductEx> retrieveProductsFromInstaller = retrieveProductsFromInstaller();

		int attempt = 0;

		while (!retrieveProductsFromInstaller.containsKey("SPM") && attempt < MAX_ATTEMPTS) {
			attempt++;
			logger.debug("{} product is not retrieved from installer! Attempt {} to reload products.", "SPM", String.valueOf(attempt));

			try {
				// The sleep comes after the reload inside the try, so when reloadProducts throws
				// IllegalAccessException the next retrieval happens without waiting.
				this.installerServiceRef.get().getInstallerAccess().reloadProducts();
				// retry in 3 seconds
				Thread.sleep(SLEEP_EACH_ATTEMPT);

				
			} catch (IllegalAccessException e) {
				logger.error("Attempt at reloading Installer Products failed.", e);
			} catch (InterruptedException e) {
				logger.debug("Thread interrupted during reloading of products.", e);
				// Restoring the interrupt flag makes every later sleep in this loop throw at once,
				// so the remaining attempts run back to back.
				Thread.currentThread().interrupt();
			}

			retrieveProductsFromInstaller = retrieveProductsFromInstaller();
		}
		
		return retrieveProductsFromInstaller;
	}

	/**
	 * Each metadata line is used directly as the canonical id. A null array yields an empty map,
	 * and if two lines share an id only the later one stays in the map.
	 */
	private Map<String, ProductEx> retrieveProductsFromInstaller() {
		Map<String, ProductEx> productsMap = new HashMap<>();

		String products[] = getInstallerProductProps().getLocalProductsForSPM();
		logger.debug("Read local Products from Installer Access {} ", Arrays.toString(products));

		if (products != null) {
			for (String installerMetadataLine : products) {
				// Only getVersion throws ParseException here; a runtime exception from any other
				// lookup is not caught and ends the whole retrieval.
				try {
					ProductEx product = createProduct(installerMetadataLine);
					productsMap.put(product.getId(), product);
				} catch (ParseException e) {
					logger.warn("Skipping product {} because of invalid Installer Metadata format.", installerMetadataLine, e);
				}
			}
		}
		return productsMap;
	}

	/**
	 * Gathers every field through separate installer lookups on the same canonical id. The suite
	 * install directory is the installer's own install dir, the same for all products.
	 */
	private ProductEx createProduct(String canonicalId) throws ParseException {
		String parentId = getParentId(canonicalId);
		String buildVersion = getBuildVersion(canonicalId);
		Version version = getVersion(buildVersion);
		String group = getGroup(canonicalId);
		String id = getId(canonicalId);
		String sagProductCode = getSagProductCode(canonicalId);
		String displayName = getDisplayName(canonicalId);
		File installDirectory = getInstallDirectory(canonicalId);
		File profileDirectory = getProfileDirectory(canonicalId);
		Date installTime = getProductInstallTime(canonicalId);
		String installDir = this.installerServiceRef.get().getInstallerAccess().getInstallDir();
		File suiteInstallDirectory = new File(installDir);
		return new ProductImpl(canonicalId, id, parentId, displayName, version, group, installDirectory, profileDirectory, sagProductCode,
				suiteInstallDirectory,installTime);
	}

	/**
	 * The installer's long value goes straight into Date, so it is read as epoch milliseconds.
	 */
	private Date getProductInstallTime(String canonicalId){
		long productInstallTime = getInstallerProductProps().getProductInstallTime(canonicalId);
		return new Date(productInstallTime);
	}

	/**
	 * Resolves to <installDir>/profiles/<osgiProfileNames value>, or null when the property is
	 * absent.
	 */
	private File getProfileDirectory(String canonicalId) {
		String profileDirectoryString = getInstallerProductProps().getProp(canonicalId, PROP_OSGI_PROFILE_NAMES);
		File productProfileDirectory = null;

		if(profileDirectoryString != null) {
			// TODO add missed logs and improve logs

			String installDir = this.installerServiceRef.get().getInstallerAccess().getInstallDir();
			File profilesDirectory = new File(installDir, SUB_DIR_PROFILES);
			productProfileDirectory = new File(profilesDirectory, profileDirectoryString);
		}

		return productProfileDirectory;

	}

	/**
	 * Null when the installDir property is not set for this product.
	 */
	private File getInstallDirectory(String canonicalId) {
		File installDirectory = null;
		String installDirectoryString = getInstallerProductProps().getProp(canonicalId, PROP_INSTALL_DIR);
		if(installDirectoryString != null) {
			// TODO add missed logs and improve logs
			installDirectory = new File(installDirectoryString);
		}

		return installDirectory;
	}

	/**
	 * The fullDisplayNames feature chooses between the full and the US display name, the same
	 * choice getParentId makes for the group. Language packs are named from name, parent and
	 * locale; other products from name, parent and id.
	 */
	private String getDisplayName(String canonicalId) {
		String productDisplayNameUS = null;

		if (this.installerServiceRef.get().getInstallerAccess().isFeatureEnabled(FEATURE_FULL_DISPLAY_NAMES)) {
			productDisplayNameUS = getInstallerProductProps().getProductDisplayNameFull(canonicalId);
		} else {
			productDisplayNameUS = getInstallerProductProps().getProductDisplayNameUS(canonicalId);
		}
		String theParentId = getParentId(canonicalId);
		String productId = getId(canonicalId);
		if (isLanguagePack(canonicalId)) {
			return DisplayNameBuilder.getLpDisplayName(productDisplayNameUS, theParentId, getLocale(canonicalId));
		} else {
			return DisplayNameBuilder.getDisplayName(productDisplayNameUS, theParentId, productId);
		}
	}

	private String getSagProductCode(String canonicalId) {
		return getInstallerProductProps().getSAGProductCode(canonicalId);
	}

	/**
	 * The id, group and build version are the installer's subPath results at positions 4, 3 and 2
	 * of the canonical id.
	 */
	private String getId(String canonicalId) {
		return getInstallerProductProps().subPath(canonicalId, 4, 4);
	}

	private String getGroup(String canonicalId) {
		return getInstallerProductProps().subPath(canonicalId, 3, 3);
	}

	/**
	 * Flags arrive as one comma-separated string. With no flags the result is an empty list, so
	 * callers can iterate without a null check.
	 */
	private List<String> getFlags(String canonicalId) {
		String flagsString = getInstallerProductProps().getProductFlags(canonicalId);
		if (flagsString != null) {
			String[] flags = flagsString.split(DELIMITER_COMMA);
			return Arrays.asList(flags);
		}

		return Collections.emptyList();
	}

	private boolean isLanguagePack(String canonicalId) {
		// Matches only a list element exactly equal to "LanguagePack_", not a flag that merely
		// contains that text.
		return getFlags(canonicalId).contains("LanguagePack_");
	}

	/**
	 * Returns the part after the first "=" of the first flag that starts with "locale" and has
	 * one. For example, "locale=de" gives "de" and "locale=a=b" gives "a". Returns null when no
	 * flag qualifies.
	 */
	private String getLocale(String canonicalId) {
		for (String flag : getFlags(canonicalId)) {
			if (flag.startsWith("locale")) {
				String[] flags = flag.split(DELIMITER_EQUAL);
				if (flags.length > 1) {
					return flags[1];
				}
			}
		}
		return null;
	}

	private Version getVersion(String buildVersion) throws ParseException {
		String versionStr = parseProductVersion(buildVersion);

		return new VersionImpl(versionStr);
	}

	/**
	 * Keeps the text after the last underscore: "XYZ_10.5" gives "10.5" and "A_B_1.0" gives "1.0".
	 * Without an underscore it throws ParseException, and retrieveProductsFromInstaller then skips
	 * the line.
	 */
	private String parseProductVersion(String buildVersion) throws ParseException {
		int delimiterIndex = buildVersion.lastIndexOf('_');
		if (delimiterIndex == -1) {
			throw new ParseException(
					String.format("Unsupported buildVersion format. Expected format is \"<PRODUCT CODE>_<VERSION>\", while buildVersion was \"%s\".", buildVersion), 0);
		}

		return buildVersion.substring(delimiterIndex + 1);
	}

	private String getBuildVersion(String canonicalId) {
		return getInstallerProductProps().subPath(canonicalId, 2, 2);
	}

	private String getParentId(String canonicalId) {
		if (this.installerServiceRef.get().getInstallerAccess().isFeatureEnabled(FEATURE_FULL_DISPLAY_NAMES)) {
			return getInstallerProductProps().getProductDisplayGroupFull(canonicalId);
		} else {
			return getInstallerProductProps().getProductDisplayGroupUS(canonicalId);
		}
	}
}
