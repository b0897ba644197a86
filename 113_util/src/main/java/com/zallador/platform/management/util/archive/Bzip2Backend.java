/*
 * Packs a map of entry names to content suppliers into a bzip2 tar file. Each entry is first
 * copied into a fresh temporary directory under its own name, which may include subfolders. An
 * external tar process then archives those names relative to that directory, so the map keys
 * become the paths inside the archive. The staging directory is deleted afterwards, whether
 * packing succeeded or failed.
 */
package com.zallador.platform.management.util.archive;

import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.SimpleProcessExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Writes a bzip2-compressed tar archive with one entry per source (entry name to its content): the
 * entries are laid out in a temporary folder and packed by the operating system's tar command
 * (-j), as the other tools of this bundle use the system's commands.
 */
public class Bzip2Backend {

    public void tarbz2(Path destinationFile, Map<String, UncompressedInput> sources) throws IOException {
        File staging = FileSystemTools.createTempDirectory("tarbz2", null);
        try {
            // The real path of the staging root is the base that every entry is resolved against,
            // so the containment check below compares like with like.
            Path root = staging.toPath().toRealPath();
            for (Map.Entry<String, UncompressedInput> source : sources.entrySet()) {
                Path target = root.resolve(source.getKey()).normalize();
                // Normalizing first makes a key such as "../x" resolve outside root, and that key
                // is refused. A key naming the root itself, such as ".", is refused too. Only
                // paths strictly inside the staging folder get written.
                if (!target.startsWith(root) || target.equals(root)) {
                    throw new IOException(String.format("Entry \"%s\" is outside of the archive.", source.getKey()));
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = source.getValue().open()) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            String[] names = sources.keySet().toArray(new String[0]);
            // Five fixed arguments precede the entry names. With two entries a and b the array has
            // 7 slots: tar -cjf dest -C root a b.
            String[] commandLine = new String[names.length + 5];
            commandLine[0] = "tar";
            commandLine[1] = "-cjf";
            commandLine[2] = destinationFile.toAbsolutePath().toString();
            commandLine[3] = "-C";
            commandLine[4] = root.toString();
            System.arraycopy(names, 0, commandLine, 5, names.length);
            ProcessExecutionResult result = new SimpleProcessExecutor(commandLine).execute();
            if (result.getExitCode() != 0) {
                throw new IOException(String.format("tar returned exit code %d: %s", result.getExitCode(), result.getStandardError()));
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again before wrapping, so callers further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            FileUtils.deleteQuietly(staging);
        }
    }
}
