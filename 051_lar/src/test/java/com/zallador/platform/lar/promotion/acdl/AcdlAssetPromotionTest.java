/*
 * Checks dependency evaluation between two ACDL registries, dev as the source and prod as the
 * target, each backed by a git repository cloned from its own local bare remote. The registry
 * helper writes composite files into a user clone and pushes them, then opens GitRepositoryImpl
 * and ACDLRegistry over the remote; tearDown closes what the helper opened.
 */
package com.zallador.platform.lar.promotion.acdl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.registry.acdl.ACDLRegistry;
import com.zallador.platform.repository.git.internal.GitRepositoryImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AcdlAssetPromotionTest {

  /**
   * Folder of the IS namespace inside each repository, where the composite files are written.
   */
  private static final String NS = "lar_root/lar_namespaces/IS/";

  @TempDir
  Path dir;
  /**
   * tearDown closes these in list order; registry puts deactivations at the front and repository
   * closes at the end.
   */
  private final List<AutoCloseable> opened = new ArrayList<>();

  @AfterEach
  void tearDown() throws Exception {
    for (AutoCloseable closeable : opened) {
      closeable.close();
    }
  }

  @Test
  void evaluationReportsTheMissingDependenciesOfDependenciesButNotTheAssetsOwnOnesOrExcludedOnes() throws Exception {
    // dev has web_pkg depending on IS:db_pkg, db_pkg on IS:log_pkg, and log_pkg on nothing; prod
    // holds only log_pkg.
    ACDLRegistry dev = registry("dev", "web", "IS:db_pkg", "db", "IS:log_pkg", "log", "");
    ACDLRegistry prod = registry("prod", "log", "");
    AcdlAssetPromotion promotion = new AcdlAssetPromotion(dev, prod);

    // Promoting web alone reports IS:db_pkg, which prod lacks; db_pkg's own dependency IS:log_pkg
    // already exists in prod and is not reported.
    assertEquals(Arrays.asList("IS:db_pkg"), promotion.evaluatePromotion(Arrays.asList(dev.getAsset("web", "IS"))));
    // Naming IS:db_pkg in the second list drops it from the report.
    assertEquals(Arrays.asList(), promotion.evaluatePromotion(Arrays.asList(dev.getAsset("web", "IS")), Arrays.asList("IS:db_pkg")));
    // Promoting db together with web covers IS:db_pkg, and log already exists in prod, so nothing
    // is missing.
    assertEquals(Arrays.asList(), promotion.evaluatePromotion(Arrays.asList(dev.getAsset("web", "IS"), dev.getAsset("db", "IS"))));
  }

  /** A registry over a fresh remote holding composites NAME, each with one asset NAME_pkg depending on the given asset (or none). */
  private ACDLRegistry registry(String name, String... composites) throws Exception {
    File remote = dir.resolve(name + ".git").toFile();
    Git.init().setBare(true).setDirectory(remote).call().close();
    try (Git user = Git.cloneRepository().setURI(remote.toURI().toString()).setDirectory(dir.resolve(name + "-user").toFile()).call()) {
      // Arguments come in pairs of composite name and dependency; an empty dependency writes no
      // dependsOn element.
      for (int i = 0; i < composites.length; i += 2) {
        Path file = Files.createDirectories(dir.resolve(name + "-user").resolve(NS)).resolve(composites[i] + ".acdl");
        Files.write(file, ("<asset_composite targetNamespace=\"http://namespaces.zallador.com/webMethods/IS\" name=\"" + composites[i]
            + "\"><asset name=\"" + composites[i] + "_pkg\">"
            + (composites[i + 1].isEmpty() ? "" : "<dependsOn>" + composites[i + 1] + "</dependsOn>") + "</asset></asset_composite>")
            .getBytes("UTF-8"));
      }
      user.add().addFilepattern(".").call();
      user.commit().setMessage("add").call();
      user.push().call();
    }
    GitRepositoryImpl repository = new GitRepositoryImpl();
    Map<String, Object> config = new HashMap<>();
    config.put("name", name);
    config.put("localStore", dir.resolve(name + "-store").toUri().toString());
    config.put("remoteStore", remote.toURI().toString());
    config.put("branch", "master");
    // The repository works on a separate local store cloned from the bare remote, not on the user
    // clone.
    repository.open(config);
    ACDLRegistry registry = new ACDLRegistry();
    registry.activate(Collections.singletonMap("repository.instance", repository));
    opened.add(repository::close);
    // Index 0 puts every deactivation before every close: with dev and then prod, tearDown runs
    // prod deactivate, dev deactivate, dev close, prod close.
    opened.add(0, registry::deactivate);
    return registry;
  }
}
