package com.zallador.fixinstall.spm.api;

import java.util.Collection;

/** Stand-in for com.zallador.fixinstall.spm.api.IFixDependencyResult: the fixes a selection needs. */
public interface IFixDependencyResult {

    /** The selected fixes with every fix they need. */
    Collection<IFixUnit> getComputedDependencies();

    /** Fixes asked for that the repository does not hold. */
    Collection<IFixUnit> getMissingFixUnit();

    /** Fixes needed that are neither installed nor available. */
    Collection<IFixUnit> getUnsatisfedDependencies();

    default boolean hasUnsatisfedDependencies() {
        return !getUnsatisfedDependencies().isEmpty();
    }
}
