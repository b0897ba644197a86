/*
 * Tests the ACDL and properties registries and the change pollers of a started platform, each
 * registry backed by git remotes in a work folder. start() creates the bare remote lar.git and its
 * user clone, and pushes three ACDL descriptors. It then starts the platform with a probe bundle
 * built from ChangeRecorder, configures the git repository lar and binds the ACDL registry over it
 * as the console variable $lar. All tests share that platform, the clone and $lar, so a test that
 * adds a namespace removes it again.
 */
package com.zallador.platform.it;

import static com.zallador.platform.it.Remotes.push;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Registries and pollers in the running platform: a user keeps ACDL descriptors and properties files
 * in git repositories (local bare ones here), configures repositories, registries and pollers
 * through the console's confadmin commands and drives the registries from the console.
 */
class RegistryIT {

    /**
     * Path of the namespaces folder inside each git work tree: each namespace is a subfolder, so
     * IS/web.acdl is the asset web in namespace IS.
     */
    private static final String NS = "lar_root/lar_namespaces/";
    private static Platform platform;
    /**
     * Folder under the platform home that holds each bare remote NAME.git, its user clone
     * NAME-user, each local store NAME-store and the probe jar.
     */
    private static Path work;
    private static Git user;

    @BeforeAll
    static void start() throws Exception {
        platform = new Platform("registry");
        work = platform.home().resolve("work");
        user = Remotes.remote(work, "lar");
        // The remote gets its descriptors before the platform starts, so the repository configured
        // below clones them; web depends on db through IS:db.
        push(user, NS + "IS/web.acdl", acdl("web", "IS:db"));
        push(user, NS + "IS/db.acdl", acdl("db"));
        push(user, NS + "IS/batch.acdl", acdl("batch"));
        // The probe jar must exist before this line, and its activator is ChangeRecorder.
        platform.type("start " + probe().toUri());
        // The repository comes first because the registry binds it by
        // repository.target=(name=lar).
        gitRepository("lar");
        registry("lar", "com.webmethods.deployer.common.acdl.AcdlCompositeAsset", "ACDL");
    }

    @AfterAll
    static void stop() throws Exception {
        // user is still null if start() failed before the clone was made.
        if (user != null) {
            user.close();
        }
        platform.close();
    }

    @Test
    void acdlRegistryKeepsNamespacesAndAssets() throws Exception {
        platform.command("$lar createNamespace UM", "lar_namespaces/UM");
        platform.command("$lar getNamespaceNames", "IS\\s+UM");
        // The asset is kept in the console variable web; its TargetNamespace comes from the
        // targetNamespace attribute that acdl() writes.
        platform.command("web = $lar getAsset web IS", "TargetNamespace\\s+http://namespaces.zallador.com/webMethods/IS");
        // Adding the asset makes the registry push it, so after the pull below the clone holds
        // UM/web.acdl.
        platform.type("$lar addAsset UM $web");
        platform.command("$lar getAssets UM", "webMethods/IS:web");
        user.pull().call();
        assertTrue(Files.exists(work.resolve("lar-user").resolve(NS + "UM/web.acdl")), "the added asset is pushed");

        // Undoing the additions leaves only IS, which the size check expects to be 1, and keeps
        // the shared registry as the other tests expect it.
        platform.type("$lar removeAsset web UM");
        platform.type("$lar removeNamespace UM false");
        platform.command("($lar getNamespaceNames) size", "(?m)> 1\\s*$");
    }

    @Test
    void acdlRegistrySearchesItsIndex() throws Exception {
        platform.type("search = $lar getAssetSearcher");
        // Of the descriptors web, db, batch and shop, only web matches name:web, so the printed
        // count must be 1.
        platform.command("$search searchForHits 'name:web AND type:\"composite.asset\"'", "(?m)> 1\\s*$");
        // Called with 1 and name, the first hit is expected to be batch, which comes first by name
        // among the pushed descriptors.
        platform.command("(($search search 'type:\"composite.asset\"' 1 name) get 0) getAssetAttribute name", "batch");
        platform.command("$lar isConsistent", "true");
    }

    @Test
    void pollersTellJobsWhatChanged() throws Exception {
        // The handler polls registry lar on the cron executor every 500 and passes what changed to
        // the job named recorder.
        platform.type("confadmin:create -f com.zallador.registry.handler.pid [registry.target=\"(name=lar)\""
                + " jobs.target=\"(name=recorder)\" executor.name=cron executor.period=500]");
        // Pushed after the handler exists, so a later poll reports shop as ADDED in its change
        // map.
        push(user, NS + "IS/shop.acdl", acdl("shop", "IS:db"));
        // The pattern looks for shop=ADDED anywhere inside the braces of the printed changes.
        platform.await("registry changes \\{[^}]*webMethods/IS:shop=ADDED", 60);

        Path folder = Files.createDirectories(work.resolve("folder"));
        platform.type("confadmin:create -f com.zallador.repository.localfolder.pid [name=files localStore=" + folder.toUri() + "]");
        // A repository handler on the empty folder; its first report must be the empty map {}, so
        // new.txt, written afterwards, shows up as ADDED.
        platform.command("confadmin:create -f com.zallador.repository.handler.pid [repository.target=\"(name=files)\""
                + " jobs.target=\"(name=recorder)\" executor.name=cron executor.period=500]", "repository changes \\{\\}");
        Files.write(folder.resolve("new.txt"), "1".getBytes());
        platform.await("repository changes \\{[^}]*new.txt=ADDED", 60);
    }

