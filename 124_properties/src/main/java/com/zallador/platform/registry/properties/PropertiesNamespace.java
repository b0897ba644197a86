/*
 * Keeps java.util.Properties assets as ".properties" files in one namespace directory. The generic
 * asset handling lives in AbstractNamespace; this class overrides the format-specific parts: file
 * naming, listing by extension, loading and storing, and extracting binary coordinates. An asset's
 * "file.name" property supplies its file name, so addAsset rejects assets without it before
 * delegating. getAsset turns any read failure into a logged null.
 */
package com.zallador.platform.registry.properties;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.registry.spi.AbstractNamespace;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class PropertiesNamespace extends AbstractNamespace<Properties> {
    private static final Logger LOG = LoggerFactory.getLogger(PropertiesNamespace.class);

    /**
     * Names of the asset properties whose values form binary coordinates; the constructor stores
     * the set passed in without copying it, so this is the set built in
     * PropertiesRegistry.activate.
     */
    private final Set<String> binaryCoordProps;


    public PropertiesNamespace(final String name, final Path nsDir, final Repository repository
            , final BinaryRepository binaryRepo, final Set<String> binaryCoordProps) {

        super(Properties.class, name, nsDir, repository, binaryRepo);
        this.binaryCoordProps = binaryCoordProps;
    }

    @Override
    public Properties getAsset(String fileName) {
        // Any exception from the base lookup is logged and swallowed, so callers get null instead
        // of an exception and must check for it.
        try {
            return super.getAsset(fileName);
        } catch (Exception ex) {
            LOG.error("Failed to read asset " + fileName, ex);
            return null;
        }
    }

    @Override
    public void addAsset(Properties asset) throws IOException {
        String assetFileName = asset.getProperty(PropertiesRegistryConstants.PROPERTIES_FILE_NAME);
        // Without this check, getAssetFileName(Properties) would concatenate null and yield the
        // file name "null.properties".
        if (null == assetFileName) {
            LOG.error(Resources.getMessage(Messages.class.getClassLoader(), Messages.ERROR_MISSING_ASSET_NAME, PropertiesRegistryConstants.PROPERTIES_FILE_NAME));
            // The same localized message is thrown so the caller sees the failure as an
            // IOException.
            throw new IOException(String.format(Resources.getMessage(Messages.class.getClassLoader(), Messages.ERROR_MISSING_ASSET_NAME, PropertiesRegistryConstants.PROPERTIES_FILE_NAME)));
        }
        super.addAsset(asset);
    }


    /**
     * Appends the extension to a bare name, e.g. "app" becomes "app.properties".
     */
    protected String getAssetFileName(final String fileName) {
        return fileName + PropertiesRegistryConstants.PROPERTIES_EXT;
    }

    @Override
    protected String getAssetFileName(final Properties asset) {
        return asset.getProperty(PropertiesRegistryConstants.PROPERTIES_FILE_NAME)
                + PropertiesRegistryConstants.PROPERTIES_EXT;
    }

    protected DirectoryStream<Path> getAssetDirectoryStream(final Path nsDir) throws IOException {
        // The glob matches only entries ending in ".properties" directly in nsDir, and the caller
        // must close the returned stream.
        return Files.newDirectoryStream(nsDir, "*" + PropertiesRegistryConstants.PROPERTIES_EXT);
    }

    @Override
    protected Properties readAsset(final Path assetFile) throws IOException {
        final Properties properties = new Properties();
        // try-with-resources closes the file even when load fails; Properties.load(InputStream)
        // reads the file as ISO 8859-1.
        try (InputStream in = Files.newInputStream(assetFile)) {
            properties.load(in);
        }
        return properties;
    }

    @Override
    protected void writeAsset(final Path assetFile, final Properties asset) throws IOException {
        // Files.newOutputStream with no options creates the file or truncates an existing one, so
        // the stored content fully replaces the old file.
        try (OutputStream out = Files.newOutputStream(assetFile)) {
            asset.store(out, PropertiesRegistryConstants.PROPERTIES_COMMENT_HEADER);
        }
    }

    @Override
    protected Map<String, String> getAssetBinaryCoordinates(final Properties asset) {
        // Each listed name maps to that property's value; every name must be present in the asset,
        // because Collectors.toMap throws NullPointerException on a null value.
        return binaryCoordProps.stream().collect(Collectors.toMap(Function.identity(), asset::getProperty));
    }

}
