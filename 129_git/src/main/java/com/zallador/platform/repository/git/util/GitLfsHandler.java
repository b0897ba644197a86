package com.zallador.platform.repository.git.util;

import com.google.gson.Gson;
import com.zallador.platform.g11n.Resources;
import com.zallador.platform.repository.git.Messages;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.eclipse.jgit.lfs.Lfs;
import org.eclipse.jgit.lfs.LfsPointer;
import org.eclipse.jgit.lfs.Protocol;
import org.eclipse.jgit.lfs.internal.LfsText;
import org.eclipse.jgit.lfs.lib.AnyLongObjectId;
import org.eclipse.jgit.lfs.lib.LongObjectId;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.HttpConfig;
import org.eclipse.jgit.transport.HttpTransport;
import org.eclipse.jgit.transport.http.HttpConnection;
import org.eclipse.jgit.util.FileUtils;
import org.eclipse.jgit.util.HttpSupport;
import org.slf4j.Logger;

/**
 *  Responsible for fetching files tracked by Git LFS.
 *
 */
public final class GitLfsHandler {

    private static final Logger LOG = LoggerFactory.getLogger(GitLfsHandler.class);

    /**
     * The GIT LFS server context for the location of the uploaded files. This context is assumed for a typical Git LFS server configurations.
     */
    private static final String LFS_SERVER_CONTEXT = "/info/lfs/objects/batch";

    /** The constant for the HTTP protocol. */
    private static final String HTTP_PROTOCOL = "http";

    /** The constant for the HTTPS protocol. */
    private static final String HTTPS_PROTOCOL = "https";

    /** The property for verifying a SSL layer. */
    private static final String SSL_VERIFICATION_PROP = "sslVerify";

    /**
     * Static helpers only; no instances.
     */
    private GitLfsHandler() {
        throw new AssertionError();
    }

    /**
     * Responsible for downloading the 'large' file from the LFS server according to the given Git connection, the LFS instance for the repository and the
     * LFS pointer.
     *
     * @param repository the {@link Repository} object of the repository with the tracked LFS file
     * @param lfs        the {@link Lfs} instance for the repository
     * @param lfsPointer the {@link LfsPointer} for the LFS file
     * @return the {@link File} object of the downloaded file
     * @throws IllegalArgumentException if <code>repository</code> is null or <code>lfsPointer</code> is null
     * @throws ConnectException         if a connection cannot be established to the LFS server
     * @throws IOException              if the response code is not successful or if the actual file size 
     *                                  does not match that given by in the pointer
     */
    public static File downloadLfsResource(Repository repository, Lfs lfs, LfsPointer lfsPointer) throws ConnectException, IOException {

        if (repository == null) {
            throw new IllegalArgumentException("The given repository is null");
        }

        // The absolute work tree path goes only to the debug log, while the exception message
        // carries just the directory name. The lfs argument is dereferenced below without a check
        // and must not be null.
        if (lfsPointer == null) {
            String errorMessage = "The given LFS pointer for repository with local repo '%s' is null";
            LOG.debug(String.format(errorMessage, repository.getWorkTree().getAbsolutePath()));
            throw new IllegalArgumentException(String.format(errorMessage, repository.getWorkTree().getName()));
        }

        final AnyLongObjectId lfsPointerOid = lfsPointer.getOid();
        final long lfsFileSize = lfsPointer.getSize();
        final Path mediaFilePath = lfs.getMediaFile(lfsPointerOid);

        // check if the tracked media file is available and valid in the local LFS storage
        if (mediaFilePath != null && mediaFilePath.toFile().exists()
                && mediaFilePath.toFile().length() == lfsPointer.getSize()) {
            // A cached file is reused when its length matches the pointer; its digest is not
            // recomputed on this path.
            return mediaFilePath.toFile();
        }

        // request and retrieve the LFS content URL
        final HttpConnection lfsServerConn = requestLfsPointerInfo(repository, lfsPointer);
        // Two round trips are needed: a batch API POST that returns the download href, then a GET
        // of that href.
        final Protocol.Action contentAction = getLfsContentUrl(lfsServerConn, lfsPointerOid, lfsFileSize);

        // get the LFS content
        final HttpConnection contentServerConn = getLfsContent(new URL(contentAction.href), contentAction.header, repository);

        // download the LFS content into the local LFS storage
        final File downloadedFile = downloadLfsContent(contentServerConn, lfsFileSize, mediaFilePath);
        // The digest is checked after the size check in downloadLfsContent, so a file with the
        // right length but the wrong content is still removed before it can be served from the
        // cache above.
        verifyContentDigest(mediaFilePath, lfsPointerOid);
        return downloadedFile;
    }

