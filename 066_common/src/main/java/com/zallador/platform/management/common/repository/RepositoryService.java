package com.zallador.platform.management.common.repository;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.OperatingSystem;
import com.zallador.platform.management.common.jobs.Job;

import java.io.IOException;
import java.util.Collection;

/**
 * Operations address repositories by name; the overloads that take the filter as a string or take
 * no filter are deprecated in favor of the RepositoryFilter forms.
 */
public interface RepositoryService {

    public static final String REPOSITORY_TYPE   = "REPOSITORY";
    public static final String REPOSITORIES_DIR  = "repositories";

    /**
       Add a new repository configuration
       @param repoName name identifying the repository
       @param location  connect string for this repository.  For a remote repository
       this must include protocol, hostname and port, and optionally the context path
    */
    Repository addRepository( String repoName, String location ) throws IOException, PlatformManagerException;


    /**
       List the repositories found on the master repository
    */
    Collection<Repository> listRepositories( String repoName ) throws IOException, PlatformManagerException;


    /**
     * List the content of the given repository, using the given filter
     * @param repoName
     * @param filter
     * @return
     * @throws PlatformManagerException
     * @throws IOException
     */
    Collection<Artifact> getContent( String repoName, RepositoryFilter filter ) throws PlatformManagerException, IOException;


    /**
     * List the languages of the given repository, using the given filter
     * @param repoName
     * @param filter
     * @return
     * @throws PlatformManagerException
     * @throws IOException
     */
    Collection<Language> getLanguages(String repoName, RepositoryFilter filter) throws PlatformManagerException, IOException;


    /**
     * List the content of the given repository
     * @param repoName
     * @return
     * @throws PlatformManagerException
     * @throws IOException
     */
    Collection<Artifact> getContent( String repoName ) throws PlatformManagerException, IOException;


    /**
     * List the content of the given repository, using the filter as a comma-delimited string
     * @param repoName
     * @param filter
     * @return
     * @throws PlatformManagerException
     * @throws IOException
     * @deprecated use the method with a RepositoryFilter parameter.
     */
    @Deprecated
    Collection<Artifact> getContent( String repoName, String filter ) throws PlatformManagerException, IOException;


    /**
       Import repository artifacts to the target master repository
    */
    Job importArtifacts( String sourceRegistry,
                         String targetRegistry,
                         Collection<Artifact> artifacts,
                         boolean force,
                         RepositoryFilter filter)
        throws PlatformManagerException, IOException;

    /**
     * Takes no filter at all; prefer the overload that takes a RepositoryFilter.
     */
    @Deprecated
    Job importArtifacts( String sourceRegistry,
            String targetRegistry,
            Collection<Artifact> artifacts,
            boolean force)
throws PlatformManagerException, IOException;

    /**
     * Deprecated: will be removed
     * @param sourceRegistry
     * @param targetRegistry
     * @param artifacts
     * @param force
     * @param filter
     * @return
     * @throws PlatformManagerException
     * @throws IOException
     */
    @Deprecated
    Job importArtifacts(String sourceRegistry, String targetRegistry, Collection<Artifact> artifacts, boolean force,
			String filter) throws PlatformManagerException, IOException;

    /**
     * @param sourceRegistry
     * @param targetRegistry
     * @param artifacts
     * @return
     * @throws PlatformManagerException
     * @throws IOException
     * @deprecated
     */
    @Deprecated
    Job importArtifacts(String sourceRegistry, String targetRegistry, Collection<Artifact> artifacts)
			throws PlatformManagerException, IOException;


    /**
       Discover available product repositories
    */
    Collection<Repository> discoverRepositories(String host, String name, int port, String type)
        throws PlatformManagerException;


    /**
       Discover available product repositories.  Also specify whether to register the repositories found
    */
    public Collection<Repository> discoverRepositories(String host, String name, int port, String type, boolean register)
        throws PlatformManagerException;


    /**
     * retrieve this set of artifacts from the master repository, as directed by the given filter,
     * validate the resulting filtered set against the given list
     * @param targetRegistry
     * @param masterRegistry
     * @param masterContent
     * @param filter
     * @return
     * @throws IOException
     * @throws PlatformManagerException
     */
    public Job exportArtifacts(String targetRegistry,
            String masterRegistry, Collection<Artifact> masterContent, RepositoryFilter filter)
            throws IOException, PlatformManagerException;


    /**
     * Same inputs as the four-argument form plus a selectAll flag.
     */
    public Job exportArtifacts(String targetRegistry,
            String masterRegistry, Collection<Artifact> masterContent, RepositoryFilter filter,boolean selectAll)
            throws IOException, PlatformManagerException;


