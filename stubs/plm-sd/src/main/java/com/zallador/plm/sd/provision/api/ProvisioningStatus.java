package com.zallador.plm.sd.provision.api;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for com.zallador.plm.sd.provision.api.ProvisioningStatus: the result of a selection or of
 * applying a session, with the products it depends on (the products a selection needs, or the installed
 * products that need the unselected ones). Its code holds MISSING_DEPENDENCY when a needed product is
 * neither installed nor in the session's repositories.
 */
public class ProvisioningStatus extends Status {

    public static final int MISSING_DEPENDENCY = 1;
    public static final int DEPENDENT_PRODUCTS = 2;

    private final List<ProductSelection> dependencies;

    public ProvisioningStatus(int severity, int code, String message, List<ProductSelection> dependencies) {
        super(severity, "com.zallador.plm.sd", code, message, null);
        this.dependencies = dependencies == null ? new ArrayList<>() : dependencies;
    }

    public static ProvisioningStatus ok(List<ProductSelection> dependencies) {
        return new ProvisioningStatus(IStatus.OK, 0, "OK", dependencies);
    }

    public boolean hasDependencyData() {
        return !dependencies.isEmpty();
    }

    public List<ProductSelection> getDependencies() {
        return dependencies;
    }

    /** Whether the status's code has one of the given bits (MISSING_DEPENDENCY, DEPENDENT_PRODUCTS). */
    @Override
    public boolean matches(int codeMask) {
        return (getCode() & codeMask) != 0;
    }
}
