/*
 * Static helpers for repository components: reading and writing a RepositoryState as a
 * Java-serialized file, mapping a component type to its repository interface, and deleting a
 * directory tree with retries. State reads log failures and return null instead of throwing, and
 * state writes only log. The class cannot be instantiated; the private constructor throws
 * AssertionError even when reached by reflection.
 */
package com.zallador.platform.repository.util;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Messages;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.RepositoryState;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.slf4j.Logger;

public class RepositoryUtils {

    private static final int RETRIES_COUNT = 3;
    private static final long RETRIES_DELAY_IN_MILISECONDS = 1000;

    private RepositoryUtils() {
        throw new AssertionError();
    }

    private static final Logger LOG = LoggerFactory.getLogger(RepositoryUtils.class);


    /**
     * Returns null when the repository or the file is null, when a serialized class cannot be
     * resolved, or when reading fails; the cause is only logged, so callers must check for null.
     */
    public static RepositoryState getRepositoryState(final Repository repository, final File repositoryStateFile) {

        if (repository == null) {
            LOG.error(Resources.getMessage(Messages.class.getClassLoader(), Messages.ERROR_REPOSITORY_NULL));
            return null;
        }
        if (repositoryStateFile == null) {
            LOG.error(Resources.getMessage(Messages.class.getClassLoader(), Messages.ERROR_REPOSITORY_FILE_MISSING));
            return null;
        }

        try (FileInputStream fis = new FileInputStream(repositoryStateFile);
             BridgedObjectInputStream ois = new BridgedObjectInputStream(fis)) {
            // The repository's class loader is set before readObject, so state classes packaged
            // with the repository implementation resolve.
            ois.setPublicLoader(repository.getClass().getClassLoader());
            return (RepositoryState) ois.readObject();
        } catch (ClassNotFoundException e) {
            LOG.error(Resources.getMessage(Messages.class.getClassLoader(), Messages.ERROR_REPOSITORY_CLASS_MISSING), e);
            return null;
        } catch (IOException e) {
            LOG.error(Resources.getMessage(Messages.class.getClassLoader(), Messages.ERROR_READING_REPOSITORY_STATE_FILE, repositoryStateFile.getAbsolutePath()), e);
            return null;
        }
    }

    /**
     * The file is overwritten from the start. An IOException is logged and swallowed, so a caller
     * cannot tell that the state was not saved.
     */
    public static void persistRepositoryState(final File repositoryStateFile, final RepositoryState repositoryState) {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(repositoryStateFile))) {
            oos.writeObject(repositoryState);
        } catch (final IOException e) {
            LOG.error(Resources.getMessage(Messages.class.getClassLoader(), Messages.ERROR_WRITING_REPOSITORY_STATE_FILE), e);
        }
    }

    /**
     * Only REPOSITORY and BINARY_REPOSITORY map to an interface; any other type throws
     * IllegalArgumentException naming the two accepted values.
     */
    public static Class<?> getRepositoryClass(final ServiceLifecycleManager.ComponentType componentType) {
        switch (componentType) {
            case REPOSITORY:
                return Repository.class;
            case BINARY_REPOSITORY:
                return BinaryRepository.class;
            default:
                throw new IllegalArgumentException(
                        String.format("The component type must be one of the following: %s",
                                Arrays.asList(ServiceLifecycleManager.ComponentType.REPOSITORY, ServiceLifecycleManager.ComponentType.BINARY_REPOSITORY)
                        )
                );
        }
    }

    /**
     * Deletes a directory recursively.
     *
     * @param location The path to be deleted.
     */
    public static void deletePath(final Path location) throws RepositoryException {
        boolean isPathDeleted = false;

        // Up to three attempts. Each attempt deletes in reverse path order, so "a/b" goes before
        // "a" and directories are already empty when they are deleted.
        for (int retries = RETRIES_COUNT; retries > 0; retries--) {
            try (final Stream<Path> files = Files.walk(location)) {
                // The result of File::delete is ignored; success is judged only by the existence
                // check below.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (IOException ignored) {
                // A missing location makes Files.walk throw, but the existence check then reports
                // it deleted, so the method returns normally.
                LOG.debug("Attempt to delete path: {} failed. Remaining retires: {}", location, retries);
            }

            isPathDeleted = !Files.exists(location);
            if (isPathDeleted) {
                break;
            }

            // The one-second pause also follows the last failed attempt, so a path that never
            // disappears costs about three seconds before the exception.
            try {
                Thread.sleep(RETRIES_DELAY_IN_MILISECONDS);
            } catch (final InterruptedException ignored) {
                // Restoring the interrupt flag makes any later sleep throw at once, so the
                // remaining attempts run without delay.
                Thread.currentThread().interrupt();
            }
        }

        if (!isPathDeleted) {
            throw new RepositoryException("Failed to delete path: " + location);
        }
    }
}
