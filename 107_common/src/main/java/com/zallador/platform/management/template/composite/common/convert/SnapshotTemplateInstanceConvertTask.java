/*
 * Writes two archive entries for each instance entry whose product id is not ignored: a properties
 * file in the data directory and an Instance XML in the metadata directory. Both file names share
 * the base "<productId>_<name>". The Instance XML's data field holds a URL built from the same
 * metadata-relative path that locates the properties file, so the two stay linked. When the
 * properties give no runtime component id, a default made from product id and name is used.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.Data;
import com.zallador.platform.management.template.common.Instance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.zip.ZipOutputStream;

/**
 * An archive item producer for {@link Instance} and {@link Data} archive entries.
 *
 * 
 */
public class SnapshotTemplateInstanceConvertTask extends SnapshotTemplateOptionBaseConvertTask {
    /**
     * Product id, separator and name, e.g. "P1", "_", "inst" give the base name "P1_inst".
     */
    private static final String FORMAT_INSTANCE_FILE_BASE_NAME = "%s%s%s";
    /**
     * Default runtime component id, e.g. "P1-inst" for product "P1" and name "inst".
     */
    private static final String FORMAT_INSTANCE_RUNTIME_COMPONENT_ID = "%s-%s";
    private static final String UNDERSCORE = "_";
    /**
     * A private copy of the constructor argument; it stays null when null was passed.
     */
    private Collection<SnapshotTemplateInstanceEntry> instances;
    // Instances of these products are not converted.
    private static final Collection<String> ignoredProductIds = Arrays.asList("SPM", "CCE");

    /**
     * A list of the instances that should be inlined.
     * 
     * @param instances
     *            the list of instances to be inlined. May be {@code null}, in which case {@link #execute(ZipOutputStream)} fails with a
     *            {@link NullPointerException}
     */
    public SnapshotTemplateInstanceConvertTask(Collection<SnapshotTemplateInstanceEntry> instances) {
        super(Types.INSTANCES);

        if (instances != null) {
            this.instances = new ArrayList<SnapshotTemplateInstanceEntry>(instances);
        }
    }

    @Override
    public void execute(ZipOutputStream zipOutputStream) throws PlatformManagerException, IOException {
        for (SnapshotTemplateInstanceEntry instance : instances) {
            if (isApplicable(instance)) {
                // The properties entry is written before the Instance entry that refers to it.
                putPropertiesEntry(zipOutputStream, instance);
                putInstanceEntry(zipOutputStream, instance);
            }
        }
    }

    @Override
    protected Class[] typesToConvert() {
        return new Class[] {
                Data.class, Instance.class
        };
    }

    private boolean isApplicable(SnapshotTemplateInstanceEntry instance) {
        // The match is exact and case-sensitive. A null product id is not in the list, so such an
        // entry is converted.
        return !ignoredProductIds.contains(instance.getProductId());
    }

    private void putInstanceEntry(ZipOutputStream zipOutputStream, SnapshotTemplateInstanceEntry instance) throws PlatformManagerException, IOException {
        String instanceLocation = getInstanceLocation(instance);
        byte[] instanceBytes = getInstanceDtoBytes(instance);
        putZipEntry(zipOutputStream, instanceLocation, instanceBytes);
    }

    private void putPropertiesEntry(ZipOutputStream zipOutputStream, SnapshotTemplateInstanceEntry instance) throws IOException {
        byte[] propertiesBytes = getPropertiesBytes(instance);
        String propertiesLocation = getPropertiesLocation(instance);
        putZipEntry(zipOutputStream, propertiesLocation, propertiesBytes);
    }

    private byte[] getPropertiesBytes(SnapshotTemplateInstanceEntry instance) throws IOException {
        Properties properties = instance.getProperties();
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
            // With no properties, the data entry is still written, but it is empty.
            if (properties != null) {
                // Properties.store writes ISO 8859-1 text with escapes, and it adds a date comment
                // line even when the comment is null.
                properties.store(baos, null);
            }
            return baos.toByteArray();
        }
    }

    private byte[] getInstanceDtoBytes(SnapshotTemplateInstanceEntry instance) throws PlatformManagerException, IOException {
        Instance dto = new Instance();
        // The properties path is relative to the metadata directory. getPropertiesLocation adds
        // the metadata directory in front of this same path to get the archive location.
        dto.setData(getFileUrl(getPropertiesMetadataRelativeLocation(instance)).toString());
        dto.setProductId(instance.getProductId());
        dto.setRuntimeComponentId(getRuntimeComponentId(instance));
        return marshallAndGetBytes(dto);
    }

    private String getRuntimeComponentId(SnapshotTemplateInstanceEntry instance) {
        Properties properties = instance.getProperties();
        if (properties == null) {
            return getDefaultRuntimeComponentId(instance);
        }

        // A property that is present wins even if it is empty; only a missing key falls back to
        // the default.
        String runtimeComponentId = properties.getProperty("runtimeComponentId");
        if (runtimeComponentId == null) {
            return getDefaultRuntimeComponentId(instance);
        }

        return runtimeComponentId;
    }

    private String getInstanceLocation(SnapshotTemplateInstanceEntry instance) {
        StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getMetadataDirName());
        result.append(File.separatorChar);

        result.append(getInstanceFileName(instance));
        return result.toString();
    }

    /**
     * Gives "<metadataDir>/<dataDir>/P1_inst.properties" for product "P1" and name "inst".
     */
    private String getPropertiesLocation(SnapshotTemplateInstanceEntry instance) {
        StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getMetadataDirName());
        result.append(File.separatorChar);

        result.append(getPropertiesMetadataRelativeLocation(instance));
        return result.toString();
    }

    private String getPropertiesMetadataRelativeLocation(SnapshotTemplateInstanceEntry instance) {
        StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getDataDirName());
        result.append(File.separatorChar);

        result.append(getInstancePropertiesFileName(instance));
        return result.toString();
    }

    private String getInstancePropertiesFileName(SnapshotTemplateInstanceEntry instance) {
        return getFileBaseName(instance) + ".properties";
    }

    private String getInstanceFileName(SnapshotTemplateInstanceEntry instance) {
        return getFileBaseName(instance) + ".xml";
    }

    private String getFileBaseName(SnapshotTemplateInstanceEntry instance) {
        // Neither part is sanitized, so any characters in the product id or the name appear in the
        // entry path as they are.
        return String.format(FORMAT_INSTANCE_FILE_BASE_NAME, instance.getProductId(), UNDERSCORE, instance.getName());
    }

    private String getDefaultRuntimeComponentId(SnapshotTemplateInstanceEntry instance) {
        return String.format(FORMAT_INSTANCE_RUNTIME_COMPONENT_ID, instance.getProductId(), instance.getName());
    }
}
