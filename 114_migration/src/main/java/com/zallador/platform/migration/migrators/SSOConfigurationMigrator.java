/*
 * Migrates a profile's single sign-on configuration files together with their key and trust
 * stores. migrateProfile refuses to run unless shared components are on the classpath. It builds
 * the JKS key names once and passes them to an UnrestrictedPropertyFileMigrator. That migrator's
 * preTransform hook, each time it is called with a source configuration, resolves secure tokens,
 * decides which stores lie inside the installation, migrates those stores and renames the cache
 * properties. If migration fails after the migrator copied files into an empty destination, the
 * copies are rolled back, and the migrator's error message becomes the failure reason.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.jks.KeystoreMigrationResult;
import com.zallador.platform.migration.transform.TokenTransformer;
import com.zallador.platform.migration.util.CommonMigrationUtil;
import com.zallador.platform.migration.util.JKSMigrationConfig;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.configuration.PropertiesConfiguration;

public class SSOConfigurationMigrator extends AbstractProfileMigrator
{

	/**
	 * Id of this migrator.
	 */
	public final static String MIGRATOR_ID = "SSO Configuration Platform Migrator";

	private static final String EHCACHE_LOCATION_KEY = "com.zallador.security.idp.ehcache.location";

	private static final String EHCACHE_TTL_KEY = "com.zallador.security.idp.ehcache.ttl";

	private static final String CACHE_TTL_KEY = "com.zallador.security.idp.cache.ttl";

	/**
	 * Holds the results of the latest store migration done in preTransform, and each call replaces
	 * it.
	 */
	private List<KeystoreMigrationResult> keystoreMigrationResult;

	private TokenTransformer tokenTransformer = new TokenTransformer();

	@Override
	protected boolean migrateProfile(IData migrationData, File srcProfileDir, File destProfileDir) throws MigrationException
	{
		// Without the shared components the migration stops before any file is touched, returning
		// false with OGIMIGE0137 as the reason.
		if (!CommonMigrationUtil.isSharedComponetsInClassPath())
		{
			failureReasonMessage = Messages.getMessage("OGIMIGE0137");
			LogUtil.error(failureReasonMessage);
			return false;
		}
		String sourceInstallDir = getInstallationData().getSrcDir();
		String destinationInstallDir = getInstallationData().getDestDir();
		String sourceVersion = getInstallationData().getSrcVersion();

		File ssoConfigurationSourceDir = getConfigDir(srcProfileDir);
		File ssoConfigurationDestinationDir = getConfigDir(destProfileDir);

		// Built once. preTransform narrows a copy of it on each call, so this base config always
		// keeps both the key store and trust store names.
		JKSMigrationConfig ssoMigrationConfigKeys = setMigrationConfigKeys(srcProfileDir.getAbsolutePath(), destProfileDir.getAbsolutePath());

		UnrestrictedPropertyFileMigrator propertyMigrator = new UnrestrictedPropertyFileMigrator(sourceInstallDir, destinationInstallDir, ssoConfigurationSourceDir, ssoConfigurationDestinationDir, configurationNameRegexPattern(), sourceVersion, this)
		{
			@Override
			protected boolean preTransform(PropertiesConfiguration srcConfig, File srcFile, PropertiesConfiguration destConfig, File destFile)
			{
				// Each call works on its own copy, so narrowing for one file does not remove store
				// keys needed by the next.
				JKSMigrationConfig ssoMigrationConfigKeysCopy = new JKSMigrationConfig(ssoMigrationConfigKeys);
				// tokenization (secured properties)
				Iterator<String> securedKeys = srcConfig.getKeys("@secure");
				while (securedKeys.hasNext())
				{
					String propname = securedKeys.next();
					String value = srcConfig.getProperty(propname).toString();

					String newValue = tokenTransformer.transform(propname, value, srcFile, destFile, sourceInstallDir, destinationInstallDir);
					// substitution has been done
					if (newValue != null && !newValue.startsWith("@secure"))
					{
						// The key is cleared first because addProperty on an existing key adds a
						// second value instead of replacing it.
						srcConfig.clearProperty(propname);
						srcConfig.addProperty(propname, newValue);
						LogUtil.debug(new StringBuilder().append("Property : '").append(propname).append("' will be transformed to '").append("******").append("'").toString());
					}
					else
					{
						LogUtil.debug("Property : " + propname + "' cannot be properly transformed using secure token transformation.");
					}
				}

				boolean keystoreExternal = false;
				boolean truststoreExternal = false;
				// A store counts as configured when its location key is present, whatever its
				// value.
				if (isKeystoreConfigured(srcConfig, ssoMigrationConfigKeysCopy))
				{
					keystoreExternal = CommonMigrationUtil.verifyJksExternalToInstallDir(sourceInstallDir, destinationInstallDir, srcFile, ssoMigrationConfigKeysCopy.getKeyStoreLocationKey(),ssoMigrationConfigKeysCopy);
					// If keystore is not within the directory, migrate only the truststore
					if (keystoreExternal)
					{
						// Keeps only the truststore names and empties the keystore ones, so the
						// store migration below leaves an external keystore in place. The profile
						// roots are re-added from the base config.
						ssoMigrationConfigKeysCopy= new JKSMigrationConfig(ssoMigrationConfigKeysCopy.getTrustStoreLocationKey(),ssoMigrationConfigKeysCopy.getTrustStorePasswordKey(), ssoMigrationConfigKeysCopy.getSecuredTrustStorePasswordKey(), ssoMigrationConfigKeysCopy.getTrustStoreType(),ssoMigrationConfigKeysCopy.getTrustStoreAliasKey(),ssoMigrationConfigKeysCopy.getTrustStoreName(), "", "", "", "", "", "", "", ssoMigrationConfigKeysCopy.getBackupFileRecord());
						ssoMigrationConfigKeysCopy.getAdditionalProperties().putAll(ssoMigrationConfigKeys.getAdditionalProperties());
					}
				}
				// Checks against the possibly narrowed copy. The truststore keys survive keystore
				// narrowing, so both stores can turn out external.
				if (isTruststoreConfigured(srcConfig, ssoMigrationConfigKeysCopy))
				{
					truststoreExternal = CommonMigrationUtil.verifyJksExternalToInstallDir(sourceInstallDir, destinationInstallDir, srcFile, ssoMigrationConfigKeysCopy.getTrustStoreLocationKey(),ssoMigrationConfigKeysCopy);
					// If truststore is not within the directory, migrate only the keystore
					if (truststoreExternal)
					{
						// Keeps only the keystore names. If the keystore was narrowed away above,
						// its fields are already empty here, but then both flags are true and the
						// store migration is skipped.
						ssoMigrationConfigKeysCopy= new JKSMigrationConfig("", "", "", "", "", "", ssoMigrationConfigKeysCopy.getKeyStoreLocationKey(),ssoMigrationConfigKeysCopy.getKeyStorePasswordKey(), ssoMigrationConfigKeysCopy.getSecuredKeyStorePasswordKey(),ssoMigrationConfigKeysCopy.getKeyStoreType(),ssoMigrationConfigKeysCopy.getKeyStoreAliasKey(),ssoMigrationConfigKeysCopy.getKeyStoreAliasPassword(), ssoMigrationConfigKeysCopy.getKeyStoreName(), ssoMigrationConfigKeysCopy.getBackupFileRecord());
						ssoMigrationConfigKeysCopy.getAdditionalProperties().putAll(ssoMigrationConfigKeys.getAdditionalProperties());
					}

				}

				if (keystoreExternal && truststoreExternal)
				{
					LogUtil.info("Both the keystore and truststore are external to the installation. Skipping the JKS migration");
				}
				else
				{
					// The last argument is true when the destination file does not exist yet. The
					// first failed result makes preTransform return false, so the cache keys below
					// stay unchanged for that file.
					keystoreMigrationResult = CommonMigrationUtil.migrateCertsAndKeys(srcConfig, destConfig, srcFile, destFile, sourceInstallDir, destinationInstallDir, ssoMigrationConfigKeysCopy, (!destFile.exists()));

					for (KeystoreMigrationResult result : keystoreMigrationResult)
					{
						if (!result.isKeystoreMigrationSuccessful())
						{
							return false;
						}
					}
				}

				// The ehcache location is dropped and the ehcache TTL moves to the cache TTL key.
				// For example, com.zallador.security.idp.ehcache.ttl=600 becomes
				// com.zallador.security.idp.cache.ttl=600.
				srcConfig.clearProperty(EHCACHE_LOCATION_KEY);
				if (srcConfig.containsKey(EHCACHE_TTL_KEY))
				{
					String ehCacheTTLValue = (String) srcConfig.getProperty(EHCACHE_TTL_KEY);
					srcConfig.clearProperty(EHCACHE_TTL_KEY);
					srcConfig.addProperty(CACHE_TTL_KEY, ehCacheTTLValue);
				}

				return true;
			}
		};
		// This is the same map that setMigrationConfigKeys put into the JKS config, so property
		// migration and store migration record into one map.
		propertyMigrator.setMigratedFilesMap(migratedFilesMap);
		boolean ssoMigrationSuccessfull = propertyMigrator.migratePropertiesFile();

		// Rollback runs only when the migrator itself copied files into an empty destination. An
		// IOException during cleanup is logged, and the result stays false.
		if (!ssoMigrationSuccessfull && propertyMigrator.getDeleteDestinationFilesOnFail())
		{
			try
			{
				LogUtil.info("Error found. Starting rollback.");
				propertyMigrator.cleanDestinationDirectory();
			}
			catch (IOException e)
			{
				LogUtil.error(e, "OGIMIGE0153");
			}
		}

		failureReasonMessage = propertyMigrator.getErrorMessage();

		setFailureReasonMessage(failureReasonMessage);

		return ssoMigrationSuccessfull;
	}

	@Override
	protected String getMigratorId()
	{
		return MIGRATOR_ID;
	}

	/**
	 * Despite its name, this returns a new config: truststore key names first, then keystore key
	 * names, no key alias password key, and the source and target profile roots as additional
	 * properties.
	 */
	protected JKSMigrationConfig setMigrationConfigKeys(String srcProfileRoot, String trgtProfileRoot)
	{
		JKSMigrationConfig jksMigrationConfig = new JKSMigrationConfig("com.zallador.security.idp.truststore.location", "com.zallador.security.idp.truststore.password",
				"@secure.com.zallador.security.idp.truststore.password", "com.zallador.security.idp.truststore.type", "com.zallador.security.idp.truststore.keyalias", "SSO trust store ", "com.zallador.security.idp.keystore.location",
				"com.zallador.security.idp.keystore.password", "@secure.com.zallador.security.idp.keystore.password", "com.zallador.security.idp.keystore.type", "com.zallador.security.idp.keystore.keyalias", null, "SSO key store ", migratedFilesMap);
		jksMigrationConfig.getAdditionalProperties().put("srcProfileRoot", srcProfileRoot);
		jksMigrationConfig.getAdditionalProperties().put("trgtProfileRoot", trgtProfileRoot);
		return jksMigrationConfig;

	}

	/**
	 * A null profile dir is only logged. java.io.File then uses the child alone as the path.
	 */
	protected File getConfigDir(File profileDir)
	{
		if (profileDir == null)
		{
			LogUtil.info("Passed profile dir is 'null'. Possible error.");
		}
		return new File(profileDir, "/configuration/com.zallador.platform.config.propsloader/");
	}

	/**
	 * Subclasses can override this to select other files in the same directory.
	 */
	protected Pattern configurationNameRegexPattern()
	{
		return Constants.SSO_PATTERN;
	}

	private boolean isKeystoreConfigured(PropertiesConfiguration srcConfig, JKSMigrationConfig ssoMigrationConfigKeys)
	{
		return srcConfig.containsKey(ssoMigrationConfigKeys.getKeyStoreLocationKey());
	}

	private boolean isTruststoreConfigured(PropertiesConfiguration srcConfig, JKSMigrationConfig ssoMigrationConfigKeys)
	{
		return srcConfig.containsKey(ssoMigrationConfigKeys.getTrustStoreLocationKey());
	}
}
