package com.zallador.fixinstall.spm.api;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/** Stand-in for com.zallador.fixinstall.spm.api.IFixUnit: one fix. */
public interface IFixUnit {

    String getFixID();

    String getName();

    String getGroupName();

    /** ID_VERSION */
    String getInternalName();

    String getVersion();

    Date getInstallDate();

    Collection<ITargetProduct> getTargetProducts();

    // members of the fix repository and provisioning stand-in

    default long getDownloadSize() {
        return 0L;
    }

    /** INSTALLED for an installed fix. */
    default FixUnitState getState() {
        return FixUnitState.INSTALLED;
    }

    /** The platform codes the fix is for; empty for all. */
    default Collection<String> getTargetPlatforms() {
        return Collections.emptySet();
    }

    default boolean isHasPreInstallSteps() {
        return false;
    }

    default boolean isHasPostInstallSteps() {
        return false;
    }

    default boolean isNotUninstallable() {
        return false;
    }

    default boolean isShutdownRequired() {
        return false;
    }
}
