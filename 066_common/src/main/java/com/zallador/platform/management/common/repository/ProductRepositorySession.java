package com.zallador.platform.management.common.repository;

/**
 * Mutable holder with no null checks; platforms is a single string here, unlike the collection
 * kept by RepositoryFilter.
 */
public class ProductRepositorySession {
    private String repoName;
    private String platforms;
    private String server;

    /**
     * Arguments are stored as given; none is validated or normalized.
     */
    public ProductRepositorySession(String repoName, String platforms, String server) {
        super();
        this.repoName = repoName;
        this.platforms = platforms;
        this.server = server;
    }

    /**
     * Get repository name.
     * @return repository name as String.
     */
    public String getRepoName() {
        return repoName;
    }

    /**
     * Set repository name.
     * @param repoName as String.
     */
    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }

    /**
     * Get platforms.
     * @return platforms as String.
     */
    public String getPlatforms() {
        return platforms;
    }

    /**
     * Set platforms.
     * @param platforms as String.
     */
    public void setPlatforms(String platforms) {
        this.platforms = platforms;
    }

    /**
     * Get server.
     * @return server name
     */
    public String getServer() {
        return server;
    }

    /**
     * Set server name.
     * @param server instance service name
     */
    public void setServer(String server) {
        this.server = server;
    }
}
