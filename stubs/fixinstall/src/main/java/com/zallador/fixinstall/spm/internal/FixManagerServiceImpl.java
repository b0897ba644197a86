package com.zallador.fixinstall.spm.internal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.service.component.annotations.Component;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixManagerService;
import com.zallador.fixinstall.spm.api.IFixProvisionSession;
import com.zallador.fixinstall.spm.api.IFixRepositoryManagerService;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.IProvisionResult;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;

/**
 * Stand-in for the update manager's fix manager and fix repository manager services: installs fixes of a
 * repository into this installation (com.zallador.install.root) and tells a repository's platforms.
 */
@Component(service = { IFixManagerService.class, IFixRepositoryManagerService.class })
public class FixManagerServiceImpl implements IFixManagerService, IFixRepositoryManagerService {

    @Override
    public OperationStatus<IProvisionResult> installFixes(FixRepoDesc repo, Set<String> fixIds, ProvisionOptions options,
            IProgressMonitor monitor) throws FixServiceException {
        IFixProvisionSession session = new FixServiceProviderImpl().createFixService().createInstallSession(repo, options);
        Collection<IFixUnit> fixes = session.retrieveFixesForSelection(monitor).getData();
        fixes.removeIf(f -> !fixIds.contains(f.getFixID()) && !fixIds.contains(f.getInternalName()));
        String unknown = fixIds.stream().filter(id -> fixes.stream().noneMatch(f -> id.equals(f.getFixID()) || id.equals(f.getInternalName())))
                .sorted().collect(Collectors.joining(", "));
        if (!unknown.isEmpty()) {
            return new OperationStatus<>(IStatus.ERROR, 0, "The repository holds no fix " + unknown + " for this installation", null);
        }
        return install(session, fixes, monitor);
    }

    @Override
    public OperationStatus<IProvisionResult> installFixesForProducts(FixRepoDesc repo, HashSet<String> productIds,
            ProvisionOptions options, IProgressMonitor monitor) throws FixServiceException {
        IFixProvisionSession session = new FixServiceProviderImpl().createFixService().createInstallSession(repo, options);
        return install(session, session.retrieveFixesForSelection(productIds, monitor).getData(), monitor);
    }

    @Override
    public String getRepositoryPlatforms(FixRepoDesc repo) throws FixServiceException {
        return FixOperations.platforms(repo);
    }

    private static OperationStatus<IProvisionResult> install(IFixProvisionSession session, Collection<IFixUnit> fixes,
            IProgressMonitor monitor) {
        OperationStatus<?> resolved = session.resolveSelectedFixes(fixes, monitor);
        if (!resolved.isOK()) {
            return new OperationStatus<>(resolved.getSeverity(), resolved.getCode(), resolved.getMessage(), null);
        }
        return session.executeProvision(monitor);
    }
}
