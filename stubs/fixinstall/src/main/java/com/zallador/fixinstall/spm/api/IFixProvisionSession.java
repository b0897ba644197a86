package com.zallador.fixinstall.spm.api;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/** Stand-in for com.zallador.fixinstall.spm.api.IFixProvisionSession: lists, resolves and installs or uninstalls fixes. */
public interface IFixProvisionSession {

    /** The fixes the session offers (a repository's, or the installed ones for uninstalling). */
    OperationStatus<Collection<IFixUnit>> retrieveFixesForSelection(IProgressMonitor monitor);

    /** The fixes the session offers for the given products. */
    OperationStatus<Collection<IFixUnit>> retrieveFixesForSelection(Set<String> products, IProgressMonitor monitor);

    /** Selects the fixes and computes what they need. */
    OperationStatus<IFixDependencyResult> resolveSelectedFixes(Collection<IFixUnit> fixes, IProgressMonitor monitor);

    /** Installs (or uninstalls) the resolved fixes. */
    OperationStatus<IProvisionResult> executeProvision(IProgressMonitor monitor);

    /** The readme of each fix, by its internal name. */
    Map<String, String> getReadmes(Collection<IFixUnit> fixes);
}
