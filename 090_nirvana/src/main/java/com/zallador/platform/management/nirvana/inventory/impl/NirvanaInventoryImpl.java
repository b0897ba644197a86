/*
 * Discovers realm-server runtime components for the inventory. For the matching product ID it
 * loads the product's install property file from the suite install directory, looks up the
 * product's relative install folder (falling back to a default name) and lists the server
 * directory beneath it. Each entry there that CommonUtil does not exclude becomes a
 * NirvanaRealmServer carrying its realm, bin and data directories and default adapter, but only if
 * its bin configuration yields a data directory. Any other product or a missing property file
 * yields an empty unmodifiable collection; read failures are logged and whatever was collected is
 * returned.
 */
package com.zallador.platform.management.nirvana.inventory.impl;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.inventory.spi.Inventory;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaConstants;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an Inventory service whose productId property lets callers select it for realm
 * servers.
 */
@Component(service = Inventory.class, property = { "productId=NUMRealmServer" })
public class NirvanaInventoryImpl implements Inventory {

  private static final Logger _logger = LoggerFactory.getLogger(NirvanaInventoryImpl.class);
	
  @Override
  public Collection<RuntimeComponentEx> getRuntimeComponents(ProductEx product) {

    _logger.debug("NirvanaInventoryImpl.getRuntimeComponents() method called.");
	  // The product ID is compared ignoring case.
	  if ("NUMRealmServer".equalsIgnoreCase(product.getId())) {
	    List<RuntimeComponentEx> components = null;
	    FileInputStream fis = null;
	    // Get the Nirvana Products installation property files
        StringBuilder propsDir = new StringBuilder().append(product.getSuiteInstallDirectory()).append(File.separator)
            .append(NirvanaConstants.INSTALL_PRODUCT_PROP_FILES_FOLDER_REL_PATH);
        File nirvanaPropertiesFile = new File(propsDir.toString(), "NUMRealmServer.prop");
        // Without this file nothing is collected and the empty collection at the end is returned.
        if(nirvanaPropertiesFile.exists()) {
          components = new ArrayList<RuntimeComponentEx>();
          try {
            Properties nirvanaInstallProperties = new Properties();
            fis = new FileInputStream(nirvanaPropertiesFile);
            nirvanaInstallProperties.load(fis);
            String nirvanaProduct = nirvanaInstallProperties.getProperty("product");
            if (nirvanaProduct != null && !nirvanaProduct.trim().isEmpty()) {
              // The key joins the product value, File.separator and the install-directory suffix,
              // so the key text differs between Windows and other platforms; a missing or blank
              // value falls back to the default folder name.
              StringBuilder localFolderKey = new StringBuilder(nirvanaProduct).append(File.separator)
                  .append(NirvanaConstants.INSTALL_DIRECTORY_SUFFIX);
              String localFolderRelativePath = nirvanaInstallProperties.getProperty(localFolderKey.toString());
              localFolderRelativePath =
                  (localFolderRelativePath != null && !localFolderRelativePath.trim().isEmpty()) ? localFolderRelativePath
                      : "UniversalMessaging";

              _logger.debug("NirvanaInventoryImpl.getRuntimeComponents() method called with 'Suite Installation Directory' as "
                  + product.getSuiteInstallDirectory());
              _logger.debug("NirvanaInventoryImpl.getRuntimeComponents() method called with 'Relative path of the Nirvana Installation' as "
                  + localFolderRelativePath);
              // getCanonicalPath() can throw IOException, which the catch below logs, leaving the
              // list empty.
              StringBuilder nirvanaServerDirStr =
                  new StringBuilder().append(product.getSuiteInstallDirectory().getCanonicalPath()).append(File.separator)
                      .append(localFolderRelativePath).append(File.separator)
                      .append("server");
              File nirvanaServerDir = new File(nirvanaServerDirStr.toString());
              if(nirvanaServerDir.exists() && nirvanaServerDir.isDirectory()) {
                RuntimeComponentEx process = null;
                String realmName = null;
                // Every name in the server directory is a candidate, whether file or directory;
                // only CommonUtil's exclusion filters them.
                String[] realmNames = nirvanaServerDir.list();
                for (int index = 0; index < realmNames.length; index++) {
                  realmName = realmNames[index];
                  if (!CommonUtil.isServerExcluded(realmName)) {
                    process = new NirvanaRealmServer(product, realmName);
                    StringBuilder realmDir = new StringBuilder(nirvanaServerDirStr).append(File.separator).append(realmName);
                    ((NirvanaRealmServer)process).setRealmDir(realmDir.toString()); 
                    StringBuilder binDir = new StringBuilder(realmDir).append(File.separator).append("bin");
                    ((NirvanaRealmServer)process).setBinDir(binDir.toString());
                    // A realm whose bin configuration has no -DDATADIR value is skipped. Otherwise
                    // the value's last character is dropped before it is stored as the data
                    // directory.
                    String dataDir = CommonUtil.readPropertyFromConfig(binDir.toString(), "-DDATADIR"); 
                    String defaultAdapter = CommonUtil.readPropertyFromConfig(binDir.toString(), "-DADAPTER_0");
                    if (dataDir != null) {
                      ((NirvanaRealmServer)process).setDataDir(dataDir.substring(0, dataDir.length() -1));
                      ((NirvanaRealmServer)process).setDefaultAdapter(defaultAdapter);
                      components.add(process);
                    }
                  }
                }
                _logger.debug("NirvanaInventoryImpl.getRuntimeComponents() method call returned with " + components.size() + " runtime components.");
              }
            }
          }
          catch(IOException ioe) {
            _logger.error(Messages.getMessage("NUMSPME0002",
                ioe.getLocalizedMessage(), ioe));
          }
          finally {
            // The stream is closed whether loading succeeded or failed; a close failure is only
            // logged as a warning.
            if (fis != null) {
              try {
                fis.close();
              }
              catch (IOException e) {
                _logger.warn(Messages.getMessage("NUMSPME0001", e.getLocalizedMessage(), e));
              }
            }
          }
          // Listing each returned component is gated on trace being enabled.
          if (_logger.isTraceEnabled() && !components.isEmpty()) {
            for (RuntimeComponentEx component : components) {
              _logger.debug("NirvanaInventoryImpl.getRuntimeComponents() method call returning component:  " + component);
            }
          }
          // Callers get a read-only view of the collected realm servers.
          return Collections.unmodifiableCollection(components);
        }
	  }
	  // Reached for any other product ID and when the property file is absent.
	  return Collections.unmodifiableCollection(new ArrayList<RuntimeComponentEx>());
  }
}