    /**
     * The filter string is comma-delimited, the shape RepositoryFilter's asString helpers produce,
     * e.g. "A,B".
     */
    @Deprecated
    public Job exportArtifacts(String targetRegistry,
    		String masterRegistry, Collection<Artifact> masterContent, String filter)
    				throws IOException, PlatformManagerException;


    /**
     * The deprecated single-platform getDependencies accepts only platforms from this list.
     */
    Collection<OperatingSystem> getSupportedOSPlatforms() throws PlatformManagerException;

    /**
     * Get the dependencies of the given artifact, for the given platform, from the master.  The platform must
     * be one of the supported platforms reported by getSupportedOSPlatforms().
     *
     * @deprecated will be removed in favor of method with a RepositoryFilter
     */
    @Deprecated
    Collection<Artifact> getDependencies(String masterRegistry, Artifact artifact, String platform)
        throws PlatformManagerException;

    /**
     * Get the dependencies of the given artifact, for the given platforms, from the master.
     *
     * @param masterRegistry
     * @param artifact
     * @param filter
     * @return
     * @throws PlatformManagerException
     */
    Collection<Artifact> getDependencies(String masterRegistry, Artifact artifact, RepositoryFilter filter)
        throws PlatformManagerException;

    /**
     * Get the unique dependencies of the collection of artifacts, for the given platforms, from the master.
     *
     * @param masterRegistry
     * @param artifacts
     * @param filter
     * @return
     * @throws PlatformManagerException
     */
    Collection<Artifact> getDependencies(String masterRegistry, java.util.Collection<Artifact> artifacts,
                                         RepositoryFilter filter)
        throws PlatformManagerException;



    /**
     * Get the dependencies of the given artifact, from the master.
     *@deprecated
     */
    @Deprecated
    Collection<Artifact> getDependencies( String masterRegistry, Artifact artifact )
        throws PlatformManagerException;


    /**
       Publish the repository while installing the product. Use this ONLY if you want to instantiate a repository
       "passively", for instance during installation.
       @param repoName name identifying the repository to publish
       @param regFile the path to the productImage zip file or the full path to the local product image directory 
       (this is equivalent to the contents of the zip file extracted to a directory) or a URL for the repository server
       @return URI as string
     * @deprecated
    */
    @Deprecated
    String publish( String repoName, String regFile ) throws PlatformManagerException;

    /**
     * Creates a local repository from the delivered products for a specific release and a set of platform codes.  
     * @deprecated
     * @param repoName name identifying the repository to publish
     * @param regFile the path to the productImage zip file or the full path to the local product image directory 
     * (this is equivalent to the contents of the zip file extracted to a directory) or a URL for the repository server
     * @param version a version number 
     * @param platformCodes a list of platforms to include
     * @return String
     * @throws PlatformManagerException
     * @throws IOException
     */
    @Deprecated
    String publish( String repoName, String regFile,String version,Collection<String> platformCodes) throws PlatformManagerException, IOException;

    /**
     * Creates a local repository from the delivered products for a specific release, from the given platform codes.  
     * The repository name is given by repoName. 
     * @param repoName name identifying the repository to publish
     * @param regFile the path to the productImage zip file or the full path to the local product image directory 
     * (this is equivalent to the contents of the zip file extracted to a directory)
     * @param platformCodes a list of platforms to include.  The list should include
     *        platforms for the local installation.
     * @return String
     * @throws PlatformManagerException
     * @throws IOException
     */
    String publish( String repoName, String regFile,Collection<String> platformCodes ) throws PlatformManagerException, IOException;



    /**
     * Creates a local repository from the delivered products for a specific release, using default products,
     * platforms and other attributes.  
     * It is assumed the delivered product image is already present on the local machine. 
     * @param repoName
     * @return String
     * @throws PlatformManagerException
     * @throws IOException
     */
    String publish( String repoName ) throws PlatformManagerException, IOException;


    /**
     * Unpublish a repository from the image location.
     * Note this does not uninstall the repository, just removes it from the repository list
     * @param repoName
     * @throws PlatformManagerException
     * @throws IOException
     */
    void unpublish(String repoName) throws PlatformManagerException, IOException;



    /**
    * Gets the readme content for the given artifact, directly from the repository, or as recorded in the local repository
     * @param masterRegistry
     * @param artifact
     * @return
     * @throws PlatformManagerException
     */
    String getReadme(String masterRegistry, Artifact artifact) throws PlatformManagerException, IOException;

    
}
