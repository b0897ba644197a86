package com.zallador.plm.sd.web.repository;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the installer's web repository service com.zallador.plm.sd.web.repository.WebRepositoryService:
 * serves a repository folder read-only over HTTP under a context, from a server on the port the system
 * property com.zallador.plm.sd.web.port names (a free port when unset).
 */
@Component(service = WebRepositoryService.class)
public class WebRepositoryService {

    private HttpServer server;

    public synchronized List<URL> publishWebRepository(String context, File folder) throws WebRepositoryException {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(Integer.getInteger("com.zallador.plm.sd.web.port", 0)), 0);
                server.start();
            }
            server.createContext(context, exchange -> serve(exchange, context, folder));
            String host = InetAddress.getLocalHost().getHostName();
            return Collections.singletonList(new URL("http", host, server.getAddress().getPort(), context));
        } catch (IOException | IllegalArgumentException e) {
            throw new WebRepositoryException("Cannot publish " + folder + " at " + context, e);
        }
    }

    public synchronized void tearDownWebContext(String context) throws WebRepositoryException {
        try {
            if (server != null) {
                server.removeContext(context);
            }
        } catch (IllegalArgumentException e) {
            throw new WebRepositoryException("Nothing is published at " + context, e);
        }
    }

    @Deactivate
    synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange, String context, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(context.length());
        File f = new File(folder, path).getCanonicalFile();
        if (!f.toPath().startsWith(folder.getCanonicalFile().toPath()) || !f.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, f.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }
}
