/*
 * Serves a folder over HTTP so a git client can clone the bare repositories in it with the dumb
 * protocol and download Git LFS objects. One handler answers every path: LFS batch requests, /lfs/
 * downloads guarded by a header, and plain files under the root. updateServerInfo must run on a
 * bare repository after each push. storeLfsObject must run before the client asks for that object.
 */
package com.zallador.platform.repository.git;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;

/**
 * A small git server for tests: serves the bare repositories under a folder over git's "dumb"
 * HTTP protocol and answers the Git LFS batch API for the objects stored under lfs/. Like a real
 * LFS server, the download action names a header that the GET of the object must carry.
 */
public class GitHttpServer implements AutoCloseable {

    /**
     * Named in every batch answer's download action and compared exactly with the Authorization
     * header of each /lfs/ request; a missing or different value gets 401.
     */
    private static final String LFS_AUTHORIZATION = "RemoteAuth lfs-token";

    /**
     * Finds each oid field of the batch request by plain text matching, taking the 64 lowercase
     * hex digits that storeLfsObject writes.
     */
    private static final Pattern OID = Pattern.compile("\"oid\"\\s*:\\s*\"([0-9a-f]{64})\"");

    private final Path root;
    private final HttpServer server;

    public GitHttpServer(Path root) throws IOException {
        this.root = root;
        // Port 0 lets the system pick a free port, which url() reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Writes the files the dumb protocol reads (git update-server-info). */
    public static void updateServerInfo(Repository bare) throws IOException {
        StringBuilder refs = new StringBuilder();
        // Symbolic refs such as HEAD are skipped; each other ref becomes one line of its object
        // id, a tab and its full name.
        for (Ref ref : bare.getRefDatabase().getRefs()) {
            if (!ref.isSymbolic()) {
                refs.append(ref.getObjectId().name()).append('\t').append(ref.getName()).append('\n');
            }
        }
        Path dir = bare.getDirectory().toPath();
        Files.createDirectories(dir.resolve("info"));
        Files.writeString(dir.resolve("info/refs"), refs);
        Path packs = Files.createDirectories(dir.resolve("objects/pack"));
        try (Stream<Path> files = Files.list(packs)) {
            Files.createDirectories(dir.resolve("objects/info"));
            Files.writeString(dir.resolve("objects/info/packs"), files.map(p -> p.getFileName().toString())
                    .filter(n -> n.endsWith(".pack")).map(n -> "P " + n + "\n").collect(Collectors.joining()));
        }
    }

    /** Stores a large file, returns its LFS pointer text. */
    public String storeLfsObject(byte[] content) throws Exception {
        StringBuilder oid = new StringBuilder();
        // Two lowercase hex digits per SHA-256 byte give the 64-character oid that names the
        // stored file under lfs/ and that OID matches.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) {
            oid.append(String.format("%02x", b));
        }
        Files.write(Files.createDirectories(root.resolve("lfs")).resolve(oid.toString()), content);
        return "version https://git-lfs.github.com/spec/v1\noid sha256:" + oid + "\nsize " + content.length + "\n";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            // Each oid found yields an href of url() + "lfs/<oid>", so the client's download comes
            // back here through the /lfs/ branch and, once the header matches, is served by the
            // file branch below; the size comes from the stored file.
            if (path.endsWith("/info/lfs/objects/batch")) {
                Matcher oids = OID.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                List<String> objects = new ArrayList<>();
                while (oids.find()) {
                    Path file = root.resolve("lfs").resolve(oids.group(1));
                    objects.add(String.format("{\"oid\":\"%s\",\"size\":%d,\"actions\":{\"download\":{\"href\":\"%slfs/%s\","
                            + "\"header\":{\"Authorization\":\"%s\"}}}}", oids.group(1), Files.size(file), url(), oids.group(1), LFS_AUTHORIZATION));
                }
                body = ("{\"objects\":[" + String.join(",", objects) + "]}").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/lfs/") && !LFS_AUTHORIZATION.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.sendResponseHeaders(401, -1);
                return;
            } else {
                // Dropping the leading slash makes the path resolve under root; after normalize, a
                // path such as /../x falls outside root and gets 404, as does a missing file or a
                // folder.
                Path file = root.resolve(path.substring(1)).normalize();
                if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                body = Files.readAllBytes(file);
            }
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            // Ends the exchange on every branch, including the early 401 and 404 returns.
            ex.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
