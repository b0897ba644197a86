/*
 * Exercises the ACDL registry against real git. setUp makes a bare repository that acts as the
 * remote and clones it as a separate user, then seeds it with one README commit. It opens a
 * GitRepositoryImpl on its own store over that remote and activates the registry with it. Tests
 * either call the registry directly, or push descriptor files through the user clone and then sync
 * the repository or poll an ACDLRegistryExecutor. They then check what the registry, its searcher
 * or the jobs report. tearDown releases the three in the reverse order of their creation.
 */
package com.zallador.platform.registry.acdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webmethods.deployer.common.acdl.AcdlAssetProperty;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlConstants;
import com.zallador.platform.registry.AssetRemovalException;
import com.zallador.platform.registry.NamespaceNotFoundException;
import com.zallador.platform.registry.RegistryJob;
import com.zallador.platform.registry.acdl.search.AcdlAssetSearcher;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.git.internal.GitRepositoryImpl;
import com.zallador.platform.repository.search.SearchResult;
import com.zallador.platform.repository.search.configuration.RecursiveSearchConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ACDL registry over a git repository whose remote is a local bare repository; a second clone
 * plays the user who pushes descriptors.
 */
class ACDLRegistryTest {

    /**
     * JUnit gives each test a fresh directory, so the remote, the user clone and the registry
     * store never carry state from one test into the next.
     */
    @TempDir
    Path dir;
    /**
     * A working copy apart from the registry's own store, so the registry only sees its pushes
     * after it syncs or polls.
     */
    private Git user;
    private GitRepositoryImpl repository;
    private ACDLRegistry registry;

    @BeforeEach
    void setUp() throws Exception {
        File remote = dir.resolve("remote.git").toFile();
        // The bare repository is only needed as a path for the clones, so its handle is closed at
        // once.
        Git.init().setBare(true).setDirectory(remote).call().close();
        user = Git.cloneRepository().setURI(remote.toURI().toString()).setDirectory(dir.resolve("user").toFile()).call();
        // Gives the remote a first commit and so a master branch before the registry repository
        // opens it with branch "master".
        push("README", "registry");
        repository = new GitRepositoryImpl();
        Map<String, Object> repositoryConfig = new HashMap<>();
        repositoryConfig.put("name", "lar");
        // The registry keeps its own clone under "store", separate from the user's work tree, so
        // both sides talk only through the remote.
        repositoryConfig.put("localStore", dir.resolve("store").toUri().toString());
        repositoryConfig.put("remoteStore", remote.toURI().toString());
        repositoryConfig.put("branch", "master");
        // The repository is opened before activation because activate receives the already open
        // instance under "repository.instance".
        repository.open(repositoryConfig);
        registry = new ACDLRegistry();
        registry.activate(Collections.singletonMap("repository.instance", repository));
    }

    @AfterEach
    void tearDown() throws Exception {
        // Deactivating the registry first means it stops using the repository before the
        // repository is closed.
        registry.deactivate();
        repository.close();
        user.close();
    }

