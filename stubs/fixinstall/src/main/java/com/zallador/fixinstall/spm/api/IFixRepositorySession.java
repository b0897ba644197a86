package com.zallador.fixinstall.spm.api;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;

/** Stand-in for com.zallador.fixinstall.spm.api.IFixRepositorySession: copies fixes between repositories. */
public interface IFixRepositorySession {

    OperationStatus<IProvisionResult> mirrorByFixIds(FixRepoDesc source, FixRepoDescLocal target, Set<String> fixIds,
            IProgressMonitor monitor);

    OperationStatus<IProvisionResult> mirrorByProductID(FixRepoDesc source, FixRepoDescLocal target, HashSet<String> productIds,
            IProgressMonitor monitor);
}
