/*
 * Keeps assets of type T as one file each in a single directory that belongs to a repository.
 * Subclasses decide file names, which directory entries count as assets, and how each asset is
 * read and written. Each public method that reads or changes asset files takes the repository lock
 * through RepositoryLockableUtil and releases it in a finally block. Methods that change files
 * call syncBack before unlocking, so the sync runs while the lock is still held. Binary content is
 * kept in an optional BinaryRepository and is located through coordinates taken from the asset.
 */
package com.zallador.platform.registry.spi;

import com.zallador.platform.lar.repository.lock.RepositoryLockable;
import com.zallador.platform.lar.repository.lock.RepositoryLockableUtil;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Repository;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractNamespace<T> implements Namespace<T> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractNamespace.class);

    /**
     * Kept because generic types are erased at runtime, and listAssets needs the real class to
     * build a typed array.
     */
    private final Class<T> assetType;

    protected final Repository repository;

    protected final BinaryRepository binaryRepository;

    private final String name;

    private final Path path;

    /**
     * Constructs a new AbstractNamespace instance with specified parameters.
     *
     * @param assetType        the type of asset managed by this namespace
     * @param name             the name of this namespace
     * @param path             the path associated with this namespace
     * @param repository       the repository associated with this namespace
     * @param binaryRepository the binary repository associated with this namespace
     */
    public AbstractNamespace(final Class<T> assetType, final String name, final Path path, final Repository repository,
            final BinaryRepository binaryRepository) {
        this.assetType = assetType;
        this.repository = repository;
        this.binaryRepository = binaryRepository;
        this.name = name;
        this.path = path;
    }

    public String name() {
        return name;
    }

    /**
     * Reads every entry from getAssetDirectoryStream while the lock is held, in the order the
     * stream gives. An IOException from any single readAsset call stops the listing and
     * propagates, so no partial array is returned.
     */
    public T[] listAssets() throws IOException {
        RepositoryLockableUtil.lockRepository(repository);
        try {
            final List<T> assets = new ArrayList<>();
            try (DirectoryStream<Path> files = getAssetDirectoryStream(path)) {
                for (final Path assetFile : files) {
                    final T asset = readAsset(assetFile);
                    assets.add(asset);
                }
            }
            // Array.newInstance gives the array the runtime type T[] rather than Object[]. An
            // empty directory yields a zero-length array.
            final T[] result = (T[]) Array.newInstance(assetType, assets.size());
            return assets.toArray(result);
        } finally {
            RepositoryLockableUtil.unlockRepository(repository);
        }
    }

    /**
     * Any IOException from readAsset is logged at debug level and turned into null. Callers
     * therefore cannot tell a missing asset from one that could not be read.
     */
    public T getAsset(final String name) {
        RepositoryLockableUtil.lockRepository(repository);
        try {
            final Path assetPath = path.resolve(getAssetFileName(name));
            return readAsset(assetPath);
        } catch (final IOException e) {
            LOG.debug("Failed to read asset with name: " + name, e);
            return null;
        } finally {
            RepositoryLockableUtil.unlockRepository(repository);
        }
    }

    /**
     * Adds a new asset to the namespace.
     *
     * @param asset The asset to be added.
     * @throws IOException If an I/O error occurs while adding the asset.
     */
    @Override
    public void addAsset(final T asset) throws IOException {
        RepositoryLockableUtil.lockRepository(repository);
        try {
            // The file name comes from the asset itself, so adding an asset whose name already
            // exists leaves its handling to writeAsset.
            final Path assetPath = path.resolve(getAssetFileName(asset));
            writeAsset(assetPath, asset);
            syncBack();
        } finally {
            RepositoryLockableUtil.unlockRepository(repository);
        }
    }

    public void removeAsset(final String name) throws IOException {
        RepositoryLockableUtil.lockRepository(repository);
        try {
            removeAssetLocal(name);
            syncBack();
        } finally {
            RepositoryLockableUtil.unlockRepository(repository);
        }
    }

    /**
     * Does no locking or syncing of its own, so callers are expected to hold the repository lock.
     */
    void removeAssetLocal(final String name) throws IOException {
        final Path assetPath = resolvePath(name);

        // The binary hook runs before the asset file is deleted. The default removeBinaryAsset
        // does nothing.
        if (binaryRepository != null) {
            removeBinaryAsset(assetPath);
        }

        // deleteIfExists means removing an asset that is already absent is not an error.
        Files.deleteIfExists(assetPath);
    }

    protected void removeBinaryAsset(final Path assetPath) throws IOException {
    }

    /**
     * Does not lock directly; the lock is taken only inside getAsset. It throws
     * IllegalStateException when no binary repository is set and returns null when the asset
     * cannot be read. The caller owns the returned stream and must close it.
     */
    public InputStream getAssetBinary(final String name) throws IOException {
        if (binaryRepository == null) {
            throw new IllegalStateException("No binary storage repository configured for this registry");
        }
        final T asset = getAsset(name);
        if (asset == null) {
            return null;
        }

        final Map<String, String> coords = getAssetBinaryCoordinates(asset);
        final URI location = binaryRepository.createArtifactLocation(coords);
        return location.toURL().openStream();
    }

    /**
     * Copies each file that the subclass filter accepts in sourceFolder into this namespace under
     * the same file name, overwriting any existing file. Files are not parsed, and the returned
     * list holds the copied file names.
     */
    public List<String> copy(final Path sourceFolder) throws IOException {
        RepositoryLockableUtil.lockRepository(repository);
        try {
            final List<String> result = new ArrayList<>();
            try (DirectoryStream<Path> assetFiles = getAssetDirectoryStream(sourceFolder)) {
                LOG.debug("Copying assets into namespace {} from {}", name, sourceFolder);
                for (final Path assetFile : assetFiles) {
                    final Path assetPath = path.resolve(assetFile.getFileName());
                    Files.copy(assetFile, assetPath, StandardCopyOption.REPLACE_EXISTING);
                    result.add(assetFile.getFileName().toString());
                }
            }
            syncBack();
            return result;
        } finally {
            RepositoryLockableUtil.unlockRepository(repository);
        }
    }

    public void removeAllAssets(final boolean force) throws IOException {
        RepositoryLockableUtil.lockRepository(repository);
        try {
            // With force, the whole tree is deleted. Without force, Files.deleteIfExists throws
            // DirectoryNotEmptyException if the directory still has entries, so only an empty or
            // absent directory is removed.
            if (force) {
                deleteRecursively(path);
            } else {
                Files.deleteIfExists(path);
            }
            syncBack();
        } finally {
            RepositoryLockableUtil.unlockRepository(repository);
        }
    }

    private static void deleteRecursively(final Path directory) throws IOException {
        // Files are deleted as they are visited, and each directory is deleted in
        // postVisitDirectory after its children, so the deletes always succeed bottom-up.
        Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Lockable repositories get the boolean overload with true; others get the no-argument
     * syncBack.
     */
    private void syncBack() {
        if (repository instanceof RepositoryLockable) {
            final RepositoryLockable lockable = (RepositoryLockable) repository;
            lockable.syncBack(true);
        } else {
            repository.syncBack();
        }
    }

    /**
     * Only builds the path, for example namespace directory plus getAssetFileName("x"); it takes
     * no lock and does not check that the file exists.
     */
    public Path resolvePath(final String assetName) {
        return path.resolve(getAssetFileName(assetName));
    }

    protected abstract String getAssetFileName(final String name);

    protected abstract String getAssetFileName(final T asset);

    protected abstract DirectoryStream<Path> getAssetDirectoryStream(final Path folderPath) throws IOException;

    protected abstract T readAsset(final Path assetPath) throws IOException;

    protected abstract void writeAsset(final Path assetPath, final T asset) throws IOException;

    protected abstract Map<String, String> getAssetBinaryCoordinates(final T asset);

    // Get path to namespace
    public Path getPathToNameSpace() {
        return this.path;
    }

    /**
     * Requires a configured binary repository, because binaryRepository is dereferenced without a
     * null check.
     */
    public String getBinaryRepositoryType() {
        return this.binaryRepository.getType();
    }

    // Resolves the binary file inside the namespace from its artifact name and extension
    public Path getAssetBinaryPath(final Map<String, String> coords) {
        // For example, artifact "app" with extension "jar" resolves to app.jar inside the
        // namespace directory.
        final String binaryExtension = coords.get("extension");
        final String binaryFileName = coords.get("artifact");
        return path.resolve(binaryFileName + "." + binaryExtension);
    }

}