    @Test
    void propertiesRegistryKeepsPropertiesFiles() throws Exception {
        // A second remote and clone, apart from lar, closed at the end of this test.
        Git settings = Remotes.remote(work, "settings");
        push(settings, NS + "Prod/server.properties", "file.name=server\nport=8080\n");
        gitRepository("settings");
        // java.util.Properties is the asset type, so the registry's Type reads PROPERTIES.
        registry("settings", "java.util.Properties", "PROPERTIES");
        // The printed properties of asset server in namespace Prod contain the pushed port 8080.
        platform.command("server = $settings getAsset server Prod", "8080");
        platform.type("$settings addAsset Test $server");
        platform.command("$settings getNamespaceNames", "Prod\\s+Test");
        settings.pull().call();
        // addAsset into Test pushed a copy, which the clone receives on pull.
        assertTrue(Files.exists(work.resolve("settings-user").resolve(NS + "Test/server.properties")));
        settings.close();
    }

    /**
     * Configures the registry of that name and type over the repository of that name, waits for its
     * service and keeps it in the console variable of that name.
     */
    private static void registry(String name, String type, String registryType) throws Exception {
        // registry.factory.target picks the factory component named by the asset type, and
        // repository.target binds the repository of the same name, so gitRepository(name) must
        // have run first.
        platform.type("confadmin:create -f com.zallador.registry.pid [name=" + name + " registry.factory.target=\"(component.name="
                + type + ")\" repository.target=\"(name=" + name + ")\"]");
        // The service appears only after the configuration is processed: each try queries the
        // references again and waits up to 5 for a Registry entry, and after 24 failed tries the
        // last AssertionError is thrown.
        for (int attempt = 1;; attempt++) {
            platform.type("refs = ($.context) getServiceReferences com.zallador.platform.registry.Registry \"(name=" + name + ")\"");
            try {
                platform.await("\\{com.zallador.platform.registry.Registry\\}=", 5);
                break;
            } catch (AssertionError e) {
                if (attempt == 24) {
                    throw e;
                }
            }
        }
        // Takes the first reference in refs; its printed Type must match registryType, e.g. ACDL
        // for lar.
        platform.command(name + " = ($.context) getService ($refs 0)", "Type\\s+" + registryType);
    }

    /** Configures the platform's git repository of that name over the remote. */
    private static void gitRepository(String name) throws Exception {
        // localStore is the platform's clone NAME-store, remoteStore the bare NAME.git made by
        // Remotes.remote, on branch master.
        platform.type("confadmin:create -f com.zallador.repository.git.pid [name=" + name + " localStore="
                + work.resolve(name + "-store").toUri() + " remoteStore=" + work.resolve(name + ".git").toUri()
                + " branch=master]");
    }


    /**
     * Builds a minimal descriptor: acdl("web", "IS:db") gives an asset_composite named web holding
     * an asset web with one dependsOn of IS:db; the target namespace is the same for every name.
     */
    private static String acdl(String name, String... dependsOn) {
        StringBuilder acdl = new StringBuilder("<asset_composite targetNamespace=\"http://namespaces.zallador.com/webMethods/IS\" name=\"")
                .append(name).append("\"><asset name=\"").append(name).append("\">");
        for (String dependency : dependsOn) {
            acdl.append("<dependsOn>").append(dependency).append("</dependsOn>");
        }
        return acdl.append("</asset></asset_composite>").toString();
    }

    /** The probe bundle of ChangeRecorder. */
    private static Path probe() throws Exception {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        // The main attributes need a manifest version, or the manifest is written without them;
        // Bundle-ManifestVersion 2 marks an OSGi R4 bundle.
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue("Bundle-ManifestVersion", "2");
        attributes.putValue("Bundle-SymbolicName", "it.change.recorder");
        attributes.putValue("Bundle-Activator", ChangeRecorder.class.getName());
        // The bundle imports the OSGi framework and the platform's registry and repository
        // packages.
        attributes.putValue("Import-Package", "org.osgi.framework,com.zallador.platform.registry,com.zallador.platform.repository");
        Path jar = work.resolve("recorder.jar");
        Files.createDirectories(work);
        // Resource path of the class file, e.g. com/zallador/platform/it/ChangeRecorder.class.
        String entry = ChangeRecorder.class.getName().replace('.', '/') + ".class";
        // The manifest given to JarOutputStream is written first as META-INF/MANIFEST.MF; only the
        // one ChangeRecorder class entry follows it.
        try (OutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest);
                InputStream in = ChangeRecorder.class.getClassLoader().getResourceAsStream(entry)) {
            ((JarOutputStream) out).putNextEntry(new JarEntry(entry));
            in.transferTo(out);
        }
        return jar;
    }
}
