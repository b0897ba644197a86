/*
 * Checks that a local fix mirror repository is intact by validating its checksums, run as a job.
 * call sets progress to 10, registers log access entries, moves to 30, then loads the mirror and
 * asks the fix service provider to check checksums, and ends at 100 with a success message.
 * loadRepository finds the repository under a derived internal name and accepts only the mirror
 * type. A failed check or lookup throws and leaves progress at 30.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixServiceProvider;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.slf4j.Logger;

public class FixMirrorValidationJob implements JobCallable<Void> {

    private static Logger logger = LoggerFactory.getSlf4jLogger(FixMirrorValidationJob.class);

    private static final int PROGRESS_INITIAL = 10;

    private static final int ACTUAL_VALIDATION_PROGRESS = 30;

    private static final int PROGRESS_DONE = 100;

    /**
     * Internal repository name derived from the user-facing name; for example, "main" becomes
     * "REPOSITORY-fix-main".
     */
    private static final String REPOSITORY_NAME_PATTERN = "REPOSITORY-fix-%s";

    private RepositoryServiceEx repositoryService;

    private String repositoryName;

    public FixMirrorValidationJob(String repositoryName, RepositoryServiceEx repositoryService) {
        this.repositoryService = repositoryService;
        this.repositoryName = repositoryName;
    }

    public String getDescription() {
        return "Validates fix mirror repository content.";
    }

    @Override
    public Void call(JobContextEx jobContext) throws PlatformManagerException, InterruptedException {

        updateProgress(jobContext,
                String.format("Start validating mirror repository %s for its integrity", repositoryName));
        jobContext.setProgress(PROGRESS_INITIAL);

        String correlationIdPattern = JobDataMappings.getKeywordCorrelationIdPattern();
        jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_PROVISIONING_LOG, correlationIdPattern);
        jobContext.putData(JobDataMappings.LOG_ACCESS_DEFAULT_LOG, correlationIdPattern);
        jobContext.setProgress(ACTUAL_VALIDATION_PROGRESS);

        updateProgress(jobContext, "Checking checksums  for build modules, jars and p2");

        try {
            FixRepoDescLocal mirrorDescriptor = loadRepository();
            IFixServiceProvider fixServiceProvider = repositoryService.getFixServiceProvider();
            IStatus status = fixServiceProvider.validateChecksums(mirrorDescriptor);
            // A status that is not OK fails the job with SPMREPE0131 and the status message;
            // provisioning and fix-service exceptions are wrapped instead.
            if (!status.isOK()) {
                throw new PlatformManagerException("SPMREPE0131", new String[]{status.getMessage()}, this);
            }
        } catch (ProvisionException | FixServiceException e) {
            throw new PlatformManagerException(e);
        }
        jobContext.setProgress(PROGRESS_DONE);
        updateProgress(jobContext, "Mirror repository integrity check finished and the repository is OK.");
        return null;
    }

    private FixRepoDescLocal loadRepository() throws PlatformManagerException {
        RepositorySupport repositorySupport = repositoryService.getRepositorySupport(String.format(REPOSITORY_NAME_PATTERN, repositoryName));
        // A missing repository and one of another type both give SPMREPE0130, reported with the
        // plain name, not the derived one.
        if (repositorySupport == null || repositorySupport.getRepositoryType() != RepositoryType.MIRROR) {
            throw new PlatformManagerException("SPMREPE0130", new String[]{repositoryName}, this);
        }

        RepositoryDTO repository = repositorySupport.getRepository();
        // The descriptor uses the stored repository's own name and location, not the name passed
        // to the job.
        return new FixRepoDescLocal(repository.getName(), new File(repository.getLocation()), false);
    }

    /**
     * Each progress message is logged at debug level and also shown as the job's progress
     * description.
     */
    private void updateProgress(JobContextEx jobContxt, String message) {
        logger.debug(message);
        jobContxt.setProgressDescription(message);
    }
}
