/*
 * Builds the OSGi runtime inventory of a product. It yields one component for each entry under the
 * install's "profiles" folder that has a metadata file, followed by that profile's engines. A
 * profile's id comes from its metadata, or else defaults to the product id plus the profile name,
 * and its owning product is read from the profile's config.ini. Engines are first asked for over
 * JMX; when that yields nothing or fails, they are read offline from p2 data. The three helper
 * services are injected by the OSGi component runtime and must be bound before
 * getRuntimeComponents runs.
 */
package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.Inventory;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.lifecycle.metadata.Configurations;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/** {@link InventoryImpl} finds the OSGi profile runtime components of a product and their engines, via JMX or
 * offline via p2.
 * 
 */
@Component(service = Inventory.class, property = "productId=OSGI")
public class InventoryImpl implements Inventory {

    private static Logger logger = LoggerFactory.getSlf4jLogger(InventoryImpl.class);

    /**
     * Key looked up in a profile's config.ini to find the id of the product that owns the profile
     * process.
     */
    private static final String PROP_PRODUCT_PROP_NAME = "com.zallador.install.osgi.profiles.ProductPropName";

    /**
     * Holders for injected services; unbinding uses compareAndSet, so a stale unbind cannot clear
     * a newer binding.
     */
    private AtomicReference<PlatformInventoryUtility> platformInventoryUtilityRef = new AtomicReference<PlatformInventoryUtility>();

    private AtomicReference<JmxUtility> jmxUtilityRef = new AtomicReference<JmxUtility>();

    private AtomicReference<P2Utility> p2UtilityRef = new AtomicReference<P2Utility>();

    public Collection<RuntimeComponentEx> getRuntimeComponents(ProductEx product) {
        Collection<RuntimeComponentEx> components = new ArrayList<RuntimeComponentEx>();

        File installDir = product.getSuiteInstallDirectory();

        File profileDir = new File(installDir, "profiles");
        // A product without a profiles folder contributes no components, and the result is an
        // empty list.
        if (!profileDir.exists()) {
            // no profiles
            return components;
        }
        // Keeps only entries whose metadata file exists; listFiles returns null if the folder
        // cannot be listed, which the check below handles.
        File[] manageableProfiles = profileDir.listFiles(pathname -> platformInventoryUtilityRef.get().getCplmMetadata(pathname) != null
                && platformInventoryUtilityRef.get().getCplmMetadata(pathname).exists());

        if (manageableProfiles != null) {
            for (File profile : manageableProfiles) {
                String profileName = profile.getName();
                // Default id, e.g. product "P1" with profile folder "server1" gives "P1-server1";
                // a component ID in the metadata replaces it.
                String profileId = product.getId() + "-" + profileName;
                File metadata = platformInventoryUtilityRef.get().getCplmMetadata(profile);
                try {
                    Configurations config = platformInventoryUtilityRef.get().getConfiguration(metadata);
                    if (config.getComponentID() != null) {
                        profileId = config.getComponentID();
                    }
                } catch (Exception e) {
                    // A profile whose metadata cannot be parsed is skipped completely, so neither
                    // it nor its engines appear.
                    logger.error("[SPMOGIE0000]", metadata.getAbsolutePath(), e);
                    continue;
                }
                ProductEx parentProduct = getProcessParentProduct(profileId, product, profile);
                Instance component = OsgiProfileComponentFactory.createOsgiProfileRuntimeComponent(parentProduct, profileId, profileName, profile);
                components.add(component);
                // Engine lookup failures are only logged; the profile component itself has already
                // been added and stays in the result.
                try {
                    Collection<RuntimeComponentEx> engines = getEngines(component);
                    components.addAll(engines);
                } catch (Exception e) {
                    logger.error("[SPMOGIW0054]", component.getId(), e);
                }
            }
        }
        return components;
    }

    /** @param runtimeComponent
     *            a running server
     * @return a list of ENGINEs that belong to the given server
     * @throws PlatformManagerException */
    private Collection<RuntimeComponentEx> getEngines(Instance runtimeComponent) throws PlatformManagerException {
        // Serializes engine lookups on this instance, so concurrent inventory calls never query
        // JMX and p2 at the same time.
        synchronized (this) {
            String runtimeComponentId = runtimeComponent.getId();

            logger.debug("[SPMOGII0082]", runtimeComponentId);

            Collection<RuntimeComponentEx> enginesOnline = Collections.emptyList();
            try {
                // Any online failure is logged at debug level and treated like an empty result,
                // which triggers the offline path.
                enginesOnline = getEnginesOnline(runtimeComponent);
            } catch (Exception e) {
                logger.debug("[SPMOGIE0099]", runtimeComponentId, e);
            }
            // An empty online result can mean no JMX port, a failed connection or no subsystems;
            // all three fall back to p2.
            if (enginesOnline.isEmpty()) {
                return getEnginesOffline(runtimeComponent);
            }

            return enginesOnline;
        }
    }

    /**
     * Reads the owner product id from config.ini and resolves it; on an I/O or lookup error it
     * returns the given default product instead.
     */
    private ProductEx getProcessParentProduct(String runtimeComponentId, ProductEx defaultProduct, File profileDir) {
        File configIni = platformInventoryUtilityRef.get().getConfigIni(profileDir);

        try (Reader reader = new InputStreamReader(new FileInputStream(configIni), CharacterTools.UNICODE_CHARSET)) {
            Properties props = new Properties();
            props.load(reader);

            String productId = props.getProperty(PROP_PRODUCT_PROP_NAME);

            return platformInventoryUtilityRef.get().getInstalledProduct(productId);
        } catch (final IOException e) {
            logger.error("[SPMOGIE0096]", new Object[] { runtimeComponentId, defaultProduct.getId(), e });
        } catch (final PlatformManagerException e) {
            logger.debug("[SPMOGII0095]", new Object[] { runtimeComponentId, defaultProduct.getId(), e });
        }

        return defaultProduct;
    }

    private Collection<RuntimeComponentEx> getEnginesOnline(Instance runtimeComponent) throws PlatformManagerException, IOException {
        return jmxUtilityRef.get().getSubsystems(runtimeComponent);
    }

    /** @param runtimeComponent
     *            Server
     * @throws PlatformManagerException
     */
    private Collection<RuntimeComponentEx> getEnginesOffline(Instance runtimeComponent) throws PlatformManagerException {
        return p2UtilityRef.get().getSubsystems(runtimeComponent);
    }

    @Reference(unbind = "unsetPlatformInventoryUtility")
    public void setPlatformInventoryUtility(PlatformInventoryUtility platformInventoryUtility) {
        platformInventoryUtilityRef.set(platformInventoryUtility);
    }

    public void unsetPlatformInventoryUtility(PlatformInventoryUtility platformInventoryUtility) {
        platformInventoryUtilityRef.compareAndSet(platformInventoryUtility, null);
    }

    @Reference(unbind = "unsetJmxUtility")
    public void setJmxUtility(JmxUtility jmxUtility) {
        jmxUtilityRef.set(jmxUtility);
    }

    public void unsetJmxUtility(JmxUtility jmxUtility) {
        jmxUtilityRef.compareAndSet(jmxUtility, null);
    }

    @Reference(unbind = "unsetP2Utility")
    public void setP2Utility(P2Utility p2Utility) {
        p2UtilityRef.set(p2Utility);
    }

    public void unsetP2Utility(P2Utility p2Utility) {
        p2UtilityRef.compareAndSet(p2Utility, null);
    }
}
