/*
 * Seeds two git repositories, dev and prod, through Remotes: dev gets three descriptors with zip
 * payloads, and prod gets the settings for the properties replacer. It then drives the LAR service
 * from the platform console by typing gogo commands and waiting for regex matches in the output.
 * The tests run in @Order sequence because each relies on console variables ($lar, $dev, $prod,
 * $web) and on repository contents left by earlier ones. Results are checked in the console output
 * and in the prod clone after a pull.
 */
package com.zallador.platform.it;

import static com.zallador.platform.it.Remotes.push;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The LAR service in the running platform: from the console, a user creates registries over two
 * git-backed repositories (local bare remotes), manages their namespaces and assets, promotes ACDL
 * assets from one to the other with the tag and properties transformers, and rolls them back.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LarIT {

    /** The start of an output line: the console's prompt may stand before it. */
    private static final String LINE = "(?m)^(osgi> )?";
    /**
     * The folder of the IS namespace inside each repository.
     */
    private static final String NS = "lar_root/lar_namespaces/IS/";

    private static Platform platform;
    private static Path work;
    /**
     * Working clones of the dev and prod remotes: dev is used to push seed content, prod to pull
     * what the platform promoted.
     */
    private static Git dev;
    private static Git prod;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("lar");
        work = Files.createDirectories(platform.home().resolve("work"));
        dev = Remotes.remote(work, "dev");
        // web depends on IS:db_pkg, the asset that acdl puts inside the db descriptor, so
        // promoting web pulls db in.
        push(dev, NS + "web.acdl", acdl("web", "http://dev", "IS:db_pkg"));
        push(dev, NS + "web.zip", "web 1");
        push(dev, NS + "db.acdl", acdl("db", "http://dev"));
        push(dev, NS + "db.zip", "db 1");
        push(dev, NS + "batch.acdl", acdl("batch", "http://dev"));
        push(dev, NS + "batch.zip", "batch 1");
        prod = Remotes.remote(work, "prod");
        push(prod, "lar_root/config/IS/acdlPropertiesReplacer.properties", "url=http://prod\n");

        // Retries for as long as the LAR service may take to register: up to 24 tries with 5 s
        // waits each, about 120 s, rethrowing the last failure.
        for (int attempt = 1;; attempt++) {
            platform.type("lar = ($.context getService ($.context getServiceReference com.zallador.platform.lar.api.LarService)) createAcdlLarBuilder");
            try {
                platform.await("com.zallador.platform.lar.api.Lar@", 5);
                break;
            } catch (AssertionError e) {
                if (attempt == 24) {
                    throw e;
                }
            }
        }
        // Loads java.util.Properties into $props through the bundle context's class loader, so
        // properties() can create instances from the console.
        platform.command("props = (($.context getClass) getClassLoader) loadClass java.util.Properties", "SimpleName\\s+Properties");
        // Group 1 is the id of the active 058_acdl bundle; $transformers later loads the
        // transformer classes through it.
        String transformers = platform.command("lb 058_acdl", "(\\d+)\\s*\\|\\s*Active.*058_acdl").group(1);
        platform.type("transformers = $.context getBundle " + transformers);
        // Each registry call also leaves the console variable of the same name, here $dev and
        // $prod.
        registry("dev");
        registry("prod");
    }

    @AfterAll
    static void stop() throws Exception {
        dev.close();
        prod.close();
        platform.close();
    }

    @Test
    @Order(1)
    void managesRegistriesRepositoriesNamespacesAndAssets() throws Exception {
        platform.command("(($lar manageRegistries) get dev) execute", "Type\\s+ACDL");
        // LINE and the end anchor make the whole output line read only IS, the one seeded
        // namespace.
        platform.command("(($lar manageNamespaces $dev) listNames) execute", LINE + "IS\\s*$");
        platform.command("(($lar manageNamespaces $dev) add UM) execute; (($lar manageNamespaces $dev) listNames) execute", "IS\\s+UM");
        platform.command("web = (($lar manageAssets $dev) get IS web) execute", "Name\\s+web");
        platform.command("(($lar manageAssets $dev) add UM $web) execute; (($lar manageAssets $dev) list UM) execute", "webMethods/IS:web");
        // After the asset and the UM namespace are dropped, the list is back to IS alone.
        platform.command("(($lar manageAssets $dev) drop UM web) execute; (($lar manageNamespaces $dev) drop UM) execute;"
                + " (($lar manageNamespaces $dev) listNames) execute", LINE + "IS\\s*$");

        Path folder = Files.createDirectories(work.resolve("scratch"));
        // A local folder repository at scratch, which is created, read back by name and deleted.
        properties("p", "type=localfolder name=scratch localStore=" + folder.toUri());
        platform.command("(($lar manageRepositories) create $p) execute", "Name\\s+scratch");
        platform.command("((($lar manageRepositories) get scratch) execute) getName", LINE + "scratch\\s*$");
        platform.command("(($lar manageRepositories) delete scratch) execute", LINE + "true\\s*$");

        // tmp has no remote yet, so registry creates tmp.git before creating the registry.
        registry("tmp");
        platform.command("(($lar manageRegistries) delete tmp) execute", LINE + "true\\s*$");
    }

    @Test
    @Order(2)
    void promotesAssetsWithTheirDependenciesAndTransformsThem() throws Exception {
        platform.type("web = (($lar manageAssets $dev) get IS web) execute");
        platform.type("db = (($lar manageAssets $dev) get IS db) execute");
        // Only the missing dependency IS:db_pkg is reported, with or without list brackets.
        platform.command("(($lar evaluatePromotion $dev $prod) assets [$web]) execute", LINE + "\\[?IS:db_pkg\\]?\\s*$");
        // Excluding that dependency leaves an empty list.
        platform.command("((($lar evaluatePromotion $dev $prod) assets [$web]) exclusions [IS:db_pkg]) execute", LINE + "\\[?\\]?\\s*$");

        platform.type("tag = ($transformers loadClass com.zallador.platform.lar.transformer.acdl.tag.AcdlTagTransformer) newInstance");
        platform.type("replacer = ($transformers loadClass com.zallador.platform.lar.transformer.acdl.properties.AcdlPropertiesReplacer) newInstance");
        // web and db are promoted together as solution S1 through both transformers;
        // getGeneralStatus prints true on success.
        platform.command("((((($lar promote $dev $prod) assets [$web $db]) solutionId S1) transformers [$tag $replacer]) execute) getGeneralStatus",
                LINE + "true\\s*$");

        prod.pull().call();
        Path tree = prod.getRepository().getWorkTree().toPath();
        assertEquals("web 1", Files.readString(tree.resolve(NS + "web.zip")));
        assertEquals("db 1", Files.readString(tree.resolve(NS + "db.zip")));
        String web = Files.readString(tree.resolve(NS + "web.acdl"));
        // The promoted descriptor gains lastPromotionTime and has its url swapped for the prod
        // value.
        assertTrue(web.contains("lastPromotionTime"), web);
        assertTrue(web.contains("http://prod") && !web.contains("http://dev"), web);
        assertNotNull(prod.getRepository().findRef("refs/tags/S1"));
        List<String> messages = messages(prod);
        // messages lists newest first, so the transformation commit follows the promotion commit
        // of S1.
        assertTrue(messages.get(0).startsWith("[S1][transformation]"), messages.toString());
        assertTrue(messages.get(1).startsWith("[S1][promotion]"), messages.toString());
        // With both assets now in prod, nothing is left to promote for web.
        platform.command("(($lar evaluatePromotion $dev $prod) assets [$web]) execute", LINE + "\\[?\\]?\\s*$");
    }

    @Test
    @Order(3)
    void rollsBackAnAssetAndTheRegistry() throws Exception {
        push(dev, NS + "web.zip", "web 2");
        push(dev, NS + "batch.zip", "batch 2");
        platform.type("batch = (($lar manageAssets $dev) get IS batch) execute");
        // New payloads of web and batch go to prod as S2 without transformers; batch reaches prod
        // for the first time here.
        platform.command("(((($lar promote $dev $prod) assets [$web $batch]) solutionId S2) execute) getGeneralStatus", LINE + "true\\s*$");
        prod.pull().call();
        Path tree = prod.getRepository().getWorkTree().toPath();
        assertEquals("web 2", Files.readString(tree.resolve(NS + "web.zip")));

        // The assignment prints 'S3 done' only after execute returns, which gives a line to wait
        // for. batch had no state in prod before S2, so with deleteHistorylessAssets it is
        // removed, while web returns to web 1.
        platform.command("(((($lar rollback $prod) assets [$web $batch]) solutionId S3) deleteHistorylessAssets true) execute; mark = 'S3 done'", LINE + "S3 done\\s*$");
        prod.pull().call();
        assertEquals("web 1", Files.readString(tree.resolve(NS + "web.zip")), "the asset is back at its previous state");
        assertFalse(Files.exists(tree.resolve(NS + "batch.acdl")), "an asset without history is removed");
        assertTrue(messages(prod).get(0).contains("[rollback]"), messages(prod).toString());

        // A rollback of the whole registry undoes its last change, the S3 rollback, so web 2 and
        // batch come back.
        platform.command("(($lar rollback $prod) solutionId S4) execute; mark = 'S4 done'", LINE + "S4 done\\s*$");
        prod.pull().call();
        assertEquals("web 2", Files.readString(tree.resolve(NS + "web.zip")), "the registry is back at its state before the last change");
        assertTrue(Files.exists(tree.resolve(NS + "batch.acdl")));
    }

    @Test
    @Order(4)
    void theBuildToolsRegisterTheirAcdlGenerator() throws Exception {
        platform.command("($.context getService ($.context getServiceReference com.zallador.platform.app.build.acdl.AcdlGenerator)) getClass",
                "Name\\s+com.zallador.platform.app.build.acdl.DefaultAcdlGenerator");
    }

    /** Creates the registry of that name over a git repository of the same name, in the console variable of that name. */
    private static void registry(String name) throws Exception {
        // dev and prod already have remotes from start; for a new name a bare remote is made and
        // its clone closed, since only the remote is needed.
        if (!Files.exists(work.resolve(name + ".git"))) {
            Remotes.remote(work, name).close();
        }
        properties("r", "name=" + name);
        // $r and $p are overwritten on each call, and the local store and remote paths are derived
        // from the name.
        properties("p", "type=git name=" + name + "-repo branch=master localStore=" + work.resolve(name + "-store").toUri()
                + " remoteStore=" + work.resolve(name + ".git").toUri());
        // The created registry is kept in the console variable that has the registry's own name.
        platform.command(name + " = (($lar manageRegistries) create $r $p) execute", "Type\\s+ACDL");
    }

    /** Fills the console variable of that name with Properties of the given gogo map literal. */
    private static void properties(String name, String map) throws Exception {
        // A fresh instance each time, so keys from a previous call do not carry over.
        platform.type(name + " = $props newInstance");
        // size prints a number once putAll has run, which is the line awaited.
        platform.command("$" + name + " putAll [" + map + "]; $" + name + " size", LINE + "\\d+\\s*$");
    }


    /** The commit messages of the clone's branch, newest first. */
    private static List<String> messages(Git git) throws Exception {
        // git log starts at HEAD, so index 0 is the latest commit.
        List<String> messages = new ArrayList<>();
        for (RevCommit commit : git.log().call()) {
            messages.add(commit.getFullMessage());
        }
        return messages;
    }

    /** A descriptor whose one asset, NAME_pkg, has the property url and depends on the given assets. */
    private static String acdl(String name, String url, String... dependsOn) {
        StringBuilder acdl = new StringBuilder("<asset_composite targetNamespace=\"http://namespaces.zallador.com/webMethods/IS\" name=\"")
                .append(name).append("\"><property name=\"url\"><value>").append(url).append("</value></property><asset name=\"")
                .append(name).append("_pkg\">");
        for (String dependency : dependsOn) {
            acdl.append("<dependsOn>").append(dependency).append("</dependsOn>");
        }
        return acdl.append("</asset></asset_composite>").toString();
    }
}
