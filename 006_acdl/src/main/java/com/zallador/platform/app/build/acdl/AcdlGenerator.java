package com.zallador.platform.app.build.acdl;

import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.List;
import java.util.Map;

import org.osgi.resource.Resource;
import org.osgi.resource.Wire;

/**
 * Describes a resolved resource as an ACDL composite asset.
 */
public interface AcdlGenerator {

    /**
     * @param resource the resource to describe
     * @param wires    its wires; each provider that is an asset too becomes a dependency
     * @param options  runtime.version, build.version and build.timestamp; null values are left out
     * @return the composite, or null when the resource is not recognized as an asset
     */
    AcdlCompositeAsset generate(Resource resource, List<Wire> wires, Map<String, String> options);

}
