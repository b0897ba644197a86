package com.zallador.platform.repository.artifactory.internal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.platform.http.client.HttpRequest;
import com.zallador.platform.http.client.HttpRequestFactory;
import com.zallador.platform.http.client.HttpResponse;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Diff;
import com.zallador.platform.repository.DiffBuilder;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.RepositoryState;
import com.zallador.platform.repository.artifactory.ArtifactoryRepositoryConstants;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.url.URLStreamHandlerService;

/**
 * Registered as a component factory named by FACTORY_REF, so instances exist only when created
 * through that factory, which ArtifactoryRepositoryBindComponent targets by this name.
 */
@Component(name = ArtifactoryRepositoryConstants.FACTORY_REF,
    factory = "artifactory.repository.component",
    service = {Repository.class, BinaryRepository.class},
    property = "type=artifactory")
public class ArtifactoryRepository implements Repository, BinaryRepository
{
    private String name;
    private String repository;
    private String userName;
    private String userPass;

    // Absolute endpoint URIs derived in open; they are null until open has run.
    private URI apiGavc;
    private URI apiAql;
    private URI remoteStore;

    private ArtifactoryURLStreamHandler urlHandler;

    private boolean isOpen;

    private URI publicRemoteStore;

    // Static mandatory reference by default, so the handler is bound before open runs; a handler
    // of another class fails the cast with ClassCastException.
    @Reference(target="(url.handler.protocol=artifactory)")
    public void addUrlStreamHandler(URLStreamHandlerService handler)
    {
        this.urlHandler = (ArtifactoryURLStreamHandler)handler;
    }

    @Activate
    public void open(Map<String, Object> config)
        throws MalformedURLException, URISyntaxException
    {
        // Every required value goes through computeRequired, so a missing key stops activation
        // with a NullPointerException naming that key.
        Function<Object, String> toString = Objects::toString;
        // The password may arrive as a char[] or a String; any other type fails the cast.
        Function<Object, String> secureValuesTransformer = v ->
            v instanceof char[] ? new String((char[])v) : (String)v;

        name = computeRequired(config, "name", toString);
        // Strips one leading and one trailing slash, so "/libs-release/" becomes "libs-release"
        // and can be put into URLs and queries as a bare name.
        repository = computeRequired(config, ArtifactoryRepositoryConstants.REMOTE_STORE_REPOSITORY, toString.
            andThen(this::removeFirstSlash).
            andThen(this::removeLastSlash));

        userName = computeRequired(config, ArtifactoryRepositoryConstants.USERNAME, toString);
        userPass = computeRequired(config, ArtifactoryRepositoryConstants.PASSWORD, secureValuesTransformer);

        URI remote = computeRequired(config, "remoteStore", toString.
            andThen(this::addLastSlash).
            andThen(URI::create));

        apiGavc = remote.resolve("api/search/gavc");
        apiAql = remote.resolve("api/search/aql");
        remoteStore = remote.resolve(repository + "/");

        publicRemoteStore = new URI(ArtifactoryRepositoryConstants.URL_SCHEME, name, "/", null, null);

        // Registration happens before isOpen is set; requestPath does not check isOpen, so the
        // handler can route downloads from this point on.
        urlHandler.addRepository(this);

        isOpen = true;
    }

    @Deactivate
    public void close()
    {
        // Unregistering stops new URL lookups; afterwards assertOpen rejects sync and
        // createArtifactLocation with IllegalStateException.
        urlHandler.removeRepository(this);

        isOpen = false;
    }

    public String getType()
    {
        return ArtifactoryRepositoryConstants.TYPE_ARTIFACTORY;
    }

    public String getName()
    {
        return name;
    }

    public URI getLocalStore()
    {
        // No local copy is kept, so callers get null here.
        return null;
    }

    public URI getRemoteStore()
    {
        return publicRemoteStore;
    }

