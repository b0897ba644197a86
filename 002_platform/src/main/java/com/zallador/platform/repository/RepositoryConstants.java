package com.zallador.platform.repository;

/**
 * Defines repository component constants that can be used during service discovery
 * and properties association.
 */
public interface RepositoryConstants {

    /**
     * One of the possible component configuration properties
     */
    public static String TYPE = "type";

    /**
     * One of the possible component configuration properties
     */
    public static String NAME = "name";

    /**
     * One of the possible component configuration properties
     */
    public static String LOCAL_STORE = "localStore";

    /**
     * One of the possible component configuration properties
     */
    public static String REMOTE_STORE = "remoteStore";


    /**
     * Defines the PID of the Repository Handler component
     */
    public static String HANDLER_PID = "com.zallador.repository.handler.pid";

    /**
     * Defines a single-value (i.e. single target) reference to a Repository
     */
    public static String HANDLER_REPOSITORY_REF = "repository";

    /**
     * Defines a multi-value (i.e. multiple targets) reference to one or more Jobs
     */
    public static String HANDLER_JOB_REF = "jobs";

    /**
     * Defines the Maven group name
     */
    public static String MAVEN_COORD_GROUP = "group";

    /**
     * Defines the Maven artifact name
     */
    public static String MAVEN_COORD_ARTIFACT = "artifact";

    /**
     * Defines the Maven version of the artifact
     */
    public static String MAVEN_COORD_VERSION = "version";

    /**
     * Defines the Maven packaging of the artifact
     */
    public static String MAVEN_COORD_PACKAGING = "packaging";

    /**
     * Defines the Maven classifier of the artifact.
     */
    public static String MAVEN_COORD_CLASSIFIER = "classifier";

    
    /**
     * Defines the file extension
     */
    public static String FILE_EXTENTION = "extension";

    /**
     * The lazyInit property determines if the necessary initialization for the
     * current component is performed at bootstrap time or only when the actual
     * usage of this component is requested. It is expected that toolbox will use
     * this property to perform a given optimization wherever possible based on
     * the actual configuration parameters.
    */
    String LAZY_INIT = "lazyInit";

}
