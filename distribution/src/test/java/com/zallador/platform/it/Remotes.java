package com.zallador.platform.it;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;

/** Git remotes for the tests: a bare repository and a user's clone that pushes to it. */
final class Remotes {

    private Remotes() {
    }

    /** A bare repository NAME.git in work with a first commit, and the user's clone of it. */
    static Git remote(Path work, String name) throws Exception {
        Path bare = work.resolve(name + ".git");
        Git.init().setBare(true).setDirectory(bare.toFile()).call().close();
        Git user = Git.cloneRepository().setURI(bare.toUri().toString()).setDirectory(work.resolve(name + "-user").toFile()).call();
        push(user, "README", name);
        return user;
    }

    /** Pulls what others pushed, then commits the file with that content and pushes it. */
    static void push(Git git, String path, String content) throws Exception {
        if (git.getRepository().resolve("HEAD") != null) {
            git.pull().call();
        }
        Path file = git.getRepository().getWorkTree().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        git.add().addFilepattern(".").call();
        git.commit().setMessage("add " + path).call();
        git.push().call();
    }
}