    /**
     * Responsible for checking that the SHA-256 digest of the downloaded file matches the LFS pointer id.
     * The file is removed if the digest does not match.
     *
     * @param mediaFilePath the path of the downloaded LFS file in the local LFS storage
     * @param expectedOid   the LFS pointer id
     * @throws IOException if the file cannot be read or its digest does not match the pointer id
     */
    private static void verifyContentDigest(Path mediaFilePath, AnyLongObjectId expectedOid) throws IOException {
        // SHA-256 is required by every Java platform, so the catch only adapts the checked
        // exception to the IOException contract.
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = Files.newInputStream(mediaFilePath)) {
            // The file is hashed in 8192-byte chunks, so large files are never held in memory.
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        // The raw digest is 32 bytes, which is exactly the size of a LongObjectId.
        final LongObjectId actualOid = LongObjectId.fromRaw(digest.digest());
        if (!expectedOid.equals((AnyLongObjectId) actualOid)) {
            // The bad file is deleted so that the length check in downloadLfsResource cannot reuse
            // it. IGNORE_ERRORS keeps a failed delete from hiding the mismatch exception.
            FileUtils.delete(mediaFilePath.toFile(), FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.SKIP_MISSING | FileUtils.IGNORE_ERRORS);
            throw new IOException(String.format("The content of the large file with ID: '%s' does not match its ID (actual: '%s')",
                    expectedOid.name(), actualOid.name()));
        }
    }

    /**
     * Responsible for obtaining information for the large file ID from the pointer info. The server will return JSON data containing the URL for the file
     * content that should be downloaded.
     * 
     * @param repository the {@link Repository} object of the repository with the tracked LFS file
     * @param lfsPointer the {@link LfsPointer} for the LFS file
     * @return the HTTP connection
     * @throws IOException if the response code is not successful
     */
    private static HttpConnection requestLfsPointerInfo(Repository repository, LfsPointer lfsPointer) throws IOException {
        final Gson gson = new Gson();

        final HttpConnection lfsServerConn = getLfsConnection(repository);
        // Writing the body before getResponseCode matters: reading the response code is what
        // completes the POST.
        lfsServerConn.getOutputStream().write(gson.toJson(createRequestBody(lfsPointer)).getBytes(StandardCharsets.UTF_8));

        final int responseCode = lfsServerConn.getResponseCode();
        // Only 200 is accepted; any other status, including other 2xx codes, fails.
        if (responseCode != HttpConnection.HTTP_OK) {
            throw new IOException(MessageFormat.format(LfsText.get().serverFailure, lfsServerConn.getURL(), responseCode));
        }

        return lfsServerConn;
    }

    /**
     * Responsible for creating a JGit {@link HttpConnection} and retrieving the large file ID from the pointer info. The server will return JSON data containing
     * the URL for the file content that should be downloaded. In this case the URL of the configured remote repository will be used.
     * 
     * @param repository the {@link Repository} object of the repository with the tracked LFS file
     * @return the {@link HttpConnection} for the JGit {@link HttpTransport}
     * @throws ConnectException if a connection cannot be established to the LFS server
     * @throws IOException      if there was an I/O error during the connection creation
     */
    private static HttpConnection getLfsConnection(Repository repository) throws ConnectException, IOException {
        if (repository == null) {
            throw new IOException("The repository is null or empty");
        }

        // Only the url of the default remote (origin) is consulted; other remotes are ignored.
        final String remoteUrl = repository.getConfig().getString(ConfigConstants.CONFIG_REMOTE_SECTION, Constants.DEFAULT_REMOTE_NAME,
            ConfigConstants.CONFIG_KEY_URL);

        if (remoteUrl == null || remoteUrl.trim().isEmpty()) {
            final String errorMessage = "The repository in %s does not have a configured remote repository";
            LOG.debug(String.format(errorMessage, repository.getWorkTree().getAbsolutePath()));
            throw new IOException(String.format(errorMessage, repository.getWorkTree().getName()));
        }

        final URL lfsUrl = new URL(remoteUrl + LFS_SERVER_CONTEXT);
        final HttpConnection connection = HttpTransport.getConnectionFactory().create(lfsUrl, HttpSupport.proxyFor(ProxySelector.getDefault(), lfsUrl));
        connection.setDoOutput(true);
        // http.sslVerify from the repository config defaults to true and is applied only to https
        // URLs.
        if (lfsUrl.getProtocol().equals(HTTPS_PROTOCOL) && !repository.getConfig().getBoolean(HttpConfig.HTTP, SSL_VERIFICATION_PROP, true)) {
            HttpSupport.disableSslVerify(connection);
        }
        connection.setRequestMethod("POST");
        // These are the media types that the Git LFS batch API expects for both request and
        // response.
        connection.setRequestProperty("Accept", "application/vnd.git-lfs+json; charset=utf-8");
        connection.setRequestProperty("Content-Type", "application/vnd.git-lfs+json; charset=utf-8");
        return connection;
    }