    @Override
    public synchronized Diff sync(RepositoryState state)
        throws RepositoryException
    {
        assertOpen();

        // A null state yields an empty previous listing, so on the first sync every current file
        // is reported as added.
        ArtifactoryRepositoryState oldState = normalizeState(state);

        try {
            HttpRequest search = HttpRequestFactory.post(apiAql.toURL());

            // The repository name is inserted verbatim into the AQL text, and only entries of type
            // file are requested, with the five fields read below.
            String payload = String.format(
                "items.find({ \"repo\": \"%s\", \"type\": \"file\" }).include(\"repo\", \"path\", \"name\", \"created\", \"updated\")",
                    repository);

            search.withContent(payload);

            JsonNode searchResults = getJson(search);
            
            List<Artifact> artifacts = new ArrayList<>();
    
            // Each timestamp must carry an offset or zone, otherwise Instant.from throws
            // DateTimeException, which is not caught below.
            for (JsonNode node: searchResults.get("results")) {
                artifacts.add(new Artifact(
                    node.get("name").asText(),
                    node.get("path").asText(),
                    Instant.from(DateTimeFormatter.ISO_DATE_TIME.parse(node.get("created").asText())),
                    Instant.from(DateTimeFormatter.ISO_DATE_TIME.parse(node.get("updated").asText()))
                ));
            }

            // Listing is keyed by "path/name"; two results with the same key make the state
            // constructor throw IllegalStateException.
            ArtifactoryRepositoryState newState = new ArtifactoryRepositoryState(artifacts);
            //
            // Calculate and return the diff between the new and old states
            //
            Map<String, Artifact> newArts = newState.getArtifacts();
            Map<String, Artifact> oldArts = oldState.getArtifacts();

            // Plain set differences on the keys: with old {a, b} and new {b, c}, added is {c},
            // removed is {a} and the modified candidates are {b}.
            Set<String> added = new HashSet<>(newArts.keySet());
            added.removeAll(oldArts.keySet());

            Set<String> removed = new HashSet<>(oldArts.keySet());
            removed.removeAll(newArts.keySet());

            Set<String> modified = new HashSet<>(newArts.keySet());
            modified.retainAll(oldArts.keySet());

            // A shared key counts as modified only when its created or updated time changed; a
            // file whose times are unchanged is left out.
            modified = modified.stream().
                    filter(relPath -> {
                        Artifact newArt = newArts.get(relPath);
                        Artifact oldArt = oldArts.get(relPath);

                        return !newArt.created.equals(oldArt.created) ||
                               !newArt.updated.equals(oldArt.updated);
                    }).collect(Collectors.toSet());

            DiffBuilder<ArtifactoryRepositoryState> diffBuilder = new DiffBuilder<>(oldState, newState);
    
            diffBuilder.added(added.stream().map(this::toPublicUri).toArray(URI[]::new));
            diffBuilder.removed(removed.stream().map(this::toPublicUri).toArray(URI[]::new));
            diffBuilder.modified(modified.stream().map(this::toPublicUri).toArray(URI[]::new));

            return diffBuilder.build();
        }
        catch (IOException ioe) {
            throw new RepositoryException(ioe);
        }
    }

    @Override
    public boolean syncBack()
        throws RepositoryException
    {
        throw new UnsupportedOperationException("Unsupported operation sync back");
    }

    @Override
    public boolean syncBackForce()
        throws RepositoryException
    {
        throw new UnsupportedOperationException("Unsupported operation sync back force");
    }

    @Override
    public Diff syncLocal()
        throws RepositoryException
    {
        throw new UnsupportedOperationException("Unsupported operation sync local");
    }

    @Override
    public URI createArtifactLocation(Map<String, String> coords)
        throws IOException
    {
        assertOpen();

        // Copy so the caller's map is untouched and each removal below consumes one recognized
        // key, leaving only unknown keys behind.
        coords = new HashMap<>(coords);

        String group = coords.remove("group");
        assertNotEmpty(group);
        String artifact = coords.remove("artifact");
        assertNotEmpty(artifact);
        String version = coords.remove("version");
        assertNotEmpty(version);
        String packaging = coords.remove("packaging");
        String classifier = coords.remove("classifier");
        // The extension coordinate is accepted but plays no part in the search.
        coords.remove("extension");

        // Any key other than the six listed is rejected, for example a "scope" entry.
        if (!coords.isEmpty()) {
            throw new IllegalArgumentException("Unrecognized artifact coordinates: " + coords);
        }

        // Example: group org.foo, artifact foo, version 1.0 and no classifier give
        // "g=org.foo&a=foo&v=1.0&repos=libs-release"; packaging is not part of the query.
        StringBuilder query = new StringBuilder();
        query.append("g=").append(group);
        query.append("&a=").append(artifact);
        query.append("&v=").append(version);

        if (!isEmpty(classifier)) {
            query.append("&c=").append(classifier);
        }

        query.append("&repos=").append(repository);

        URI search = URI.create(apiGavc + "?" + query);

        JsonNode searchResult = getJson(HttpRequestFactory.get(search.toURL()));

        int num = searchResult.get("results").size();
        // Exactly one match is required; zero or several matches both fail with IOException naming
        // the search URI.
        if (num != 1) {
            throw new IOException("Search query returned " + num + " results, while 1 expected: " + search);
        }

        // The search result holds only a storage URI, so a second request is needed to read the
        // artifact's path.
        URI describe = URI.create(searchResult.get("results").get(0).get("uri").asText());

        JsonNode describeResult = getJson(HttpRequestFactory.get(describe.toURL()));

        String path = describeResult.get("path").asText();

        // Packaging is checked as a file-name suffix: packaging jar needs a path ending in ".jar".
        if (!isEmpty(packaging) && !path.endsWith("." + packaging)) {
            throw new IllegalArgumentException(String.format("Artifact does not have packaging '%s': %s", packaging, path));
        }

        return toPublicUri(path);
    }

