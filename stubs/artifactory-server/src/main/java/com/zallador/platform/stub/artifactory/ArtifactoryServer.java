/*
 * Stand-in for a binary repository server (Artifactory), which cannot be had here. It answers the
 * calls of the platform's Artifactory and Maven repositories from a folder holding one sub-folder
 * per repository, each in Maven layout:
 *   POST /api/search/aql            items.find({ "repo": "R", "type": "file" }) -> the files of R
 *   GET  /api/search/gavc?g&a&v[&c]&repos=R[,R2] -> storage URIs of the matching files
 *   GET  /api/storage/R/PATH        -> the path of a file
 *   GET  /R/PATH                    -> the file itself
 * Credentials are not checked. Run: java -cp artifactory-server.jar ...ArtifactoryServer PORT FOLDER
 */
package com.zallador.platform.stub.artifactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ArtifactoryServer implements AutoCloseable {

    private static final Pattern AQL_REPO = Pattern.compile("\"repo\"\\s*:\\s*\"([^\"]+)\"");

    private final Path root;
    private final HttpServer server;

    public ArtifactoryServer(int port, Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, to be configured as the repository's remoteStore. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api/search/aql") && ex.getRequestMethod().equals("POST")) {
                Matcher repo = AQL_REPO.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Only the first "repo" value in the AQL body is read, and every file under that
                // folder is listed. Artifactory evaluates the whole query, including "type". Its
                // default output also has fields such as size and type, which this stub leaves
                // out.
                respond(ex, 200, repo.find() ? "{\"results\":[" + aql(repo.group(1)) + "]}" : "{\"results\":[]}");
            } else if (path.equals("/api/search/gavc")) {
                respond(ex, 200, "{\"results\":[" + gavc(query(ex.getRequestURI().getRawQuery())) + "]}");
            } else if (path.startsWith("/api/storage/")) {
                Path file = file(path.substring("/api/storage/".length()));
                if (file == null) {
                    respond(ex, 404, "{}");
                } else {
                    Path repo = root.relativize(file).getName(0);
                    // This gives only repo and path. Artifactory's storage answer also carries
                    // size, checksums and a download URI.
                    respond(ex, 200, "{\"repo\":\"" + repo + "\",\"path\":\"/" + slashed(root.resolve(repo).relativize(file)) + "\"}");
                }
            } else {
                Path file = file(path.substring(1));
                if (file == null) {
                    respond(ex, 404, "");
                } else {
                    ex.sendResponseHeaders(200, Files.size(file));
                    try (OutputStream out = ex.getResponseBody()) {
                        Files.copy(file, out);
                    }
                }
            }
        } finally {
            ex.close();
        }
    }

    private String aql(String repo) throws IOException {
        List<String> items = new ArrayList<>();
        Path dir = root.resolve(repo);
        for (Path f : files(dir)) {
            BasicFileAttributes attrs = Files.readAttributes(f, BasicFileAttributes.class);
            Path parent = dir.relativize(f).getParent();
            items.add(String.format("{\"repo\":\"%s\",\"path\":\"%s\",\"name\":\"%s\",\"created\":\"%s\",\"updated\":\"%s\"}",
                    repo, parent == null ? "." : slashed(parent), f.getFileName(),
                    attrs.creationTime().toInstant(), attrs.lastModifiedTime().toInstant()));
        }
        return String.join(",", items);
    }

    private String gavc(Map<String, String> q) throws IOException {
        String prefix = q.get("a") + "-" + q.get("v") + (q.containsKey("c") ? "-" + q.get("c") : "");
        List<String> uris = new ArrayList<>();
        // With no repos parameter, the loop runs once with an empty name and looks directly under
        // the root folder. Artifactory instead searches all repositories.
        for (String repo : q.getOrDefault("repos", "").split(",")) {
            Path version = root.resolve(repo).resolve(q.get("g").replace('.', '/')).resolve(q.get("a")).resolve(q.get("v"));
            for (Path f : files(version)) {
                String name = f.getFileName().toString();
                if (f.getParent().equals(version) && name.startsWith(prefix)
                        && (q.containsKey("c") || name.charAt(prefix.length()) == '.' || name.charAt(prefix.length()) == '-')) {
                    uris.add("{\"uri\":\"" + url() + "api/storage/" + repo + "/" + slashed(root.resolve(repo).relativize(f)) + "\"}");
                }
            }
        }
        return String.join(",", uris);
    }

    private Path file(String relative) {
        Path file = root.resolve(URLDecoder.decode(relative, StandardCharsets.UTF_8)).normalize();
        return file.startsWith(root) && Files.isRegularFile(file) ? file : null;
    }

    private static List<Path> files(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String slashed(Path p) {
        return p.toString().replace('\\', '/');
    }

    private static void respond(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ArtifactoryServer server = new ArtifactoryServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Serving " + args[1] + " at " + server.url());
    }
}