    /**
     * Responsible for creating an LFS batch request body.
     *
     * @param lfsPointer the {@link LfsPointer} for the LFS file
     * @return the created request body
     */
    private static Protocol.Request createRequestBody(LfsPointer lfsPointer) {
        final Protocol.Request req = new Protocol.Request();
        req.operation = "download";
        // A null pointer leaves objects unset; Gson omits null fields, so the body then carries
        // only the operation.
        if (lfsPointer != null) {
            req.objects = new LinkedList<>();
            final Protocol.ObjectSpec o = new Protocol.ObjectSpec();
            o.oid = lfsPointer.getOid().getName();
            o.size = lfsPointer.getSize();
            req.objects.add(o);
        }
        return req;
    }

    /**
     * Responsible for deserializing a JSON response from the LFS server and returning the download action (URL and headers) for the file content that
     * should be downloaded.
     *
     * @param lfsServerConn the HTTP connection
     * @param lfsPointerOid the LFS pointer id
     * @param lfsFileSize   the size of the uploaded LFS file
     * @return the download action for the LFS content
     * @throws IOException if there is an error downloading the content
     */
    private static Protocol.Action getLfsContentUrl(HttpConnection lfsServerConn, AnyLongObjectId lfsPointerOid, long lfsFileSize) throws IOException {
        final Gson gson = new Gson();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(lfsServerConn.getInputStream(), StandardCharsets.UTF_8))) {
            // The whole response is read into memory before parsing.
            final String json = reader.lines().collect(Collectors.joining("\n"));
            // the response may carry access tokens, so only its size is logged
            LOG.debug("LFS server connection response received ({} characters)", json.length());
            final Protocol.Response resp = gson.fromJson(json, Protocol.Response.class);
            for (Protocol.ObjectInfo objectInfo : resp.objects) {
                if (objectInfo.actions == null) {
                    // objects without any actions offer nothing to download
                    continue;
                }
                // A response entry for another oid is skipped with a warning rather than treated
                // as an error.
                if (!lfsPointerOid.name().equals(objectInfo.oid)) {
                    LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), "OGILARW0014",
                            new Object[]{lfsPointerOid.name(), objectInfo.oid}));
                    continue;
                }
                // A size mismatch on the matching oid aborts at once instead of trying later
                // entries.
                if (lfsFileSize != objectInfo.size) {
                    throw new IOException(MessageFormat.format(LfsText.get().inconsistentContentLength, lfsServerConn.getURL(), lfsFileSize, objectInfo.size));
                }
                Protocol.Action downloadAction = objectInfo.actions.get("download");
                // The first matching entry with a download href wins; an entry without one only
                // logs a warning and the loop continues.
                if (downloadAction != null && downloadAction.href != null) {
                    return downloadAction;
                } else {
                    LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), "OGILARW0015",
                            new Object[]{objectInfo.oid}));
                }
            }
        }

        // Reached when the response has no entries, or none match the oid with a usable download
        // href.
        throw new IOException(String.format("The content URL for the large file with ID: '%s' cannot be found", lfsPointerOid.name()));
    }

    /**
     * Responsible for obtaining a JGit {@link HttpConnection} from the given URL.
     *
     * @param contentUrl the LFS content URL
     * @param headers    the headers the download action requires, or null
     * @param repository the {@link Repository} object of the repository with the tracked LFS file
     * @return the {@link HttpConnection} for the JGit {@link HttpTransport}
     * @throws ConnectException if a connection cannot be established to the LFS server
     * @throws IOException      if there was an I/O error during the connection creation
     */
    private static HttpConnection getLfsContent(URL contentUrl, Map<String, String> headers, Repository repository) throws ConnectException, IOException  {
        LOG.debug("Getting the large file from the remote URL: {}", contentUrl);

        final HttpConnection contentServerConn =
                HttpTransport.getConnectionFactory().create(contentUrl, HttpSupport.proxyFor(ProxySelector.getDefault(), contentUrl));
        // The content GET gets the same sslVerify handling as the batch POST.
        contentServerConn.setRequestMethod("GET");
        if (contentUrl.getProtocol().equals(HTTPS_PROTOCOL) && !repository.getConfig().getBoolean(HttpConfig.HTTP, SSL_VERIFICATION_PROP, true)) {
            HttpSupport.disableSslVerify(contentServerConn);
        }
        contentServerConn.setRequestProperty("Accept-Encoding", "gzip");
        if (headers != null) {
            headers.forEach(contentServerConn::setRequestProperty);
        }

        // As with the batch request, only 200 counts as success.
        final int responseCode = contentServerConn.getResponseCode();
        if (responseCode != HttpConnection.HTTP_OK) {
            throw new IOException(MessageFormat.format(LfsText.get().serverFailure, contentServerConn.getURL(), responseCode));
        }

        return contentServerConn;
    }

    /**
     * Responsible for downloading the LFS file content into the given path.
     *
     * @param contentServerConn the HTTP connection
     * @param expectedFileSize  the size of the LFS content
     * @param mediaFilePath     the target path of the LFS file to be downloaded in the local LFS storage
     * @return the {@link File} object of the downloaded file
     * @throws IOException if the actual file size does not match that given by in the pointer
     */
    private static File downloadLfsContent(HttpConnection contentServerConn, long expectedFileSize, Path mediaFilePath) throws ConnectException, IOException {
        // make sure the output directory exists 
        mediaFilePath.getParent().toFile().mkdirs();

        long bytesCopied;
        // download the content and write it to the specified path into the LFS repository
        try (InputStream contentIn = openContentStream(contentServerConn)) {
            // Files.copy is called with REPLACE_EXISTING, so a stale file at the target (for
            // example one whose length failed the cache check) is overwritten.
            bytesCopied = Files.copy(contentIn, mediaFilePath, StandardCopyOption.REPLACE_EXISTING);
            if (bytesCopied != expectedFileSize) {
                // This IOException is also caught below and the delete runs again. SKIP_MISSING
                // makes the second delete a no-op.
                FileUtils.delete(mediaFilePath.toFile(), FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.SKIP_MISSING | FileUtils.IGNORE_ERRORS);
                throw new IOException(
                        MessageFormat.format(LfsText.get().wrongAmoutOfDataReceived, contentServerConn.getURL(), bytesCopied, expectedFileSize));
            }
            // The returned file is not yet digest-checked; downloadLfsResource does that next.
            return mediaFilePath.toFile();
        } catch (IOException e) {
            // Any failure while copying removes the partial file, so it is never mistaken for a
            // cached copy.
            FileUtils.delete(mediaFilePath.toFile(), FileUtils.RECURSIVE | FileUtils.RETRY | FileUtils.SKIP_MISSING | FileUtils.IGNORE_ERRORS);
            throw e;
        }
    }

    /**
     * Opens the content stream, decompressing it when the server used gzip encoding.
     *
     * @param contentServerConn the HTTP connection
     * @return the stream of the LFS content
     * @throws IOException if the stream cannot be opened
     */
    private static InputStream openContentStream(HttpConnection contentServerConn) throws IOException {
        final InputStream rawIn = contentServerConn.getInputStream();
        if ("gzip".equalsIgnoreCase(contentServerConn.getHeaderField("Content-Encoding"))) {
            try {
                return new GZIPInputStream(rawIn);
            } catch (IOException e) {
                rawIn.close();
                throw e;
            }
        }
        return rawIn;
    }

}
