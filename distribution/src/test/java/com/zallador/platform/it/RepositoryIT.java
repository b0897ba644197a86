/*
 * Tests, in a fixed order, how the platform's repository, binary repository and registry factories
 * create, sync, persist and remove instances from the console. start() writes a jar into a
 * Maven-style tree, serves it with ArtifactoryServer on a free port, starts a GitHttpServer over
 * the served folder and stores the three factories and the Properties class in console variables.
 * Every created instance leaves a PID-NAME.properties file in store, which the tests check on
 * creation and removal. The order matters: test 6 restarts the platform over the same home and
 * expects shop from test 3 and art from test 5 back, while central, removed in test 5, is not
 * asked for.
 */
package com.zallador.platform.it;

import static com.zallador.platform.it.Remotes.push;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.repository.git.GitHttpServer;
import com.zallador.platform.stub.artifactory.ArtifactoryServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.net.URI;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Repositories in the running platform: a user creates, gets and removes repository, binary
 * repository and registry instances through the factory services from the console, pointing them at
 * a folder, at git remotes (local bare ones, and one served over HTTP with Git LFS) and at a binary
 * repository server (the stand-in of stubs/artifactory-server), and drives them from the console.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RepositoryIT {

    /** The start of an output line: the console's prompt may stand before it. */
    private static final String LINE = "(?m)^(osgi> )?";

    private static Platform platform;
    private static Path work;
    /**
     * The configuration folder where each created instance is saved as a file named by its factory
     * PID and name.
     */
    private static Path store;
    private static ArtifactoryServer binaries;
    private static GitHttpServer gitServer;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("repository");
        work = Files.createDirectories(platform.home().resolve("work"));
        store = platform.home().resolve("configuration/com.zallador.platform.config.propsloader");
        // The path follows Maven layout for group org.foo, artifact bar, version 1.0 in repository
        // releases, which test 5 resolves.
        Files.writeString(Files.createDirectories(work.resolve("binaries/releases/org/foo/bar/1.0")).resolve("bar-1.0.jar"), "ok");
        // Port 0 takes a free port; url() gives the address the binary repositories point at.
        binaries = new ArtifactoryServer(0, work.resolve("binaries"));
        gitServer = new GitHttpServer(Files.createDirectories(work.resolve("served")));
        // The factory lookups run after both servers are up and are repeated after the restart in
        // test 6.
        services();
    }

    @AfterAll
    static void stop() throws Exception {
        binaries.close();
        gitServer.close();
        platform.close();
    }

    /** Keeps the factory services, and a way to make java.util.Properties, in console variables. */
    private static void services() throws Exception {
        service("rsf", "com.zallador.platform.repository.osgi.RepositoryServiceFactory");
        service("bsf", "com.zallador.platform.repository.binary.osgi.BinaryRepositoryServiceFactory");
        service("gsf", "com.zallador.platform.registry.osgi.RegistryServiceFactory");
        // Gives the console a Class of java.util.Properties; properties() makes instances with
        // newInstance and test 6 passes the class itself.
        platform.command("props = (($.context getClass) getClassLoader) loadClass java.util.Properties", "SimpleName\\s+Properties");
    }

    /** Waits for the service and keeps it in the console variable of that name. */
    private static void service(String name, String type) throws Exception {
        for (int attempt = 1;; attempt++) {
            // Typed again on each try, since the lookup fails while the service is not yet
            // registered.
            platform.type(name + " = $.context getService ($.context getServiceReference " + type + ")");
            try {
                // For com.zallador.platform.repository.osgi.RepositoryServiceFactory the substring
                // is RepositoryServiceFactory, so the output must show
                // .impl.RepositoryServiceFactoryImpl@; after 24 failed tries of 5 the last
                // AssertionError is thrown.
                platform.await("\\.impl\\." + type.substring(type.lastIndexOf('.') + 1) + "Impl@", 5);
                return;
            } catch (AssertionError e) {
                if (attempt == 24) {
                    throw e;
                }
            }
        }
    }

    /** Fills the console variable of that name with Properties of the given gogo map literal. */
    private static void properties(String name, String map) throws Exception {
        platform.type(name + " = $props newInstance");
        // Putting the map and printing the size in one line, e.g. 3 for type, name and localStore,
        // confirms both ran before the next command uses the variable.
        platform.command("$" + name + " putAll [" + map + "]; $" + name + " size", LINE + "\\d+\\s*$");
    }

    @Test
    @Order(1)
    void folderRepositoryNoticesChangesAndIsRemoved() throws Exception {
        // The three files exist before creation, so only the later edits count as changes.
        Path docs = Files.createDirectories(work.resolve("docs"));
        Files.writeString(docs.resolve("kept.txt"), "1");
        Files.writeString(docs.resolve("changed.txt"), "1");
        Files.writeString(docs.resolve("removed.txt"), "1");
        properties("p", "type=localfolder name=docs localStore=" + docs.toUri());
        platform.command("docs = $rsf createInstance $p", "Name\\s+docs");
        // Creating a localfolder instance named docs saves its configuration as
        // localfolder.pid-docs.
        assertTrue(Files.exists(store.resolve("com.zallador.repository.localfolder.pid-docs.properties")));

        Files.writeString(docs.resolve("changed.txt"), "22");
        Files.delete(docs.resolve("removed.txt"));
        Files.writeString(docs.resolve("added.txt"), "1");
        // Each lookahead must match on its own, so the three entries may be printed in any order.
        platform.command("($docs sync) getChanges",
                "(?=.*added.txt\\s*ADDED)(?=.*changed.txt\\s*MODIFIED)(?=.*removed.txt\\s*REMOVED)");
        platform.command("($rsf getInstance docs) getName", LINE + "docs\\s*$");

        // Removal prints true and deletes the saved configuration.
        platform.command("$rsf removeInstance docs", LINE + "true\\s*$");
        assertFalse(Files.exists(store.resolve("com.zallador.repository.localfolder.pid-docs.properties")));
    }

    @Test
    @Order(2)
    void failedCreationIsRecordedAndRolledBack() throws Exception {
        // broken.git holds only the README commit on its default branch, so branch nope cannot be
        // checked out.
        Remotes.remote(work, "broken");
        properties("p", "type=git name=broken branch=nope localStore=" + work.resolve("broken-store").toUri()
                + " remoteStore=" + work.resolve("broken.git").toUri());
        platform.command("$rsf createInstance $p", "Error executing command");
        // The failure is kept under the key of PID and name, here repository.git.pid-broken, with
        // the message about the missing branch.
        platform.command("($.context getService ($.context getServiceReference com.zallador.platform.lar.instance.error.ComponentErrorsRegistry))"
                + " getException com.zallador.repository.git.pid-broken", "Branch doesn't exist: nope");
        // No configuration file remains after the failed creation.
        assertFalse(Files.exists(store.resolve("com.zallador.repository.git.pid-broken.properties")));
    }

    @Test
    @Order(3)
    void gitRepositoryCommitsTagsPushesAndFetches() throws Exception {
        Git user = Remotes.remote(work, "shop");
        properties("p", "type=git name=shop branch=master localStore=" + work.resolve("shop-store").toUri()
                + " remoteStore=" + work.resolve("shop.git").toUri());
        platform.command("shop = $rsf createInstance $p", "Name\\s+shop");

        // The file is written straight into the platform's local store, so only syncBack makes it
        // reach the remote.
        Files.writeString(work.resolve("shop-store/asset.txt"), "v1");
        // The commit message is the tag S1 in brackets before the given text, and S1 is also
        // pushed as a tag, as the asserts below check.
        platform.command("$shop syncBack false S1 'add asset'", LINE + "true\\s*$");
        user.pull().call();
        // The newest commit on the clone after the pull.
        RevCommit head = user.log().setMaxCount(1).call().iterator().next();
        assertEquals("[S1]add asset", head.getFullMessage());
        assertNotNull(user.getRepository().findRef("refs/tags/S1"));

        // A change made on the remote side, which sync must fetch into shop-store and report as
        // ADDED.
        push(user, "news.txt", "fresh");
        platform.command("($shop sync) getChanges", "news.txt\\s*ADDED");
        assertEquals("fresh", Files.readString(work.resolve("shop-store/news.txt")));
        user.close();
    }

    @Test
    @Order(4)
    void gitLfsFileIsDownloadedThroughTheBatchApi() throws Exception {
        // The bare repository lives under served so the GitHttpServer started in start() serves it
        // as big.git.
        Path bare = work.resolve("served/big.git");
        Git.init().setBare(true).setDirectory(bare.toFile()).call().close();
        byte[] content = "large binary content".getBytes();
        try (Git user = Git.cloneRepository().setURI(bare.toUri().toString()).setDirectory(work.resolve("big-user").toFile()).call()) {
            // The file committed is what storeLfsObject returns for content, not content itself.
            push(user, "com/acme/big.bin", gitServer.storeLfsObject(content));
        }
        try (Git served = Git.open(bare.toFile())) {
            // Refreshes the served repository's info after the push and before the platform clones
            // over HTTP.
            GitHttpServer.updateServerInfo(served.getRepository());
        }
        // Unlike the other git instances this one sets no branch, and its remote is the HTTP URL
        // of big.git.
        properties("p", "type=git name=big localStore=" + work.resolve("big-store").toUri() + " remoteStore=" + gitServer.url() + "big.git");
        platform.command("big = $rsf createInstance $p", "Name\\s+big");
        // group, artifact and extension name com/acme/big.bin; the group() of the match is its
        // file: URL in the local store.
        String location = platform.command("($big createArtifactLocation [group=com.acme artifact=big extension=bin]) toString", "file:\\S+").group();
        // The bytes read must equal content, so the platform fetched the object through the LFS
        // batch API rather than keeping the committed text.
        assertArrayEquals(content, Files.readAllBytes(Paths.get(URI.create(location))));
    }

    @Test
    @Order(5)
    void binaryRepositoriesResolveArtifactsAndOpenTheirUrls() throws Exception {
        // A maven binary repository over releases on the server with empty credentials.
        properties("p", "type=maven name=central remoteStore=" + binaries.url() + " remoteStoreRepository=releases username=\"\" password=\"\"");
        platform.command("central = $bsf createInstance $p", "Name\\s+central");
        platform.type("loc = $central createArtifactLocation [group=org.foo artifact=bar version=\"1.0\"]");
        platform.command("$loc toString", "maven://central/org/foo/bar/1.0/bar-1.0.jar");
        // Reading the URL's stream prints the bytes of the file written in start().
        platform.command("(($loc toURL) openStream) readAllBytes", "\\[111, 107\\]");

        // The second binary repository, art, over the same tree with credentials; it stays for
        // test 6.
        properties("p", "type=artifactory name=art remoteStore=" + binaries.url() + " remoteStoreRepository=releases username=u password=p");
        platform.command("art = $bsf createInstance $p", "Name\\s+art");
        // A fresh instance's first sync reports the jar already on the server as ADDED.
        platform.command("($art sync) getChanges", "artifactory://art/org/foo/bar/1.0/bar-1.0.jar\\s*ADDED");
        platform.type("loc = $art createArtifactLocation [group=org.foo artifact=bar version=\"1.0\"]");
        platform.command("$loc toString", "artifactory://art/org/foo/bar/1.0/bar-1.0.jar");
        platform.command("(($loc toURL) openStream) readAllBytes", "\\[111, 107\\]");
        platform.command("$bsf removeInstance central", LINE + "true\\s*$");
        // Removing central deletes its maven.pid-central configuration, so test 6 does not look
        // for it.
        assertFalse(Files.exists(store.resolve("com.zallador.repository.maven.pid-central.properties")));
    }

    @Test
    @Order(6)
    void instancesComeBackAfterRestart() throws Exception {
        // A remote holding one namespace, Prod, with one properties asset.
        Git user = Remotes.remote(work, "settings");
        push(user, "lar_root/lar_namespaces/Prod/server.properties", "port=8080\n");
        user.close();
        properties("r", "name=settings");
        properties("p", "type=git name=settings-repo branch=master localStore=" + work.resolve("settings-store").toUri()
                + " remoteStore=" + work.resolve("settings.git").toUri());
        // r holds the registry's properties and p those of its git repository settings-repo;
        // passing the Properties class makes it a properties registry, whose namespaces print as
        // [Prod].
        platform.command("settings = $gsf createInstance $props $r $p", "NamespaceNames\\s+\\[Prod\\]");
        assertTrue(Files.exists(store.resolve("com.zallador.registry.pid-settings.properties")));

        // The new Platform reuses the old home, so the saved configurations in store are read
        // again.
        platform.stop();
        platform = new Platform(platform.home());
        // Console variables do not survive the restart, so the factories are looked up again.
        services();
        platform.command("($gsf getInstance settings) getNamespaceNames", LINE + "Prod\\s*$");
        platform.command("($rsf getInstance settings-repo) getName", LINE + "settings-repo\\s*$");
        platform.command("($rsf getInstance shop) getName", LINE + "shop\\s*$");
        platform.command("($bsf getInstance art) getName", LINE + "art\\s*$");

        // Removing the registry deletes its registry.pid-settings configuration.
        platform.command("$gsf removeInstance settings", LINE + "true\\s*$");
        assertFalse(Files.exists(store.resolve("com.zallador.registry.pid-settings.properties")));
    }

}