    /**
     * Writes a file in the user clone, stages the whole work tree with ".", commits and pushes it
     * to the remote. The registry does not see it until its repository syncs or the executor
     * polls.
     */
    private void push(String path, String content) throws Exception {
        Path file = user.getRepository().getWorkTree().toPath().resolve(path);
        // Descriptor paths are nested, for example NS + "web.acdl", and their folders may not
        // exist yet.
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes("UTF-8"));
        user.add().addFilepattern(".").call();
        user.commit().setMessage("add " + path).call();
        user.push().call();
    }

    /**
     * git rm deletes the file from the work tree and stages the removal in one step, so no file
     * system call is needed.
     */
    private void pushRemoval(String path) throws Exception {
        user.rm().addFilepattern(path).call();
        user.commit().setMessage("remove " + path).call();
        user.push().call();
    }

    /** An ACDL descriptor with one asset named like the composite, depending on the given qualified names. */
    private static String acdl(String name, String... dependsOn) {
        // Builds one composite with the IS target namespace, a zip implementation and build info,
        // holding one inner package asset of the same name. It adds one dependsOn element per
        // argument. For example, acdl("web", "IS:db") gives exactly one dependsOn of IS:db, and
        // acdl("db") gives none.
        return "<asset_composite targetNamespace=\"http://namespaces.zallador.com/webMethods/IS\" name=\"" + name + "\">"
                + "<implementation.generic type=\"zip\"/><buildInfo name=\"BuildVersion\" value=\"1\"/>"
                + "<asset name=\"" + name + "\"><implementation.generic type=\"package\"/>"
                + Arrays.stream(dependsOn).map(d -> "<dependsOn>" + d + "</dependsOn>").collect(Collectors.joining())
                + "</asset></asset_composite>";
    }

    /**
     * Repository folder whose descriptors the registry reads as IS assets. The executor test shows
     * that files under lar_namespaces/OTHER are not reported.
     */
    private static final String NS = "lar_root/lar_namespaces/IS/";

    @Test
    void addsListsGetsAndRemovesAssetsAndNamespaces() throws Exception {
        AcdlCompositeAsset asset = new AcdlCompositeAsset();
        asset.setName("orders");
        asset.setTargetNamespace(AcdlConstants.SAGApplicationNs.IS);
        AcdlAssetProperty port = new AcdlAssetProperty("port");
        port.addValue("5555");
        asset.applyProperty(port);

        // The asset is added under the full IS namespace URI but listed and read back as "IS", so
        // both forms reach the same namespace.
        registry.addAsset(AcdlConstants.SAGApplicationNs.IS.getFullNs(), asset);
        registry.createNamespace("UM");

        // Sorted because the registry's listing order is not part of what is checked.
        assertEquals(Arrays.asList("IS", "UM"), registry.getNamespaceNames().stream().sorted().collect(Collectors.toList()));
        AcdlCompositeAsset read = registry.getAsset("orders", "IS");
        assertEquals(asset, read);
        assertEquals(Collections.singletonList("5555"), read.getProperties().get(0).getValues());
        assertEquals(1, registry.getAssets("IS").length);
        // The user clone must pull to see the orders.acdl file the registry committed and pushed.
        user.pull().call();
        assertTrue(Files.exists(user.getRepository().getWorkTree().toPath().resolve(NS + "orders.acdl")), "pushed to the remote");

        registry.removeAsset("orders", "IS");
        assertEquals(0, registry.getAssets("IS").length);
        // Removing UM leaves only IS, and any later lookup in UM fails with
        // NamespaceNotFoundException rather than returning an empty array.
        registry.removeNamespace("UM", false);
        assertEquals(Collections.singletonList("IS"), registry.getNamespaceNames());
        assertThrows(NamespaceNotFoundException.class, () -> registry.getAssets("UM"));
    }

    @Test
    void searchesTheIndexByQuerySortFieldAndDependencies() throws Exception {
        push(NS + "web.acdl", acdl("web", "IS:db"));
        push(NS + "db.acdl", acdl("db"));
        push(NS + "batch.acdl", acdl("batch"));
        // mq has a port property with two values and a display name, and no inner asset, so it
        // tests property indexing on its own.
        push(NS + "mq.acdl", "<asset_composite targetNamespace=\"http://namespaces.zallador.com/webMethods/IS\" name=\"mq\">"
                + "<property name=\"port\" displayName=\"Port\"><value>5555</value><value>5556</value></property></asset_composite>");
        AcdlAssetSearcher searcher = (AcdlAssetSearcher) registry.getAssetSearcher();

        assertEquals(1, searcher.search("name:web AND type:\"composite.asset\"", 10).size());
        // The query is lower case while the display name is "Port", and value 5556 is the second
        // of two values. One hit shows matching ignores case and covers every value.
        assertEquals(1, searcher.search("property.port:\"value=5556\" AND property.port:\"displayname=port\"", 10).size(),
                "a property is found by any of its values and its display name, ignoring case");
        // search(query, limit, sortField) sorts before limiting. Of batch, db, mq and web, only
        // the first two by name, batch and db, are kept.
        List<String> sorted = searcher.search("type:\"composite.asset\"", 2, "name").stream()
                .map(r -> r.getAssetAttribute("name")).collect(Collectors.toList());
        assertEquals(Arrays.asList("batch", "db"), sorted, "sorted by name, then limited");

        // The search starts at name IS:web and follows its dependsOn value IS:db, so it returns
        // web and db. They are sorted because the result order is not fixed.
        List<SearchResult<AcdlCompositeAsset>> dependencies =
                searcher.search(new RecursiveSearchConfiguration("IS:web", "name", "dependsOn"));
        assertEquals(Arrays.asList("db", "web"), searcher.getAssets(dependencies).stream()
                .map(AcdlCompositeAsset::getName).sorted().collect(Collectors.toList()));

        push(NS + "cycle.acdl", acdl("cycle", "IS:cycle"));
        // cycle depends on IS:cycle itself. RecursiveSearchHandler skips a value it has already
        // searched, so the loop ends after one hit.
        assertEquals(1, searcher.search(new RecursiveSearchConfiguration("IS:cycle", "name", "dependsOn")).size(),
                "a dependency cycle ends");
    }

    @Test
    void consistencyCheckGuardsSafeRemoval() throws Exception {
        push(NS + "web.acdl", acdl("web", "IS:db"));
        push(NS + "db.acdl", acdl("db"));
        // An explicit sync makes the pushed web and db visible before the consistency check.
        repository.sync();
        assertTrue(registry.isConsistent());

        // Removing db would leave web's IS:db dependency unresolved. The exception names each
        // missing qualified name, and both assets stay.
        AssetRemovalException refused = assertThrows(AssetRemovalException.class, () -> registry.removeAssetSafely("db", "IS"));
        assertEquals(Collections.singletonList("IS:db"), refused.getMissingDependencies());
        assertEquals(2, registry.getAssets("IS").length, "the removal is rolled back");
        // web has no dependents, so safe removal goes through and only db is left.
        registry.removeAssetSafely("web", "IS");
        assertEquals(Collections.singletonList("db"),
                Arrays.stream(registry.getAssets("IS")).map(AcdlCompositeAsset::getName).collect(Collectors.toList()));

        // The user clone catches up with the registry's commits before making its own.
        user.pull().call();
        // Deleting db straight in git bypasses the safe removal, so shop's dependency on IS:db is
        // left dangling and evaluateConsistency lists it.
        pushRemoval(NS + "db.acdl");
        push(NS + "shop.acdl", acdl("shop", "IS:db"));
        repository.sync();
        assertFalse(registry.isConsistent());
        assertEquals(Collections.singletonList("IS:db"), registry.evaluateConsistency());
    }

    @Test
    void executorTellsJobsWhichAssetsChanged() throws Exception {
        // Each notification is stored as a map from asset name to change, one map per call of the
        // job.
        List<Map<String, Repository.Change>> notifications = new ArrayList<>();
        ACDLRegistryExecutor executor = new ACDLRegistryExecutor();
        executor.setRegistry(registry);
        executor.addJob(collector(notifications));
        // open polls once, and since the registry is still empty, the job is not called at all.
        executor.open(new HashMap<>());
        assertTrue(notifications.isEmpty(), "an empty registry has nothing to tell");

        push(NS + "web.acdl", acdl("web"));
        push(NS + "db.acdl", acdl("db"));
        // A config file, a descriptor whose name starts with "_" and one in an unknown namespace
        // are pushed with the two real assets. The expected map shows the executor reports only
        // web and db.
        push("lar_root/config/IS/acdlPropertiesReplacer.properties", "port=1");
        push(NS + "_draft.acdl", acdl("_draft"));
        push("lar_root/lar_namespaces/OTHER/x.acdl", acdl("x"));
        // Each accept call runs one poll. Its argument is not used here.
        executor.accept(null);
        Map<String, Repository.Change> expected = new HashMap<>();
        expected.put("web", Repository.Change.ADDED);
        expected.put("db", Repository.Change.ADDED);
        assertEquals(Collections.singletonList(expected), notifications, "config, _ files and unknown namespaces are left out");

        notifications.clear();
        executor.accept(null);
        assertTrue(notifications.isEmpty(), "no changes, no notification");

        // Both changes land in one poll, so the job gets one map: db MODIFIED and web REMOVED.
        push(NS + "db.acdl", acdl("db", "IS:web"));
        pushRemoval(NS + "web.acdl");
        executor.accept(null);
        // Reusing expected overwrites the two entries set for the first poll, so the map now holds
        // exactly the second poll's changes.
        expected.put("web", Repository.Change.REMOVED);
        expected.put("db", Repository.Change.MODIFIED);
        assertEquals(Collections.singletonList(expected), notifications);

        List<Map<String, Repository.Change>> late = new ArrayList<>();
        // A job added to a running executor is told at once of every current asset as ADDED. Only
        // db is left, so it gets a single entry.
        executor.addJob(collector(late));
        assertEquals(Collections.singletonList(Collections.singletonMap("db", Repository.Change.ADDED)), late,
                "a job bound later gets the whole content");
        executor.close(null);
    }

    @Test
    void jobBoundWhileACommandIsPendingGetsTheContentOnceTheCommandIsGone() throws Exception {
        List<Map<String, Repository.Change>> notifications = new ArrayList<>();
        ACDLRegistryExecutor executor = new ACDLRegistryExecutor();
        executor.setRegistry(registry);
        executor.addJob(collector(notifications));
        executor.open(new HashMap<>());
        push(NS + "web.acdl", acdl("web"));
        executor.accept(null);
        // The first poll's notification is cleared so that later assertions see only what happens
        // from here on.
        notifications.clear();

        // An empty file under lar_root/command is enough to count as a pending command.
        push("lar_root/command/transform-properties.command", "");
        executor.accept(null);
        List<Map<String, Repository.Change>> late = new ArrayList<>();
        executor.addJob(collector(late));
        // While the command file exists, a newly added job gets no replay of the content.
        assertTrue(late.isEmpty(), "no replay while the command is pending");

        pushRemoval("lar_root/command/transform-properties.command");
        // The poll that sees the command file gone hands the deferred content to the late job
        // only.
        executor.accept(null);
        assertEquals(Collections.singletonList(Collections.singletonMap("web", Repository.Change.ADDED)), late);
        assertTrue(notifications.isEmpty(), "the other job is not told again");
        executor.close(null);
    }

    @Test
    void executorReportsAssetsOfOneNameInTwoNamespaces() throws Exception {
        List<String> changed = new ArrayList<>();
        ACDLRegistryExecutor executor = new ACDLRegistryExecutor();
        executor.setRegistry(registry);
        // This job keys by the changed asset's toString, which holds the namespace, so two assets
        // named web do not collide. The name-keyed collector would fail here, because
        // Collectors.toMap throws on duplicate keys.
        executor.addJob((registry, changes) -> changes.keySet().forEach(asset -> changed.add(asset.toString())));
        executor.open(new HashMap<>());

        push(NS + "web.acdl", acdl("web"));
        // The same descriptor with its namespace switched from IS to UM, placed in the UM folder.
        push("lar_root/lar_namespaces/UM/web.acdl", acdl("web").replace("webMethods/IS", "webMethods/UM"));
        executor.accept(null);
        // Each key prints as full namespace URI, ":" and name, so there is one entry per
        // namespace.
        assertEquals(Arrays.asList(AcdlConstants.SAGApplicationNs.IS.getFullNs() + ":web",
                AcdlConstants.SAGApplicationNs.UM.getFullNs() + ":web"), changed.stream().sorted().collect(Collectors.toList()));
        executor.close(null);
    }

    /**
     * Records each notification as a map from the asset's bare name to its change.
     * Collectors.toMap throws IllegalStateException if two changed assets share a name.
     */
    private static RegistryJob<AcdlCompositeAsset> collector(List<Map<String, Repository.Change>> notifications) {
        return (registry, changes) -> notifications.add(changes.entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().getName(), Map.Entry::getValue)));
    }
}
