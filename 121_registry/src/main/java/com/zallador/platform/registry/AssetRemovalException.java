package com.zallador.platform.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thrown if an asset cannot be removed from a <code>Namespace</code>, because
 * the asset (or one of the assets) has protected dependencies. Some of these
 * dependencies might be also missing.
 */
public class AssetRemovalException extends RegistryException {

    /**
     * The missing dependencies are meant to be provided in the following format:
     * <code>NAMESAPCE/ASSET</code>, where NAMESPACE is the name of the namespace,
     * containing the dependency, and ASSET is the name of the asset, that was
     * requested to be removed.
     */
    private final List<String> missingDependencies = new ArrayList<>();

    /**
     * The requiring assets are meant to be provided in the following format:
     * <code>NAMESAPCE/ASSET</code>, where NAMESPACE is the name of the namespace,
     * containing the requiring asset, and ASSET is the name of the asset, that
     * was requested to be removed.
     */
    private final List<String> requiringDependencies = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param message datils about the underlying exception
     * @param missingDependencies assets, that cannot be found during the dependencies'
     *                            resolution.
     */
    public AssetRemovalException(String message, List<String> missingDependencies) {
        // The list passed in is copied, so later changes the caller makes to it do not reach this
        // exception. A null list makes addAll throw NullPointerException, and the exception is
        // never built.
        super(message);
        this.missingDependencies.addAll(missingDependencies);
        // Only the missing dependencies are known here, so the requiring list stays empty.
        // getRequiringDependencies then returns an empty list, never null.
        this.requiringDependencies.addAll(Collections.emptyList());
    }

    /**
     * Constructor.
     *
     * @param message datils about the underlying exception
     * @param missingDependencies assets, that cannot be found during the dependency resolution
     * @param requiringDependencies assets, that refer to the asset(s), that were
     *                              requested to be removed. Note that this information
     *                              is not necessary present, because the referential check
     *                              may be disabled.
     */
    public AssetRemovalException(String message,
                                 List<String> missingDependencies,
                                 List<String> requiringDependencies) {
        // Both lists are copied in their given order, and duplicates are kept. A null for either
        // list makes addAll throw NullPointerException.
        super(message);
        this.missingDependencies.addAll(missingDependencies);
        this.requiringDependencies.addAll(requiringDependencies);
    }

    /**
     * constructor.
     *
     * @param message details about the problem
     * @param cause the underlying exception. It can be {@code null}
     */
    public AssetRemovalException(String message, Throwable cause) {
        super(message, cause);
        // Both lists stay empty when the failure comes from a cause rather than from dependency
        // resolution. Callers should check getCause() instead of expecting entries here.
        missingDependencies.addAll(Collections.emptyList());
        requiringDependencies.addAll(Collections.emptyList());
    }

    /**
     * A copy of all missing dependecies of the asset.
     *
     * @return a list of asset names
     */
    public List<String> getMissingDependencies() {
        // A new list is built on every call, so callers may modify the result without changing
        // what the exception holds.
        List<String> copy = new ArrayList<>();
        copy.addAll(missingDependencies);
        return copy;
    }

    /**
     * A copy of all assets that require the
     * asset, that was requested to be removed.
     *
     * @return a list of asset names
     */
    public List<String> getRequiringDependencies() {
        // A new list is built on every call, so changes to the returned list never reach the
        // stored requiring dependencies.
        List<String> copy = new ArrayList<>();
        copy.addAll(requiringDependencies);
        return copy;
    }
}
