package com.zallador.platform.repository.maven.internal;

import static com.zallador.platform.repository.maven.MavenRepositoryConstants.URL_SCHEME;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.url.AbstractURLStreamHandlerService;
import org.osgi.service.url.URLStreamHandlerService;

/**
 * Gives access to the registered maven repositories via the URL stream handler interface.
 */
@Component(service = URLStreamHandlerService.class,
           property = { "url.handler.protocol=" + URL_SCHEME },
           immediate = true)
public class MavenURLStreamHandler extends AbstractURLStreamHandlerService {

    // Keyed by repository name, which is the host part of maven URLs.
    private final ConcurrentHashMap<String, MavenRepository> repos = new ConcurrentHashMap<>();

    @Override
    public URLConnection openConnection(URL location) throws IOException {

        String repoName = location.getHost();
        String repoPath = location.getPath();
        MavenRepository repo = this.repos.get(repoName);

        // An unknown name raises IOException.
        if (repo == null) {
            throw new IOException("Can not find binary repository named: " + repoName);
        }
        return repo.requestPath(repoPath);
    }

    public void addRepository(MavenRepository repo) {
        // A repository with an existing name replaces the earlier entry.
        repos.put(repo.getName(), repo);
    }

    public void removeRepository(MavenRepository repo) {
        // Removes the entry only while it still holds this instance, not a newer one of the same name.
        repos.remove(repo.getName(), repo);
    }
}
