package com.zallador.platform.repository.maven;

/**
 * Contains technical keys for maven repository OSGi components.
 */
public final class MavenRepositoryConstants {

    /**
     * Holds only constants. URL_SCHEME reuses TYPE_MAVEN, so the handler protocol, the artifact
     * URL scheme and the service type property all read "maven". FACTORY_REF is both this
     * repository's component name and the lifecycle manager's reference target, so renaming one
     * side alone breaks that binding.
     */
    private MavenRepositoryConstants() {
        // forbidden instantiation
    }

    // =======================================================
    // == Configuration Keys
    // =======================================================
    /**
     * PID of the central maven repository declaration
     */
    public static final String PID = "com.zallador.repository.maven.pid";

    /**
     * Maven type identifier.
     */
    public static final String TYPE_MAVEN = "maven";


    // =======================================================
    // == Technical Keys
    // =======================================================

    /**
     * The maven remote store repository configuration key.
     */
    public static final String REMOTE_STORE_REPOSITORY = "remoteStoreRepository";

    /**
     * Url scheme used by maven repositories.
     */
    public static final String URL_SCHEME = TYPE_MAVEN;

    /**
     * The maven remote store username configuration key.
     */
    public static final String USERNAME = "username";

    /**
     * The maven remote store password configuration key.
     */
    public static final String PASSWORD = "password";

    // =======================================================
    // == Export Keys
    // =======================================================

    /**
     * The component factory name, used to instantiate {@code MavenRepository}s from the DS XML's.
     */
    public static final String FACTORY_REF =  "maven.factory";
}
