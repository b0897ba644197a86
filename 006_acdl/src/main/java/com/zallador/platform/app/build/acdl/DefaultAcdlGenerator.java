/*
 * Builds an ACDL composite for a resource that has both an osgi.bundle identity and a content URL,
 * and returns null otherwise. The composite's name comes from the content file name, while its
 * display name and its single asset come from the symbolic name; its namespace is OSGI. Each wire
 * whose provider qualifies the same way adds a dependency of the form OSGI:<provider file name>.
 */
package com.zallador.platform.app.build.acdl;

import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.webmethods.deployer.common.acdl.AcdlAssetDependency;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlConstants.SAGApplicationNs;

import java.net.URI;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.osgi.framework.namespace.IdentityNamespace;
import org.osgi.resource.Capability;
import org.osgi.resource.Resource;
import org.osgi.resource.Wire;
import org.osgi.service.repository.ContentNamespace;

/**
 * Recognizes OSGi bundles. The composite is named after the bundle file without its extension, so
 * the registry finds the published file next to the descriptor; it holds one asset named by the
 * symbolic name, which depends on the bundle assets its wires lead to.
 */
public class DefaultAcdlGenerator implements AcdlGenerator {

    /**
     * Option keys copied into build data, each only when its value is not null.
     */
    private static final String[] BUILD_DATA = { "build.version", "build.timestamp" };

    @Override
    public AcdlCompositeAsset generate(Resource resource, List<Wire> wires, Map<String, String> options) {
        String name = assetName(resource);
        String symbolicName = symbolicName(resource);
        if (name == null || symbolicName == null) {
            return null;
        }

        AcdlCompositeAsset composite = new AcdlCompositeAsset();
        composite.setName(name);
        composite.setDisplayName(symbolicName);
        composite.setTargetNamespace(SAGApplicationNs.OSGI);
        // Options is read without a check, so it must not be null.
        composite.setRuntimeVersion(options.get("runtime.version"));
        for (String datum : BUILD_DATA) {
            if (options.get(datum) != null) {
                composite.applyBuildDatum(datum, options.get(datum));
            }
        }

        AcdlAsset asset = new AcdlAsset(symbolicName);
        // Sorted and free of duplicates: two wires to db.jar, say for two packages, give one
        // OSGI:db, and the order stays the same on every run.
        Set<String> dependencies = new TreeSet<>();
        for (Wire wire : wires) {
            // A provider counts only if it is a bundle with a content URL; any other provider
            // yields null and is skipped.
            String provider = symbolicName(wire.getProvider()) != null ? assetName(wire.getProvider()) : null;
            // Wires back to the resource itself, e.g. from importing a package it also exports,
            // are not dependencies.
            if (provider != null && !provider.equals(name)) {
                dependencies.add(SAGApplicationNs.OSGI.name() + ":" + provider);
            }
        }
        for (String dependency : dependencies) {
            asset.getDependencies().add(new AcdlAssetDependency(dependency));
        }
        composite.updateAsset(asset);
        return composite;
    }

    private static String symbolicName(Resource resource) {
        for (Capability identity : resource.getCapabilities(IdentityNamespace.IDENTITY_NAMESPACE)) {
            // Only an identity of type osgi.bundle counts, so a resource whose identities are all
            // of another type has no symbolic name here.
            if (IdentityNamespace.TYPE_BUNDLE.equals(identity.getAttributes().get(IdentityNamespace.CAPABILITY_TYPE_ATTRIBUTE))) {
                return (String) identity.getAttributes().get(IdentityNamespace.IDENTITY_NAMESPACE);
            }
        }
        return null;
    }

    /** The file name of the resource's first content URL without its extension, e.g. a.b-1.0.jar gives a.b-1.0. */
    private static String assetName(Resource resource) {
        for (Capability content : resource.getCapabilities(ContentNamespace.CONTENT_NAMESPACE)) {
            Object url = content.getAttributes().get(ContentNamespace.CAPABILITY_URL_ATTRIBUTE);
            if (url != null) {
                String path = URI.create(url.toString()).getPath();
                // Only the last extension is removed: a.b-1.0.jar gives a.b-1.0, and a name
                // without a dot stays as it is; a URI with no path, such as an opaque one, gives
                // null.
                return path == null ? null : Paths.get(path).getFileName().toString().replaceFirst("[.][^.]+$", "");
            }
        }
        return null;
    }
}
