/*
 * Copies the SSH daemon settings from the source profile's config.ini into the destination
 * profile's existing sshd properties file. migrateProfile reads the port, key and auth values and
 * returns true early when no port is set. Otherwise it backs up the destination file, and
 * updateDynamicConfigProperties loads that file and overlays port, enabled, keyFile and jaasRealm
 * on it. The merged result is then written back over the same file. Failures are reported by
 * returning false, and most of them also set failureReasonMessage for getFailureReasonMessage.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.transform.CopyingPathTransformer;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * <description>
 * Migrates startUp properties for SSH 
 * </description>
 */
public class SSHConfigurationMigrator822 extends AbstractProfileMigrator {

	public static final String MIGRATOR_ID = "SSH Configuration for Platform Migrator";
	/**
	 * Holds the message of the latest failure; it stays null when migration succeeds or ends on a
	 * path that only logs.
	 */
	private String failureReasonMessage;
	
	@Override
	public boolean migrateProfile(final IData migrationData, final File srcProfileDir, final File destProfileDir)
			throws MigrationException {
		
		File configIniDirectoryPath = new File(srcProfileDir, "/configuration");
		File sshDestinationSourceDirectoryPath = new File(destProfileDir, "/configuration/com.zallador.platform.config.propsloader/");
		File configIniFile = new File(configIniDirectoryPath, "config.ini");
		// This file is updated in place, never created, so it must already exist in the
		// destination profile.
		File destinationFile = new File (sshDestinationSourceDirectoryPath, "com.zallador.sshd.pid.properties");
		String portValue = null;
		
		final Properties configIniProperties = new Properties();
    	
    	try (final InputStream configIniStream = new FileInputStream(configIniFile)) { 
    		
    		configIniProperties.load(configIniStream);
    		
    		portValue = configIniProperties.getProperty("com.zallador.platform.sshd.port");
    		
    		// When the port is missing or "-1", nothing is migrated: true is returned and the
    		// destination file is neither backed up nor changed.
    		if (portValue == null || portValue.equals("-1")) { 
    			LogUtil.warning("OGIMIGW0065", configIniFile);
    			return true;
    		}
    	} catch (final FileNotFoundException fne) {
    		failureReasonMessage = Messages.getString("OGIMIGE0066");
	    	LogUtil.error(failureReasonMessage,configIniFile.getPath());
	    	return false;
    	} catch (final IOException ioe) {
    		failureReasonMessage = Messages.getString("OGIMIGE0067");
    		LogUtil.error(failureReasonMessage, configIniFile.getPath());
    		return false;
    	}
    	
    	// Reached only after a successful load with a usable port, so configIniProperties is
    	// filled here; either value may still be null.
    	String keyValue = configIniProperties.getProperty("com.zallador.platform.sshd.key");
    	String authValue = configIniProperties.getProperty("com.zallador.platform.sshd.auth.config");
    	
    	if (!destinationFile.exists()) {
    		
    		failureReasonMessage = Messages.getString("OGIMIGE0068");
    		LogUtil.error(failureReasonMessage, destinationFile.getPath());
    		return false;
    		
    	} else {
    		
    		LogUtil.debug("Backing up destination file...");
    		try {
				// Runs before the rewrite below, because the store replaces the destination file's
				// whole content.
				backupFile(destinationFile);
			} catch (IOException e) {
				LogUtil.warning("OGIMIGE0069", destinationFile);
				return false;
			} catch (MigrationException me) {
				LogUtil.error("OGIMIGE0083", destinationFile);
				return false;
			}
    	}
    	
    	// A null result means the destination file could not be read; the error is already logged
    	// there.
    	final Properties destinationSSHProperties = updateDynamicConfigProperties(configIniFile, destinationFile, portValue, keyValue, authValue,
    			srcProfileDir.getPath(), destProfileDir.getPath());
    	
    	if (destinationSSHProperties == null) {
    		return false;
    	}
    	
		// Writes the loaded keys plus the overrides back to the same file. Store does not keep the
		// original file's comments or key order.
		try (final OutputStream sshPropertiesOutStream = new FileOutputStream(destinationFile)) {
			destinationSSHProperties.store(sshPropertiesOutStream, null);
		} catch (FileNotFoundException e) {
			failureReasonMessage = Messages.getString("OGIMIGE0071");
    		LogUtil.error(failureReasonMessage, destinationFile);
    		return false;
		} catch (IOException e) {
			failureReasonMessage = Messages.getMessage("OGIMIGE0072", destinationFile);
			LogUtil.warning(failureReasonMessage);
			return false;
		}
    		
		return true;
	}
	
	private Properties updateDynamicConfigProperties(final File configIniFile, final File destinationFile, final String portValue, 
			String keyValue, final String authValue, final String sourceDirectory, final String destinationDirectory) 
			{
		final Properties destinationSSHProperties = new Properties();
		
		// Loads the current destination values first, so keys not set below keep their existing
		// values.
		try(final InputStream sshPropertiesStream = new FileInputStream(destinationFile)) {
		
		destinationSSHProperties.load(sshPropertiesStream);

		LogUtil.info("OGIMIGI0070", "port", portValue);    			    			
		destinationSSHProperties.setProperty("port", portValue);
		
		LogUtil.info("OGIMIGI0070", "enabled", "true");
		// Always set to "true", since this point is reached only when config.ini gave a port other
		// than "-1".
		destinationSSHProperties.setProperty("enabled", "true");
		
		//Test sourceKeyValues	
		if(keyValue != null) {
			final CopyingPathTransformer transformer = new CopyingPathTransformer();
			// Maps the source key path for the destination installation; a null result falls back
			// to the fixed key path below.
			String newKeyValue = transformer.transform("keyFile", keyValue, configIniFile, destinationFile,
                    getInstallationData().getSrcDir(), getInstallationData().getDestDir());
			
			if(newKeyValue != null) {
				LogUtil.info("OGIMIGI0070", "keyFile", newKeyValue);	
				destinationSSHProperties.setProperty("keyFile", newKeyValue);
			
			} else { 
				keyValue = "@path:osgi.configuration.area/sshd.key";
				LogUtil.info("OGIMIGI0070", "keyFile", keyValue);
				destinationSSHProperties.setProperty("keyFile", keyValue);
			}
			
		}
		
		//test authValue values
		if(authValue != null) {
			LogUtil.info("OGIMIGI0070", "jaasRealm", authValue);	
			destinationSSHProperties.setProperty("jaasRealm", authValue);
		
		}	
	
		} catch (final FileNotFoundException e) {
				failureReasonMessage = Messages.getString("OGIMIGE0071");
	    		LogUtil.error(failureReasonMessage, destinationFile);
	    		return null;
		} catch (final IOException e) {
				failureReasonMessage = Messages.getString("OGIMIGE0072");
				LogUtil.warning(failureReasonMessage, destinationFile);
				return null;
		}
		
		return destinationSSHProperties;
		
	}
	
	@Override
	public String getFailureReasonMessage() {
		
		return failureReasonMessage;
	
	}

	@Override
	protected String getMigratorId() {
		 return MIGRATOR_ID;
	}

}
