/*
 * Manages JAAS realms that live as login-context entries in a single JAAS config file per runtime
 * component. Each entry becomes a configuration instance whose id is INSTANCE_ID_TEMPLATE followed
 * by the entry name. Every operation resolves the file, parses the whole file into an ordered set,
 * and works on that set. Write operations store the full set back, so no parsed entries are kept
 * between calls. activate must run first, because it sets the file name that every operation
 * resolves.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.tools.JAASRealmsHelper;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.security.sin.jaas.util.JaasConfigUtil;
import com.zallador.security.sin.jaas.util.SAGLoginContextEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * This manager serves only the OSGI-SPM runtime component, and its jaasConfig property supplies
 * the file path that activate reads.
 */
@Component(service = { ConfigurationManager.class, SecureConfigurationManager.class }, property = { "runtimeComponentId=OSGI-SPM", "configurationTypeId=COMMON-JAAS-REALMS", "jaasConfig=${profile}/configuration/jaas.config" })
public class CommonJAASRealmsConfigurationManager extends BaseCommonConfigurationManager implements
		SecureConfigurationManager {

	// This key must match the jaasConfig component property, and activate fails when the key is
	// absent.
	private static final String KEY_JAAS_CONFIG = "jaasConfig";
	// This prefix plus an entry name forms an instance id; for example, the alias "FileRealm"
	// gives "COMMON-JAAS-REALMS-FileRealm".
	public static final String INSTANCE_ID_TEMPLATE = "COMMON-JAAS-REALMS-";

	/**
	 * Resource name for configured JAAS config file
	 */
	private String jaasConfigFileName = null;

	@Override
	public ConfigurationType getConfigurationType() {
		return ConfigurationTypesFactory.createCommonJAASRealms();
	}

	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance,
			ConfigurationStatus status, ConfigurationSecurityContext securityContext)
			throws IOException, PlatformManagerException {
		// The file is parsed again on every call, so a load reflects the file's current contents
		// and never cached data.
		File jaasConfigFile = resolve(jaasConfigFileName, runtimeComponent);
		LinkedHashSet<SAGLoginContextEntry> jaasEntries = JAASRealmsHelper.parseJAASEntriesFromFile(jaasConfigFile);
		String alias = getAliasFromInstanceId(configurationInstance.getId());
		SAGLoginContextEntry entry = findLoginContextEntry(alias, jaasEntries);
		// An alias with no matching entry in the file fails with SPMCFGE0198.
		if (entry == null) {
			throw new PlatformManagerException("SPMCFGE0198", CommonJAASRealmsConfigurationManager.class);
		}
		// The single matched entry is converted back into realm text, which is the form the
		// validator parses.
		return JAASRealmsHelper.getRealmFromEntry(entry);
	}

	// The scan matches names exactly and case-sensitively, returns the first hit, and returns null
	// when no entry matches, which callers must check.
	private SAGLoginContextEntry findLoginContextEntry(String alias, Set<SAGLoginContextEntry> jaasEntries) {
		for (SAGLoginContextEntry entry : jaasEntries) {
			if (entry.getName().equals(alias)) {
				return entry;
			}
		}
		return null;
	}

	private String getAliasFromInstanceId(String instanceId) throws PlatformManagerException {
		// The check only requires the id to contain the prefix; the alias is then everything after
		// the first 19 characters, so "COMMON-JAAS-REALMS-FileRealm" yields "FileRealm".
		if (!instanceId.contains(INSTANCE_ID_TEMPLATE)) {
			throw new PlatformManagerException("SPMCFGE0197", CommonJAASRealmsConfigurationManager.class);
		}
		return instanceId.substring(INSTANCE_ID_TEMPLATE.length());
	}

	/**
	 * Initializes the manager from the given properties.
	 * @param properties The properties to be used for initialization
	 * @throws PlatformManagerException if the JAAS config property is missing
	 */
	@Activate
	public void activate(Map<String, Object> properties) throws PlatformManagerException {
		// A missing jaasConfig property makes activation throw SPMCFGE0193, which leaves the file
		// name unset.
		Object jaasConfig = properties.get(KEY_JAAS_CONFIG);
		if (null == jaasConfig) {
			throw new PlatformManagerException("SPMCFGE0193", CommonJAASRealmsConfigurationManager.class);
		}
		// The property may arrive as a String[] or as a single value, and getConfigFileName
		// reduces either form to one path.
		this.jaasConfigFileName = getConfigFileName(jaasConfig);
	}
	
	private String getConfigFileName(Object customConfig) {
		// A non-empty array contributes only its first element; any other value, including an
		// empty array, goes through String.valueOf.
		if ((customConfig instanceof String[]) && ((String[]) customConfig).length > 0) {
			return ((String[])customConfig)[0];
		}
		return String.valueOf(customConfig);
	}

	@Override
	public Collection<ConfigurationInstance> getConfigurationInstances(
			RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {
		File jaasConfigFile = resolve(jaasConfigFileName, runtimeComponent);
		// The instances follow the iteration order of the LinkedHashSet, which is the order the
		// entries came back from parsing.
		ArrayList<ConfigurationInstance> instances = new ArrayList<>();
		LinkedHashSet<SAGLoginContextEntry> jaasEntries = JAASRealmsHelper.parseJAASEntriesFromFile(jaasConfigFile);
		for (SAGLoginContextEntry entry : jaasEntries) {
			String alias = entry.getName();
			// Each entry name serves as both the id suffix and the display name, and the
			// description comes from the configuration type.
			instances.add(ConfigurationFactory.createConfigurationInstance(INSTANCE_ID_TEMPLATE + alias, runtimeComponent.getId(), getConfigurationType().getId(), alias, getConfigurationType().getDescription(), null, CharacterTools.DEFAULT_UNICODE_CHARSET_NAME));
		}
		return instances;
	}

	@Override
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, Object configurationObject, ConfigurationSecurityContext securityContext)
			throws IOException, PlatformManagerException {
		File jaasConfigFile = resolve(jaasConfigFileName, runtimeComponent);
		LinkedHashSet<SAGLoginContextEntry> jaasEntries = JAASRealmsHelper.parseJAASEntriesFromFile(jaasConfigFile);
		String alias = getAliasFromInstanceId(configurationInstance.getId());
		SAGLoginContextEntry entry = findLoginContextEntry(alias, jaasEntries);
		if (entry == null) {
			throw new PlatformManagerException("SPMCFGE0198", CommonJAASRealmsConfigurationManager.class);
		}
		// The replacement text may hold several entries, and all of them are added, so an update
		// can rename a realm or split it into several.
		LinkedHashSet<SAGLoginContextEntry> newEntries = JAASRealmsHelper.getEntriesFromString(configurationObject.toString());
		// The old entry is removed before addAll, so any new entries not already in the set are
		// appended at the end of its order.
		jaasEntries.remove(entry);
		jaasEntries.addAll(newEntries);
		try {
			// The whole set is written back over the file, and any store failure becomes
			// SPMCFGE0201 with the original exception as its cause.
			JaasConfigUtil.storeSAGLoginContextEntries(jaasEntries, jaasConfigFile.getAbsolutePath());
		} catch (Exception e) {
			throw new PlatformManagerException("SPMCFGE0201", e, CommonJAASRealmsConfigurationManager.class);
		}
		// The file has changed, but the new realms take effect only after a scheduled reload.
		return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
	}

	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject, ConfigurationSecurityContext securityContext)
			throws IOException, PlatformManagerException {
		File jaasConfigFile = resolve(jaasConfigFileName, runtimeComponent);
		LinkedHashSet<SAGLoginContextEntry> jaasEntries = JAASRealmsHelper.parseJAASEntriesFromFile(jaasConfigFile);
		LinkedHashSet<SAGLoginContextEntry> newEntries = JAASRealmsHelper.getEntriesFromString(configurationObject.toString());
		String alias = null;
		// A create must supply exactly one entry; zero or several entries fail with SPMCFGE0197,
		// the same code used for a malformed instance id.
		if (newEntries.size() != 1) {
			throw new PlatformManagerException("SPMCFGE0197", CommonJAASRealmsConfigurationManager.class);
		}
		alias = newEntries.iterator().next().getName();
		// The duplicate check compares names only, so a new entry whose name is already in the
		// file is refused with SPMCFGE0210 even if its other settings differ.
		if (alreadyExists(alias, jaasEntries)) {
			throw new PlatformManagerException("SPMCFGE0210", CommonJAASRealmsConfigurationManager.class);
		}
		jaasEntries.addAll(newEntries);
		try {
			JaasConfigUtil.storeSAGLoginContextEntries(jaasEntries, jaasConfigFile.getAbsolutePath());
		} catch (Exception e) {
			throw new PlatformManagerException("SPMCFGE0201", e, CommonJAASRealmsConfigurationManager.class);
		}
		// The returned instance is built the same way as in getConfigurationInstances, so its id
		// parses back to the same alias in later calls.
		return ConfigurationFactory.createConfigurationInstance(INSTANCE_ID_TEMPLATE + alias, runtimeComponent.getId(), getConfigurationType().getId(), alias, getConfigurationType().getDescription(), null, CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
	}

	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
			ConfigurationStatus status) throws IOException, PlatformManagerException {
		return loadConfiguration(runtimeComponent, configurationInstance, status, null);
	}

	@Override
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance, Object configurationObject) throws IOException,
			PlatformManagerException {
		return updateConfiguration(runtimeComponent, configurationInstance, configurationObject, null);
	}

	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject)
			throws IOException, PlatformManagerException {
		return createConfiguration(runtimeComponent, configurationObject, null);
	}

	@Override
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance) throws IOException, PlatformManagerException {
		File jaasConfigFile = resolve(jaasConfigFileName, runtimeComponent);
		LinkedHashSet<SAGLoginContextEntry> jaasEntries = JAASRealmsHelper.parseJAASEntriesFromFile(jaasConfigFile);
		String alias = getAliasFromInstanceId(configurationInstance.getId());
		SAGLoginContextEntry entry = findLoginContextEntry(alias, jaasEntries);
		if (entry == null) {
			// Unlike load and update, a delete of an unknown alias uses SPMCFGE0207 and passes the
			// alias as a message parameter.
			throw new PlatformManagerException("SPMCFGE0207", new String[] { alias }, CommonJAASRealmsConfigurationManager.class);
		}
		jaasEntries.remove(entry);
		try {
			JaasConfigUtil.storeSAGLoginContextEntries(jaasEntries, jaasConfigFile.getAbsolutePath());
		} catch (Exception e) {
			throw new PlatformManagerException("SPMCFGE0201", e, CommonJAASRealmsConfigurationManager.class);
		}
		// The realm is gone from the file at this point, but the component picks up the change
		// only after a scheduled reload.
		return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
	}

	/*
	 * Checks whether an entry with the given name already exists.
	 */
	private boolean alreadyExists(String newJaasEntryName, Set<SAGLoginContextEntry> existingJaasEntries) {
		// Names are compared with case-sensitive equals, the same rule that findLoginContextEntry
		// applies.
		for (SAGLoginContextEntry existingJaasEntry : existingJaasEntries) {
			if (newJaasEntryName.equals(existingJaasEntry.getName())) {
				return true;
			}
		}
		return false;
	}

}
