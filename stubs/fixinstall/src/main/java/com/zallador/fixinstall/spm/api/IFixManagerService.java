package com.zallador.fixinstall.spm.api;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;

/** Stand-in for com.zallador.fixinstall.spm.api.IFixManagerService: installs fixes of a repository. */
public interface IFixManagerService {

    OperationStatus<IProvisionResult> installFixes(FixRepoDesc repo, Set<String> fixIds, ProvisionOptions options,
            IProgressMonitor monitor) throws FixServiceException;

    OperationStatus<IProvisionResult> installFixesForProducts(FixRepoDesc repo, HashSet<String> productIds, ProvisionOptions options,
            IProgressMonitor monitor) throws FixServiceException;
}
