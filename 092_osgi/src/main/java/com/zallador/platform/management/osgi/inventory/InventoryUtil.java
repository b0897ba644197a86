/*
 * Supplies the file locations and parsing that the inventory code needs for OSGi profiles. For a
 * profile directory, cplm.xml lies under configuration/PlatformManager and config.ini under
 * configuration. Metadata files are unmarshalled with JAXB into Configurations and validated
 * against a bundled XSD; the JAXB context and schema are built once in activate, which must run
 * before any parse. Product lookups are delegated to the injected ProductService. Engines are
 * given a parent product wrapped with their container's instance home.
 */
package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.inventory.ProductService;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.lifecycle.metadata.Configurations;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.xml.sax.SAXException;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.Activate;

@Component(service = PlatformInventoryUtility.class)
public class InventoryUtil implements PlatformInventoryUtility {

    private static Logger logger = LoggerFactory.getSlf4jLogger(InventoryUtil.class);

    public static final String PROFILE_CONFIG_DIR = "configuration";

    public static final String SPM_CONFIG_DIR = "configuration/PlatformManager";

    public static final String CONFIG_INI_FILE = "config.ini";

    public static final String METADATA_FILE = "cplm.xml";

    /**
     * Schema resource resolved from this class's class loader; activate compiles it into the
     * schema used for validation.
     */
    private static final URL SCHEMA_URL = InventoryUtil.class.getClassLoader().getResource("com/zallador/platform/management/osgi/schema/cplm-v1.0.xsd");

    private AtomicReference<ProductService> productServiceRef = new AtomicReference<ProductService>();

    private AtomicReference<JAXBContext> configurationsJaxbContext = new AtomicReference<JAXBContext>();

    private AtomicReference<Schema> configurationsSchema = new AtomicReference<Schema>();

    /** @throws JAXBException
     * @throws SAXException
     */
    @Activate
    public void activate() throws JAXBException, SAXException {
        // Built once at activation because a JAXBContext is costly to create and can be shared
        // between threads.
        configurationsJaxbContext.set(JAXBContext.newInstance(Configurations.class));
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        configurationsSchema.set(factory.newSchema(SCHEMA_URL));
    }

    /** Tries to get the subsystem product that deployed the engine (that matches the given parameters)
     * 
     * @param runtimeComponentId
     * @param defaultProduct
     * @param subsystemProductId
     * @param parentRc
     * @return parent product or <code>defaultProduct</code> if no parent product was found
     */
    @Override
    public ProductEx getEngineParentProduct(String runtimeComponentId, ProductEx defaultProduct, String subsystemProductId, Instance parentRc) {
        // Starts from the default so that a missing subsystem product id, or a failed lookup,
        // still yields a usable parent.
        ProductEx parentProduct = defaultProduct;
        if (subsystemProductId != null) {
            try {
                parentProduct = productServiceRef.get().getInstalledProduct(subsystemProductId);
            } catch (PlatformManagerException e) {
                logger.debug("[SPMOGIE0095]", new Object[] { runtimeComponentId, defaultProduct.getId(), e });
            }
        }

        // Wraps the product with the container's instance home unless it is already wrapped, so
        // repeated calls do not nest wrappers.
        if (!(parentProduct instanceof WrappedProduct)) {
            parentProduct = new WrappedProduct(parentProduct, parentRc.getInstanceHome());
        }
        return parentProduct;
    }

    @Override
    public Configurations getConfiguration(File file) throws IOException {
        return parseMetaDataFile(file);
    }

    /** @param file
     * @return parsed metadata
     * @throws IOException */
    private Configurations parseMetaDataFile(File file) throws IOException {

        try {
            // A new Unmarshaller is made per call because JAXB unmarshallers are not thread-safe,
            // while the shared context is.
            Unmarshaller unmarshaller = configurationsJaxbContext.get().createUnmarshaller();
            // With the schema set, a file that does not match the XSD fails with a JAXBException
            // rather than yielding a partial object.
            unmarshaller.setSchema(configurationsSchema.get());
            return (Configurations) unmarshaller.unmarshal(file);

        } catch (JAXBException e) {
            // Both localized messages are joined into one IOException text, with the JAXB error
            // kept as the cause.
            String message1 = Resources.getMessage("SPMOGIE0002", new Object[] { "", file.getAbsolutePath() }, InventoryUtil.class);
            String message2 = Resources.getMessage("SPMOGIE0003", InventoryUtil.class);
            throw new IOException(message1.concat(message2), e);
        }

    }

    @Override
    public File getCplmMetadata(RuntimeComponentEx runtimeComponent) {
        return getCplmMetadata(runtimeComponent.getProduct().getProfileDir());
    }

    @Override
    public File getCplmMetadata(File profileDir) {
        // E.g. profile dir "profiles/server1" gives
        // "profiles/server1/configuration/PlatformManager/cplm.xml"; only the path is built, and
        // existence is not checked.
        File spmConfig = new File(profileDir, SPM_CONFIG_DIR);
        return new File(spmConfig, METADATA_FILE);
    }

    @Override
    public File getConfigIni(File profileDir) {
        // E.g. "profiles/server1" gives "profiles/server1/configuration/config.ini".
        File configDir = new File(profileDir, PROFILE_CONFIG_DIR);
        return new File(configDir, CONFIG_INI_FILE);
    }

    @Reference(unbind = "unsetProductService")
    public void setProductService(ProductService productService) {
        productServiceRef.set(productService);
    }

    public void unsetProductService(ProductService productService) {
        productServiceRef.compareAndSet(productService, null);

    }

    @Override
    public ProductEx getInstalledProduct(String productId) throws PlatformManagerException {
        return productServiceRef.get().getInstalledProduct(productId);
    }

}
