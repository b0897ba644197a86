/*
 * Zips a directory tree into an archive and extracts zip archives from a stream, a file or a byte
 * array into a destination directory. Zipping walks every file and subdirectory under the root and
 * stores each under its path relative to that root, with directories as entries ending in '/'. All
 * three unzip variants send each entry through write, which rejects paths that resolve outside the
 * destination, creates missing parents, and then copies the bytes or creates the directory.
 * Building a tar.bz2 archive is handed to Bzip2Backend.
 */
package com.zallador.platform.management.util;

import com.zallador.platform.management.util.archive.Bzip2Backend;
import com.zallador.platform.management.util.archive.UncompressedInput;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Utility class to zip and unzip directories .
 *
 */
public final class ArchiveTools {

    public static final String ZIP_FILE_SUFFIX = ".zip";

    // use '/' (forward slash) as this is the using zip archives (not platform specific)
    private static final char ZIP_DIRECTORY_SUFFIX = '/';

    private ArchiveTools() {

    }

    public static void zipDirectory(File dir, File zipfile) throws IOException {
        // The listing includes the root directory itself, which is why the loop skips it;
        // otherwise it would become an entry with an empty name.
        Collection<File> listFiles = FileUtils.listFilesAndDirs(dir, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
        try (OutputStream fos = Files.newOutputStream(zipfile.toPath());
                ZipOutputStream out = new ZipOutputStream(fos)) {
            for (File file : listFiles) {
                if (file.equals(dir)) {
                    continue;
                }
                // Relativizing URIs gives forward-slash names on any platform. For example, root
                // /data and file /data/a/b.txt give "a/b.txt", and a subdirectory /data/a usually
                // gives "a/" because a directory's URI ends with '/'.
                String name = dir.toURI().relativize(file.toURI()).getPath();
                zip(name, file, out);
            }
        }
    }

    private static void zip(String name, File file, ZipOutputStream out) throws IOException {
        try {
            if (file.isDirectory()) {
                zipFolder(name, out);
            } else {
                zipFile(name, file, out);
            }
        }
        finally {
            // Closes the entry after each item, whether it is a folder or a file, before the next
            // putNextEntry.
            out.closeEntry();
        }
    }

    /**
     * Closes the current ZIP entry and stores a new one referencing a folder
     */
    private static void zipFolder(String name, ZipOutputStream out) throws IOException {
        StringBuilder nameBuilder = new StringBuilder(name.length() + 1);
        nameBuilder.append(name);
        // Appends '/' only when it is missing, so "a" becomes "a/" and "a/" stays as it is; the
        // zip format marks directory entries by this suffix.
        if (name.charAt(name.length() - 1) != ZIP_DIRECTORY_SUFFIX) {
            nameBuilder.append(ZIP_DIRECTORY_SUFFIX);
        }
        storeZipEntry(out, nameBuilder.toString());
    }

    /**
     * Closes the current ZIP entry and stores a new one referencing a file
     */
    private static void zipFile(String name, File file, ZipOutputStream out) throws IOException {
        storeZipEntry(out, name);
        // Copies the file's bytes into the entry just opened by storeZipEntry.
        try (FileInputStream in = new FileInputStream(file)) {
            IOUtils.copy(in, out);
        }
    }

    private static void storeZipEntry(ZipOutputStream out, String name) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        out.putNextEntry(entry);
    }

    /**
     * The caller's stream is closed in the finally block even if an entry fails, so the caller
     * must not reuse it afterwards.
     */
    public static void unzip(
            ZipInputStream zipInputStream,
            File destination)
            throws IOException {
        try {
            for (ZipEntry entry = zipInputStream.getNextEntry(); null != entry; entry = zipInputStream.getNextEntry()) {
                write(entry, destination, zipInputStream);
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Reads the entries from the archive's central directory and closes each entry's stream after
     * it is written.
     */
    public static void unzip(
            File zipFile,
            File destination)
            throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = zipFileEntries.nextElement();
                try (InputStream inputStream = zip.getInputStream(entry)) {
                    write(entry, destination, inputStream);
                }
            }
        }
    }

    /**
     * Wraps the bytes in a ZipInputStream and closes each entry in a finally block, so a failed
     * entry is still closed.
     */
    public static void unzip(
            byte[] zippedData,
            File destination)
            throws IOException {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(zippedData);
                ZipInputStream zis = new ZipInputStream(bais)) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zis.getNextEntry()) != null) {
                try {
                    write(zipEntry, destination, zis);
                } finally {
                    zis.closeEntry();
                }
            }
        }
    }

    private static void write(
            ZipEntry zipEntry,
            File destination,
            InputStream zipInputStream)
            throws IOException {
        String currentEntry = zipEntry.getName();
        // The entry name is resolved against the destination before anything is written, so it can
        // be checked first.
        File destFile = new File(destination, currentEntry);

        // reject entries that would resolve outside of the destination directory
        String destinationPath = destination.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();
        // Compares canonical paths. With destination /out, entry "../etc/x" resolves to /etc/x and
        // is rejected. Adding the separator keeps /outside from matching /out as a prefix. An
        // entry that resolves to the destination itself is allowed.
        if (!destFilePath.equals(destinationPath) && !destFilePath.startsWith(destinationPath + File.separator)) {
            throw new IOException(String.format("Entry \"%s\" is outside of the target directory.", currentEntry));
        }

        File destinationParent = destFile.getParentFile();

        // create the parent directory structure if needed
        if (!destinationParent.exists()) {
            // If mkdirs returns false the entry is not written, and an IOException names the
            // parent directory.
            boolean mkdirs = destinationParent.mkdirs();

            if (!mkdirs) {
                throw new IOException(String.format("Cannot create directory structure of \"%s\".", destinationParent));
            }
        }

        // File entries are written with Files.newOutputStream, which by default truncates and
        // replaces an existing file. Directory entries are created only when they do not yet
        // exist.
        if (!zipEntry.isDirectory()) {
            // write the file to the disk
            try (OutputStream fos = Files.newOutputStream(destFile.toPath())) {
                IOUtils.copy(zipInputStream, fos);
            }
        } else {
            if (!destFile.exists()) {
                FileSystemTools.createDir(destFile);
            }
        }
    }

    public static void tarbz2(Path destinationFile, Map<String, UncompressedInput> sources) throws IOException {
        // A new backend is created for each call, so no state is shared between archives.
        new Bzip2Backend().tarbz2(destinationFile, sources);
    }

}
