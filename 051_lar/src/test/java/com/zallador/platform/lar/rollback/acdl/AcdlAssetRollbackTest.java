/*
 * Builds a git history through a user clone, then opens GitRepositoryImpl and ACDLRegistry on a
 * separate local store and checks AcdlAssetRollback against the files in that store. Each test
 * must call user before commit and open before using the registry, and tearDown then deactivates
 * the registry, closes the repository and closes the user clone, in that order. Commit messages in
 * the [S1][promotion] and [S1][transformation] forms label the steps the first test expects a
 * rollback to undo.
 */
package com.zallador.platform.lar.rollback.acdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.zallador.platform.lar.rollback.NoPreviousHistoryException;
import com.zallador.platform.registry.acdl.ACDLRegistry;
import com.zallador.platform.repository.git.internal.GitRepositoryImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rollback in an ACDL registry over a git repository whose remote is a local bare repository; a
 * second clone plays the user who pushes commits.
 */
class AcdlAssetRollbackTest {

  private static final String NS = "lar_root/lar_namespaces/IS/";

  @TempDir
  Path dir;
  private Git user;
  private GitRepositoryImpl repository;
  private ACDLRegistry registry;

  @AfterEach
  void tearDown() throws Exception {
    registry.deactivate();
    repository.close();
    user.close();
  }

  @Test
  void assetRollbackSkipsTheTransformationOfItsLastPromotionAndRemovesAssetsWithoutHistory() throws Exception {
    user();
    // History for the first test: a at version 1, then promotion S1 brings a at 2 and a new b,
    // then a transformation in S1 changes only a's composite.
    commit("add", NS + "a.acdl", acdl("a", "1"), NS + "a.zip", "1");
    commit("[S1][promotion] Promoting assets [a, b]", NS + "a.acdl", acdl("a", "2"), NS + "a.zip", "2", NS + "b.acdl", acdl("b", "1"),
        NS + "b.zip", "1");
    commit("[S1][transformation] Transforming assets", NS + "a.acdl", acdl("a", "2 tagged"));
    open();
    List<AcdlCompositeAsset> assets = Arrays.asList(registry.getAsset("a", "IS"), registry.getAsset("b", "IS"));

    AcdlAssetRollback rollback = new AcdlAssetRollback(registry);
    // b has no commit before its promotion, so with the last argument false the rollback throws
    // NoPreviousHistoryException.
    assertThrows(NoPreviousHistoryException.class, () -> rollback.rollback(assets, Collections.emptyList(), "S2", null, false));
    assertEquals("1", read("b.zip"), "a failed rollback changes nothing");

    // With the last argument true, a returns to its state before promotion S1, so the later
    // transformation is undone too, and b, which has no earlier state, loses both its files.
    rollback.rollback(assets, Collections.emptyList(), "S2", null, true);
    assertEquals("1", read("a.zip"));
    assertFalse(Files.exists(store().resolve(NS + "b.acdl")));
    assertFalse(Files.exists(store().resolve(NS + "b.zip")));
  }

  @Test
  void registryRollbackUndoesItsLastChangeAndKeepsLaterChangesOutsideIt() throws Exception {
    user();
    // a.zip goes from 1 to 2, and the NOTES commit lies outside the namespace folder.
    commit("add", NS + "a.acdl", acdl("a", "1"), NS + "a.zip", "1");
    commit("change", NS + "a.zip", "2");
    commit("notes", "NOTES", "kept");
    open();

    new AcdlAssetRollback(registry).removeLastChanges();
    // The last change to registry content, a.zip from 2 back to 1, is undone while the later NOTES
    // commit stays.
    assertEquals("1", read("a.zip"));
    assertEquals("kept", new String(Files.readAllBytes(store().resolve("NOTES"))));
    // the history is rewritten: the registry has no earlier change left to undo
    assertThrows(NoPreviousHistoryException.class, () -> new AcdlAssetRollback(registry).removeLastChanges());
  }

  private void user() throws Exception {
    File remote = dir.resolve("remote.git").toFile();
    Git.init().setBare(true).setDirectory(remote).call().close();
    // The user clone pushes every commit; the README commit gives the remote a first commit before
    // a test's own history.
    user = Git.cloneRepository().setURI(remote.toURI().toString()).setDirectory(dir.resolve("user").toFile()).call();
    commit("readme", "README", "registry");
  }

  private void open() throws Exception {
    repository = new GitRepositoryImpl();
    Map<String, Object> config = new HashMap<>();
    config.put("name", "lar");
    // The registry's local store is separate from the user clone, and tests read results from it
    // through store.
    config.put("localStore", dir.resolve("store").toUri().toString());
    config.put("remoteStore", dir.resolve("remote.git").toUri().toString());
    config.put("branch", "master");
    repository.open(config);
    registry = new ACDLRegistry();
    registry.activate(Collections.singletonMap("repository.instance", repository));
  }

  /** Commits and pushes the given path/content pairs. */
  private void commit(String message, String... files) throws Exception {
    for (int i = 0; i < files.length; i += 2) {
      // Paths are relative to the user clone's work tree, and missing folders are created first.
      Path file = user.getRepository().getWorkTree().toPath().resolve(files[i]);
      Files.createDirectories(file.getParent());
      Files.write(file, files[i + 1].getBytes("UTF-8"));
    }
    // Adding "." stages every written file; the push lets the registry see the commit when it is
    // opened.
    user.add().addFilepattern(".").call();
    user.commit().setMessage(message).call();
    user.push().call();
  }

  private Path store() {
    return dir.resolve("store");
  }

  private String read(String file) throws Exception {
    return new String(Files.readAllBytes(store().resolve(NS + file)), "UTF-8");
  }

  private static String acdl(String name, String version) {
    // The BuildVersion value carries the given version text, so a change to a.acdl alone can be
    // committed.
    return "<asset_composite targetNamespace=\"http://namespaces.zallador.com/webMethods/IS\" name=\"" + name + "\">"
        + "<buildInfo name=\"BuildVersion\" value=\"" + version + "\"/><asset name=\"" + name + "_pkg\"/></asset_composite>";
  }
}
