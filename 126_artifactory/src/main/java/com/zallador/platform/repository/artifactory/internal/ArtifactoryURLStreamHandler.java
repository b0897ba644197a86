/*
 * Resolves artifactory URLs by looking up the repository named by the URL host in a concurrent
 * registry and handing it the URL path for download. ArtifactoryRepository instances add
 * themselves on open and remove themselves on close, keyed by their configured name.
 */
package com.zallador.platform.repository.artifactory.internal;

import com.zallador.platform.repository.artifactory.ArtifactoryRepositoryConstants;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.url.AbstractURLStreamHandlerService;
import org.osgi.service.url.URLStreamHandlerService;

/**
 * Registered under the artifactory protocol, which is also the target filter ArtifactoryRepository
 * uses to bind this handler.
 */
@SuppressWarnings("deprecation")
@Component(
    service = URLStreamHandlerService.class,
    property = "url.handler.protocol=" + ArtifactoryRepositoryConstants.URL_SCHEME,
    immediate = true
)
public class ArtifactoryURLStreamHandler extends AbstractURLStreamHandlerService
{
    /**
     * Registry from repository name to instance; a concurrent map lets registration and lookups
     * from different threads proceed without locking.
     */
    private final ConcurrentHashMap<String, ArtifactoryRepository> repos;

	public ArtifactoryURLStreamHandler()
	{
        this.repos = new ConcurrentHashMap<>();
	}

	@Override
	public URLConnection openConnection(URL url)
			throws IOException
	{
        String repoName = url.getHost();
        String repoPath = url.getPath();

        ArtifactoryRepository repo = this.repos.get(repoName);

        // An unregistered name fails with IOException carrying this message.
        if (repo == null) {
            throw new IOException("Can not find artifactory repository named: " + repoName);
        }

        return repo.requestPath(repoPath);
	}

    public void addRepository(ArtifactoryRepository repo)
    {
        // A later repository with the same name replaces the earlier entry.
        this.repos.put(repo.getName(), repo);
    }

    public void removeRepository(ArtifactoryRepository repo)
    {
        // Two-argument remove drops the entry only if it still maps to this instance: if A and
        // then B register as "x", closing A leaves B in place.
        this.repos.remove(repo.getName(), repo);
    }
}
