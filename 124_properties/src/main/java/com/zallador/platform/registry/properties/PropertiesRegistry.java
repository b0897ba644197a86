/*
 * OSGi factory component that provides a Registry of Properties assets. activate reads the root
 * names, repositories and coordinate list from its configuration, fills binaryCoordProps and only
 * then calls init; createNamespace hands that same set to every PropertiesNamespace. Activation
 * failures are recorded in the component error registry under the instance's service.pid and
 * rethrown. Parsing and searching throw UnsupportedOperationException, while indexing, consistency
 * checks and dependency lookup return null or false.
 */
package com.zallador.platform.registry.properties;

import com.zallador.platform.lar.instance.error.ComponentErrorsRegistry;
import com.zallador.platform.lar.instance.factory.ServiceInstanceFactory;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.registry.spi.AbstractNamespace;
import com.zallador.platform.registry.spi.AbstractRegistry;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.search.AssetSearchException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.parser.AssetParser;
import com.zallador.platform.repository.search.parser.AssetParserException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(name = "java.util.Properties", factory = "registry.component", service = Registry.class)
public class PropertiesRegistry extends AbstractRegistry<Properties> {
    /**
     * Splits on commas and the whitespace around them, so "group , artifact" gives "group" and
     * "artifact"; whitespace at the very start or end of the whole string is kept.
     */
    private static final Pattern LIST_SPLIT = Pattern.compile("\\s*,\\s*");

    private Set<String> binaryCoordProps;

    @Reference
    public void setComponentErrorsRegistry(ComponentErrorsRegistry componentErrorsRegistry) {
        this.componentErrorsRegistry = componentErrorsRegistry;
    }

    public Registry.Type getType() {
        return Registry.Type.PROPERTIES;
    }

    public AssetParser getAssetParser() {
        throw new UnsupportedOperationException("Properties parser is not available");
    }

    /**
     * Returns null rather than an empty iterable, so callers must check for null.
     */
    public Iterable<Path> getIndexableContent() throws IOException {
        // not applicable for Properties registry
        return null;
    }

    @Override
    public String resolveAssetName(Properties asset) {
        // The asset name is the bare "file.name" value, without the ".properties" suffix that the
        // namespace adds for the file.
        return asset.getProperty(PropertiesRegistryConstants.PROPERTIES_FILE_NAME);
    }

    /**
     * The name is returned unchanged, so "Conf" and "conf" are separate namespaces.
     */
    protected String normalizeNamespaceName(final String nsName) {
        // registry supports all case namespace identifiers
        return nsName;
    }

    protected AbstractNamespace<Properties> createNamespace(final String nsName, final Path nsDir, final Repository repository, final BinaryRepository binaryRepo) {
        return new PropertiesNamespace(nsName, nsDir, repository, binaryRepo, binaryCoordProps);
    }

    protected void destroyNamespace(final Namespace<Properties> ns, final boolean cleanBinaryRepository)
            throws IOException {

        // The cast holds for namespaces made by createNamespace; any other Namespace type would
        // throw ClassCastException.
        AbstractNamespace<Properties> properties = (AbstractNamespace<Properties>) ns;
        properties.removeAllAssets(cleanBinaryRepository);
    }

    @Activate
    public void activate(final Map<String, Object> config)
            throws RegistryException, IOException, AssetParserException {

        // Each value is cast directly, so a configuration entry of another type fails activation
        // with ClassCastException.
        final String instancePid = (String) config.get("service.pid");
        final String rootName = (String) config.get("registry.root");
        final String nsRootName = (String) config.get("registry.namespaces.root");
        final Repository repository = (Repository) config
                .get(ServiceInstanceFactory.toInstanceKey("repository"));
        final BinaryRepository binaryRepository = (BinaryRepository) config
                .get(ServiceInstanceFactory.toInstanceKey("binary.repository"));
        // With no entry configured, the default "group,artifact,version,packaging,classifier" is
        // used.
        String strList = (String) config.getOrDefault(PropertiesRegistryConstants.BINARY_COORDS_LIST,
                PropertiesRegistryConstants.BINARY_COORDS_LIST_DEFAULT);
        // The set drops duplicates, so "version, version" yields a single coordinate name.
        binaryCoordProps = new HashSet<>(Arrays.asList(LIST_SPLIT.split(strList)));

        try {
            init(rootName, nsRootName, repository, binaryRepository, false);
            // A successful init clears any error recorded earlier for this pid; on failure the
            // error is recorded and the exception is rethrown so activation fails.
            unregisterError(instancePid);
        } catch (RegistryException | IOException | AssetParserException e) {
            registerError(instancePid, e);
            throw e;
        }
    }

    public boolean isConsistent() {
        return false;
    }

    public boolean isConsistent(List<String> excludedAssets) throws IOException, RegistryException, AssetParserException, AssetSearchException  {
        return false;
    }

    public List<String> evaluateConsistency() throws IOException, RegistryException, AssetParserException, AssetSearchException  {
        // Returns null rather than a list of inconsistent assets.
        return null;
    }

    public List<String> evaluateConsistency(List<String> excludedAssets) throws IOException, RegistryException, AssetParserException, AssetSearchException {
        return null;
    }

    protected AssetSearcher<Properties> createAssetSearcher() throws IOException {
        throw new UnsupportedOperationException("Properties searcher is not available");
    }

    protected List<String> findRequiringDependencies(List<String> assets)  {
        // Returns null, so no dependency information is reported for these assets.
        return null;
    }

}
