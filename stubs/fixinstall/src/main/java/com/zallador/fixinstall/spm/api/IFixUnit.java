package com.zallador.fixinstall.spm.api;

import java.util.Collection;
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
}