    @Override
    public URLConnection requestPath(String path)
        throws IOException
    {
        // Unlike the other entry points, no open check is made here; the stream handler passes the
        // URL path of an artifactory URI.
        assertNotEmpty(path);

        // A leading slash would make resolve treat the path as absolute and drop the repository
        // prefix, so "/org/foo.jar" must become "org/foo.jar".
        path = removeFirstSlash(path);

        URI download = remoteStore.resolve(path);

        return getEntity(HttpRequestFactory.get(download.toURL()));
    }

    private static ArtifactoryRepositoryState normalizeState(RepositoryState state)
        throws RepositoryException
    {
        // Only null or this class's own state is accepted; a state of any other RepositoryState
        // type throws IllegalArgumentException.
        if (state == null) {
            return new ArtifactoryRepositoryState(Collections.emptyList());
        }
        else if (state instanceof ArtifactoryRepositoryState) {
            return (ArtifactoryRepositoryState)state;
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    // Adds credentials, sends the request and parses the whole response body as a JSON tree with a
    // fresh ObjectMapper.
    private JsonNode getJson(HttpRequest req)
        throws IOException
    {
        req = login(req);

        HttpResponse resp = req.execute();

        return new ObjectMapper().readValue(resp.content(), JsonNode.class);
    }

    // Returns the response's connection instead of parsed content, so the caller reads the
    // download stream itself.
    private URLConnection getEntity(HttpRequest req)
        throws IOException
    {
        req = login(req);

        HttpResponse resp = req.execute();

        return resp.connection();
    }

    private HttpRequest login(HttpRequest req)
    {
        // The header is sent only when both user name and password are non-empty; the pair is
        // encoded with the platform default charset.
        if (!userName.isEmpty() && !userPass.isEmpty()) {
            String auth = userName + ":" + userPass;
            req.withHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
        }

        return req;
    }

    // Strips a leading slash first, because resolve with "/a/b" would replace the "/" path of the
    // base URI.
    private URI toPublicUri(String path)
    {
        path = removeFirstSlash(path);
        return publicRemoteStore.resolve(path);
    }

    private String removeFirstSlash(String str)
    {
        return str.startsWith("/") ? str.substring(1) : str;
    }

    private String removeLastSlash(String str)
    {
        return str.endsWith("/") ? str.substring(0, str.length() - 1) : str;
    }

    private String addLastSlash(String str)
    {
        return str.endsWith("/") ? str : str + "/";
    }

    private static <K, V, T> T computeOptional(Map<? extends K, ? extends V> props, K key, Function<? super V, ? extends T> mapper)
    {
        V val = props.get(key);
        return val != null ? mapper.apply(val) : null;
    }

    // Fails with a NullPointerException naming the key when the key is absent or its mapper
    // returns null.
    private static <K, V, T> T computeRequired(Map<? extends K, ? extends V> props, K key, Function<? super V, ? extends T> mapper)
    {
        return Objects.requireNonNull(computeOptional(props, key, mapper), String.format("Configuration property '%s' is required", key));
    }

    private void assertOpen()
        throws IllegalStateException
    {
        if (!isOpen) {
            throw new IllegalStateException();
        }
    }

    private static boolean isEmpty(String str)
    {
        return str == null || str.isEmpty();
    }

    private static void assertNotEmpty(String str)
    {
        if (isEmpty(str)) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public long getLastUpdate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Diff getInitialSyncDiff() {
        throw new UnsupportedOperationException();
    }
}
