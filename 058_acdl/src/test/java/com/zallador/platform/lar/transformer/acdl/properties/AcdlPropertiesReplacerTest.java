/*
 * Tests AcdlPropertiesReplacer and AcdlTagTransformer against a Git-backed ACDL registry. setUp
 * creates a bare remote and pushes three composite descriptors (shop, web and batch) from a user
 * clone. It then opens a GitRepositoryImpl with a local store and that remote, and activates an
 * ACDLRegistry over the repository. Each composite has the property url = "a" and one inner asset
 * "<name>_pkg" with port = "1". The tests reload each descriptor from the store on disk to see
 * what the transformers wrote.
 */
package com.zallador.platform.lar.transformer.acdl.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webmethods.deployer.common.acdl.AcdlAssetProperty;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;
import com.zallador.platform.lar.transformer.TransformerStatus;
import com.zallador.platform.lar.transformer.acdl.tag.AcdlTagTransformer;
import com.zallador.platform.registry.acdl.ACDLRegistry;
import com.zallador.platform.repository.git.internal.GitRepositoryImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AcdlPropertiesReplacerTest {

  /**
   * Relative path of the IS descriptors, used both in the user clone and in the repository's local
   * store.
   */
  private static final String NS = "lar_root/lar_namespaces/IS/";

  @TempDir
  Path dir;
  private GitRepositoryImpl repository;
  private ACDLRegistry registry;

  @BeforeEach
  void setUp() throws Exception {
    File remote = dir.resolve("remote.git").toFile();
    // Bare repository that stands in as the remote, from which the repository later reads.
    Git.init().setBare(true).setDirectory(remote).call().close();
    try (Git user = Git.cloneRepository().setURI(remote.toURI().toString()).setDirectory(dir.resolve("user").toFile()).call()) {
      for (String name : Arrays.asList("shop", "web", "batch")) {
        Path file = Files.createDirectories(dir.resolve("user").resolve(NS)).resolve(name + ".acdl");
        Files.write(file, ("<asset_composite targetNamespace=\"http://namespaces.zallador.com/webMethods/IS\" name=\"" + name + "\">"
            + "<property name=\"url\"><value>a</value></property><asset name=\"" + name + "_pkg\">"
            + "<property name=\"port\"><value>1</value></property></asset></asset_composite>").getBytes("UTF-8"));
      }
      // The descriptors are committed and pushed, so the remote holds them before the repository
      // is opened.
      user.add().addFilepattern(".").call();
      user.commit().setMessage("add").call();
      user.push().call();
    }
    repository = new GitRepositoryImpl();
    Map<String, Object> config = new HashMap<>();
    config.put("name", "lar");
    config.put("localStore", dir.resolve("store").toUri().toString());
    config.put("remoteStore", remote.toURI().toString());
    config.put("branch", "master");
    // Opens the repository with its name, local store URI, remote URI and branch; asset() later
    // reads the descriptors from that local store.
    repository.open(config);
    registry = new ACDLRegistry();
    // The registry finds its repository under the "repository.instance" key.
    registry.activate(Collections.singletonMap("repository.instance", repository));
  }

  @AfterEach
  void tearDown() throws Exception {
    // The registry is deactivated before the repository it uses is closed.
    registry.deactivate();
    repository.close();
  }

  @Test
  void keysNameAPropertyEverywhereOrOfMatchingCompositesOrOfOneAsset() throws Exception {
    Properties replacements = new Properties();
    // Key forms: "url/sh*" names url in composites matching sh*, which is only shop.
    // "port/web/web_pkg" names port in asset web_pkg of web, and "missing" matches nothing.
    replacements.setProperty("url/sh*", "b");
    replacements.setProperty("port/web/web_pkg", "2");
    replacements.setProperty("missing", "x");
    List<AcdlCompositeAsset> assets = Arrays.asList(asset("shop"), asset("web"), asset("batch"));

    // The map key "IS" selects the replacements for the IS namespace.
    TransformerStatus status = new AcdlPropertiesReplacer(Collections.singletonMap("IS", replacements)).transform(registry, assets);

    assertEquals("b", value(asset("shop").getProperties()));
    assertEquals("1", value(asset("shop").getAssets().get(0).getProperties()));
    assertEquals("a", value(asset("web").getProperties()));
    assertEquals("2", value(asset("web").getAssets().get(0).getProperties()));
    assertEquals("a", value(asset("batch").getProperties()));
    assertTrue(status.getStatus(), "some assets were rewritten");
    // Exactly shop and web were rewritten, so two transformed names are expected and batch is
    // untouched.
    assertEquals(2, status.getTransformedAssetsNames().size(), status.getTransformedAssetsNames().toString());
  }

  @Test
  void anAssetKeyLeavesTheCompositesOwnPropertyOfThatName() throws Exception {
    Properties replacements = new Properties();
    // The key names url of web_pkg only, which that asset lacks. web's own url must therefore stay
    // "a".
    replacements.setProperty("url/web/web_pkg", "b");

    new AcdlPropertiesReplacer(Collections.singletonMap("IS", replacements)).transform(registry, Arrays.asList(asset("web")));

    assertEquals("a", value(asset("web").getProperties()));
  }

  @Test
  void aGenericKeyReplacesThePropertyOfEveryAssetFromTheRegistrysConfiguration() throws Exception {
    // The no-argument replacer is expected to read its replacements from this file in the store's
    // config folder for IS.
    Path config = Files.createDirectories(dir.resolve("store/lar_root/config/IS"));
    // A key without a path applies to every asset of the given composites, including the inner
    // _pkg assets.
    Files.write(config.resolve("acdlPropertiesReplacer.properties"), "port=3\n".getBytes());

    new AcdlPropertiesReplacer().transform(registry, Arrays.asList(asset("shop"), asset("web")));

    assertEquals("3", value(asset("shop").getAssets().get(0).getProperties()));
    assertEquals("3", value(asset("web").getAssets().get(0).getProperties()));
    assertEquals("1", value(asset("batch").getAssets().get(0).getProperties()), "only the given assets are transformed");
  }

  @Test
  void aReusedTagTransformerStampsEachPromotionWithItsOwnTime() throws Exception {
    AcdlTagTransformer tagger = new AcdlTagTransformer();
    tagger.transform(registry, Arrays.asList(asset("shop")));
    String first = promotionTime();
    // Waits until the current Date.toString() differs from the first stamp, so the second run's
    // clock reading has to yield a new value.
    while (new Date().toString().equals(first)) {
      Thread.sleep(50);
    }

    tagger.transform(registry, Arrays.asList(asset("shop")));

    assertNotEquals(first, promotionTime());
  }

  /**
   * Values of shop's lastPromotionTime property joined with commas, or null when the property is
   * absent.
   */
  private String promotionTime() throws Exception {
    return asset("shop").getProperties().stream().filter(p -> p.getName().equals("lastPromotionTime"))
        .map(p -> String.join(",", p.getValues())).findFirst().orElse(null);
  }

  /** The composite as its descriptor file holds it now. */
  private AcdlCompositeAsset asset(String name) throws Exception {
    // Loads the descriptor from the store each time with a new AcdlManager, so assertions see what
    // was written to disk.
    return new AcdlManager().loadFromFile(dir.resolve("store/" + NS + name + ".acdl").toString());
  }

  /**
   * Reads only the first property, which is url for these composites and port for their inner
   * assets; the list must not be empty.
   */
  private static String value(List<AcdlAssetProperty> properties) {
    return String.join(",", properties.get(0).getValues());
  }
}
