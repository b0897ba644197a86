/*
 * Base class for proxy instances. Subclasses supply raw host, OS, CPU and product facts, and this
 * class assembles them into a platform DTO, a product and numbered runtime components. activate
 * must run after the configuration service is set: it takes the instance id from the
 * "runtimeComponentId" property and registers this object as update handler under that id.
 * getRuntimeComponents looks up the named installation under that id and builds one runtime
 * component per display name the subclass returns, with ids and names qualified by the
 * installation name.
 */
package com.zallador.platform.management.installation.proxy.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.ProxyInstallationPlatform;
import com.zallador.platform.management.common.inventory.Version;
import com.zallador.platform.management.common.inventory.dto.ProxyInstallationPlatformDTOFactory;
import com.zallador.platform.management.configuration.common.types.commonproxyinstallation.CommonProxyInstallation;
import com.zallador.platform.management.installation.proxy.exceptions.InstallationProxyException;
import com.zallador.platform.management.installation.proxy.impl.ProxyInstallationProductImpl;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.framework.BundleContext;

/**
 * configurationUpdated from the handler interface is left to subclasses.
 */
public abstract class AbstractInstallationProxyInstanceImpl implements
		InstallationProxyInstance, ProxyInstallationConfigurationUpdateHandler {
	
	/**
	 * Key of the activation property that carries this instance's id.
	 */
	private static String PROP_RUNTIME_COMPONENT_ID = "runtimeComponentId";

	private AtomicReference<InstallationProxyConfigurationService> installationProxyConfigurationService = new AtomicReference<InstallationProxyConfigurationService>();

	/**
	 * Null until activate runs. Both the installation lookup and the created runtime components
	 * use it.
	 */
	private String installationProxyInstanceId;

	private InstallationProxyConfigurationService getInstallationProxyConfigurationService() {
		return installationProxyConfigurationService.get();
	}
	
	private String getInstallationProxyInstanceId() {
		return installationProxyInstanceId;
	}
	
	/**
	 * Platform facts read by getInstallationPlatformInfo. Any PlatformManagerException from these
	 * getters is rethrown wrapped in an InstallationProxyException.
	 */
	protected abstract String getInstallationHost(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;
	protected abstract String getOperatingSystemName(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;
	protected abstract String getOperatingSystemVersion(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;
	protected abstract String getProcessorArchitecture(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;
	protected abstract String[] getHardwareIds(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;
	protected abstract int getNumberOfCores(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;
	protected abstract int getNumberOfPhysicalCores(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;
	protected abstract int getNumberOfLogicalCores(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;
	protected abstract String getProcessorCoreClass(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException;
	
	@Override
	public ProxyInstallationPlatform getInstallationPlatformInfo(CommonProxyInstallation commonProxyInstallation) throws PlatformManagerException {

		// The host is resolved on its own so that its failure carries code SPMIPSE0001, distinct
		// from SPMIPSE0002 used for every other getter.
		final String installationHost;
		try {
			installationHost = getInstallationHost(commonProxyInstallation);
		} catch (PlatformManagerException e) {
			throw new InstallationProxyException("SPMIPSE0001", AbstractInstallationProxyInstanceImpl.class, e, 
					commonProxyInstallation.getInstallationName());
		}
		
		try {
			// The OS name and processor architecture getters each run twice, once to derive the
			// platform code and once as plain values. Subclasses should return the same values on
			// both calls.
			return ProxyInstallationPlatformDTOFactory.create(
					installationHost, 
					commonProxyInstallation.getInstallationType(), 
					getPlatformCodeFromOsName(getOperatingSystemName(commonProxyInstallation), getProcessorArchitecture(commonProxyInstallation)), 
					getOperatingSystemName(commonProxyInstallation), 
					getOperatingSystemVersion(commonProxyInstallation), 
					getProcessorArchitecture(commonProxyInstallation), 
					getHardwareIds(commonProxyInstallation), 
					getNumberOfCores(commonProxyInstallation), 
					getNumberOfPhysicalCores(commonProxyInstallation), 
					getNumberOfLogicalCores(commonProxyInstallation), 
					getProcessorCoreClass(commonProxyInstallation), 
					null);
		} catch (PlatformManagerException e) {
			throw new InstallationProxyException("SPMIPSE0002", AbstractInstallationProxyInstanceImpl.class, e, 
					commonProxyInstallation.getInstallationName());
		}
	}
	
	/**
	 * Pairs an OS-name regex and an architecture regex with the platform code returned when both
	 * match.
	 */
	private class PlatformCode {
		private String osName;
		private String architecture;
		private String platformCode;

		public PlatformCode(String osName, String architecture,
				String platformCode) {
			this.osName = osName;
			this.architecture = architecture;
			this.platformCode = platformCode;
		}

		public String getOsName() {
			return osName;
		}

		public String getArchitecture() {
			return architecture;
		}

		public String getPlatformCode() {
			return platformCode;
		}
	}

	// checked in order, the first entry whose OS name and architecture patterns match wins
	private PlatformCode[] platformCodes = { new PlatformCode("AIX", ".*", "AIX"),
			new PlatformCode("HP-UX", ".*", "HP11IT"), new PlatformCode("Linux", "s390x?", "LNXS390X"),
			new PlatformCode("Linux", ".*", "LNXAMD64"),
			new PlatformCode("(?i)mac os x", ".*", "OSX"),
			new PlatformCode("(?i)os/400", ".*", "AS400"),
			new PlatformCode("Solaris", ".*", "SOLAMD64"), new PlatformCode("SunOS", ".*", "SOLAMD64"),
			new PlatformCode("Windows.*", ".*", "W64"),
			new PlatformCode(".*", ".*", "MF")
	};

	/**
	 * Matching uses String.matches, so both patterns must match the whole string and are
	 * case-sensitive unless a pattern starts with (?i). A null OS name returns "<unknown>".
	 * Otherwise the final ".*" entry matches, so "<unknown>" is reached only for a null OS name.
	 */
	private String getPlatformCodeFromOsName(String osName, String architecture) {
		// A null OS name skips matching and yields "<unknown>".
		if (osName != null) {
			if (architecture == null) {
				// "*" matches every ".*" pattern but not "s390x?". Linux with a null architecture
				// therefore resolves to LNXAMD64.
				architecture = "*";
			}
			// Examples: ("Linux", "s390x") hits the third entry and gives LNXS390X. ("Linux",
			// "amd64") gives LNXAMD64. "Windows 10" gives W64. "macOS" fails the whole-string
			// match "(?i)mac os x" and falls through to MF.
			for (PlatformCode platformCode : platformCodes) {
				if (osName.matches(platformCode.getOsName()) 
						&& architecture.matches(platformCode.getArchitecture())) {
					return platformCode.getPlatformCode();
				}
			}
		}
		return "<unknown>";
	}
	
	/**
	 * Product facts combined by getProduct and getCanonicalId, and by getRuntimeComponentId for
	 * the id prefix.
	 */
	protected abstract String getProductId();
	protected abstract String getProductCode();
	protected abstract String getProductDisplayName();
	protected abstract String getProductGroup();
	protected abstract String getProductVersion();

	@Override
	public ProductEx getProduct() {
		// Example: group "G" and display name "Agent" give the name "G | Agent (Proxy)". The
		// Version object calls getProductVersion on each getString rather than storing it.
		return new ProxyInstallationProductImpl(getCanonicalId(), getProductId(),
				getProductGroup() + " | " + getProductDisplayName() + " (Proxy)", 
				new Version() {
					@Override
					public String getString() {
						return getProductVersion();
					}
				}, 
				getProductGroup(), 
				getProductCode());
	}

	private String getCanonicalId() {
		// Example: code "ABC", version "1.0", group "G", id "P1" give "e2ei/11/ABC_1.0/G/P1".
		return "e2ei/11/" + getProductCode() + "_" + getProductVersion() + "/" + getProductGroup() + "/" + getProductId();
	}
	
	protected abstract String[] getRuntimeComponentDisplayNames(CommonProxyInstallation commonProxyInstallation);

	@Override
	public List<RuntimeComponentEx> getRuntimeComponents(
			String proxyInstallationName) throws PlatformManagerException {
		
		List<RuntimeComponentEx> runtimeComponents = new ArrayList<RuntimeComponentEx>();
		
		// The installation is looked up under this instance's id, which is set only by activate.
		CommonProxyInstallation proxyInstallation =  getInstallationProxyConfigurationService().getProxyInstallationConfiguration(getInstallationProxyInstanceId(), proxyInstallationName);
		
		// Numbering starts at 1 and follows the order of the display names, so the first component
		// gets the unsuffixed id.
		int runtimeComponentNumber = 1;
		for(String displayName : getRuntimeComponentDisplayNames(proxyInstallation)) {
			runtimeComponents.add(
					getRuntimeComponent(
							proxyInstallation,
							getRuntimeComponentId(runtimeComponentNumber),
							displayName));
			runtimeComponentNumber++;
		}		
		return runtimeComponents;
	}
	
	/**
	 * Example: product id "P1" gives "P1-PROXY" for number 1 and "P1-PROXY2" for number 2.
	 * Subclasses may override the scheme.
	 */
	protected String getRuntimeComponentId(int runtimeComponentNumber) throws PlatformManagerException {
		return getProductId() 
				+ "-PROXY" 
				+ (runtimeComponentNumber > 1 ? String.valueOf(runtimeComponentNumber) : "");
	}

	private RuntimeComponentEx getRuntimeComponent(
			CommonProxyInstallation commonProxyInstallation,
			String runtimeComponentId,
			String runtimeComponentDisplayName) {
		
		// The configuration service decides how the installation name is combined with the id.
		// removeInstallationNameFromRuntimeComponentId takes the same two arguments for the
		// reverse step.
		final String runtimeComponentIdWithInstallationName = 
				getInstallationProxyConfigurationService().addInstallationNameToRuntimeComponentId(commonProxyInstallation.getInstallationName(), runtimeComponentId);
		
		// Example: "Agent" in installation "prod1" becomes "Agent (prod1)".
		final String runtimeComponentDisplayNameWithInstallationName = runtimeComponentDisplayName + " ("+ commonProxyInstallation.getInstallationName() + ")";
		
		// getProduct is called once per component, so each component receives its own product
		// object.
		return RuntimeComponentFactory.createProxyInstallationRuntimeComponent(
						getProduct(), 
						runtimeComponentIdWithInstallationName, 
						runtimeComponentDisplayNameWithInstallationName,
						getInstallationProxyInstanceId(),
						getProductDisplayName());
	}

	
	/**
	 * The configuration service must already be set, because registration happens here. The
	 * property must be a String, or the cast throws ClassCastException.
	 */
	public void activate(BundleContext bundleContext, Map<String, Object> properties) {
		installationProxyInstanceId = (String) properties.get(PROP_RUNTIME_COMPONENT_ID);
		getInstallationProxyConfigurationService().registerProxyInstallationConfigurationUpdateHandler(getInstallationProxyInstanceId(), this);
    }

	/**
	 * Stores the service; it is read on each use rather than cached elsewhere.
	 */
	public void setInstallationProxyConfigurationService(
			InstallationProxyConfigurationService service) {
		installationProxyConfigurationService.set(service);
	}

	public void unsetInstallationProxyConfigurationService(
			InstallationProxyConfigurationService service) {
		// Clears only if the given service is still the one held.
		installationProxyConfigurationService.compareAndSet(service, null);
	}
}
