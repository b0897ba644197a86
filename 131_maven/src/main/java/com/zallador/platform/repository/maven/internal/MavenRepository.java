/*
 * Builds maven-scheme URIs for artifact coordinates and serves those paths by fetching them over
 * HTTP from a configured remote store. The stream handler must be bound before open is called.
 * open reads the configuration, derives the HTTP base and the public URI, then registers this
 * instance with the handler by name. The handler routes URLs whose host is that name back to
 * requestPath, which resolves the path against the HTTP base and adds credentials.
 */
package com.zallador.platform.repository.maven.internal;

import static com.zallador.platform.repository.maven.MavenRepositoryConstants.FACTORY_REF;
import static com.zallador.platform.repository.maven.MavenRepositoryConstants.TYPE_MAVEN;

import com.zallador.platform.http.client.HttpRequest;
import com.zallador.platform.http.client.HttpRequestFactory;
import com.zallador.platform.http.client.HttpResponse;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.maven.MavenRepositoryConstants;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.url.URLStreamHandlerService;

/**
 * Class to access a binary maven repository.
 */
@Component(name = FACTORY_REF,
           factory = "maven.repository.component",
           service = BinaryRepository.class,
           property = { "type=" + TYPE_MAVEN })
public class MavenRepository implements BinaryRepository {

    // Repository name from the configuration; it is both the key the stream handler routes by and
    // the host of every URI this class returns.
    private String                    name;
    private String                    repository;
    private String                    userName;
    private String                    userPass;
    // Private HTTP base, always ending in a slash, that request paths are resolved against;
    // getRemoteStore exposes publicRemoteStore instead.
    private URI                       remoteStore;
    private URI                       publicRemoteStore;
    private MavenURLStreamHandler     urlHandler;
    private boolean                   isOpen;

    /**
     * Early setup reference to the {@link MavenURLStreamHandler}.
     * 
     * This reference must be set before the {@link #open(Map)} method of this repository can be called,
     * as the repository registers itself at the handler when opened.
     * 
     * @param handler The maven url handler for this repository.
     */
    @Reference(target = "(url.handler.protocol=" + MavenRepositoryConstants.URL_SCHEME + ")")
    public void addUrlStreamHandler(URLStreamHandlerService handler) {
        this.urlHandler = (MavenURLStreamHandler) handler;
    }

    /**
     * Sets up this repository from a configuration.
     * 
     * @param config config
     * @throws URISyntaxException on URI syntax error
     */
    @Activate
    public void open(Map<String, Object> config) throws URISyntaxException {

        Function<Object, String> toString = Objects::toString;
        // The password may arrive as a char array or a String; any other type fails the cast.
        Function<Object, String> secureValuesTransformer = v -> v instanceof char[] ? new String((char[]) v) : (String) v;

        this.name = computeRequired(config, "name", toString);
        // Strips one leading and one trailing slash, so "/releases/" becomes "releases" before it
        // is appended below.
        this.repository = computeRequired(config, MavenRepositoryConstants.REMOTE_STORE_REPOSITORY,
                toString.andThen(this::removeFirstSlash).andThen(this::removeLastSlash));
        this.userName = computeRequired(config, MavenRepositoryConstants.USERNAME, toString);
        this.userPass = computeRequired(config, MavenRepositoryConstants.PASSWORD, secureValuesTransformer);

        final URI remote = computeRequired(config, "remoteStore",
                toString.andThen(this::addLastSlash).andThen(URI::create));
        this.remoteStore = remote.resolve(repository + "/");
        this.publicRemoteStore = new URI(TYPE_MAVEN, name, "/", null, null);

        // Needs the handler reference already bound; isOpen is set only after registration
        // succeeds.
        urlHandler.addRepository(this);

        this.isOpen = true;
    }

    /**
     * Closes this maven repository.
     */
    @Deactivate
    public void close() {
        urlHandler.removeRepository(this);
        this.isOpen = false;
    }

    @Override
    public String getType() {
        return TYPE_MAVEN;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public URI getRemoteStore() {
        return this.publicRemoteStore;
    }

    @Override
    public URI createArtifactLocation(Map<String, String> coords) {
        assertOpen();

        // Copies the map so that removing each recognized key leaves the caller's map untouched
        // and whatever remains is exactly the unrecognized keys.
        coords = new HashMap<>(coords);

        String group = coords.remove("group");
        assertNotEmpty(group);

        String artifact = coords.remove("artifact");
        assertNotEmpty(artifact);

        String version = coords.remove("version");
        assertNotEmpty(version);

        // The extension key is accepted but not used; packaging alone picks the file suffix,
        // defaulting to jar.
        coords.remove("extension");
        String packaging = coords.remove("packaging");
        if (isEmpty(packaging)) {
            packaging = "jar";
        }

        String classifier = coords.remove("classifier");
        if (!coords.isEmpty()) {
            throw new IllegalArgumentException("Unrecognized artifact coordinates: " + coords);
        }

        StringBuilder location = new StringBuilder();
        location.append('/').append(group.replace('.', '/'));
        location.append('/').append(artifact);
        location.append('/').append(version);
        location.append('/').append(artifact).append('-').append(version);
        if (!isEmpty(classifier)) {
            location.append('-').append(classifier);
        }
        location.append('.').append(packaging);

        // Any failure building the URL or turning it into a URI surfaces as
        // IllegalArgumentException.
        try {
            return new URL(TYPE_MAVEN, this.name, location.toString()).toURI();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Url stream handler api to get a URL connection for maven url paths.
     * 
     * @param path path to load
     * @return url connection
     * @throws IOException error
     */
    public URLConnection requestPath(String path) throws IOException {
        assertNotEmpty(path);
        // Keeps the path relative, so /org/x.jar resolves under the repository folder instead of
        // replacing the whole path of the remote store.
        path = removeFirstSlash(path);

        // --- request
        URI download = this.remoteStore.resolve(path);
        return getEntity(HttpRequestFactory.get(download.toURL()));
    }

    private URLConnection getEntity(HttpRequest req) throws IOException {
        req = login(req);

        HttpResponse resp = req.execute();

        return resp.connection();
    }

    private HttpRequest login(HttpRequest req) {
        // Credentials are sent only when both user name and password are non-empty. Both keys are
        // still required in the configuration, so leaving them empty gives requests with no
        // Authorization header.
        if (!this.userName.isEmpty() && !this.userPass.isEmpty()) {
            req.withHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString((this.userName + ":" + this.userPass).getBytes()));
        }
        return req;
    }

    private String removeFirstSlash(String text) {
        return text.startsWith("/") ? text.substring(1) : text;
    }

    private String removeLastSlash(String text) {
        return text.endsWith("/") ? text.substring(0, text.length() - 1) : text;
    }

    private String addLastSlash(String text) {
        return text.endsWith("/") ? text : text + "/";
    }

    private static <K, V, T> T computeOptional(Map<? extends K, ? extends V> props, K key, Function<? super V, ? extends T> mapper) {
        V val = props.get(key);
        return val != null ? mapper.apply(val) : null;
    }

    // Returns the mapped value, or throws NullPointerException naming the key when it is absent or
    // maps to null.
    private static <K, V, T> T computeRequired(Map<? extends K, ? extends V> props, K key, Function<? super V, ? extends T> mapper) {
        return Objects.requireNonNull(computeOptional(props, key, mapper),
                String.format("Configuration property '%s' is required", key));
    }

    private void assertOpen() {
        if (!this.isOpen) {
            throw new IllegalStateException();
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static void assertNotEmpty(String text) {
        if (isEmpty(text)) {
            throw new IllegalArgumentException();
        }
    }
}
