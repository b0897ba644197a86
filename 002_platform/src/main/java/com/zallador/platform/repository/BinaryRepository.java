package com.zallador.platform.repository;

import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.util.Map;

/**
 * Represents an interface for repository binary access operations.
 */
public interface BinaryRepository {

    /**
     * Get the repository type. The type should
     * be (if possible) vendor and technology agnostic and should represent the role of the repository.
     *
     * @return the repository type
     */
    String getType();

    /**
     * Get the repository name. If provided, the name should represent
     * the location of the repository.
     *
     * @return the repository name
     */
    String getName();

    /**
     * Get the repository base URI outside the installation.
     * If the repository location is not remote then the return value should be <code>null</code>.
     *
     * @return the remote base URI
     */
    URI getRemoteStore();

    /**
     * Create a new artifact location in the repository (e.g. a Maven artifact). The returned URI
     * could point to a not yet existing resource. The URI should be back propagated to the calling logic
     * (e.g. subsequent component loading) so that the resource resolution works as expected.
     *
     * @param configuration the repository specific configuration
     * @return the new artifact location
     */
    URI createArtifactLocation(Map<String, String> configuration)  throws IOException;

    /**
     * Open a connection to a path of the remote store, relative to the repository root.
     *
     * @param path the path of the resource inside the repository
     * @return the connection to the resource
     * @throws UnsupportedOperationException if the repository has no remote store to request from
     */
    default URLConnection requestPath(String path) throws IOException {
        throw new UnsupportedOperationException("Unsupported operation request path");
    }
}
