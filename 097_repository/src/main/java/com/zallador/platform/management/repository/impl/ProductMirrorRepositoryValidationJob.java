/*
 * Runs as a job that checks a mirror repository's content for integrity. call looks up the
 * repository support under the prefixed name and rejects a support that is missing or not of type
 * MIRROR. It then loads a ProductRepository through loadRepository and passes it to the management
 * service's content validation, together with a progress monitor tied to the job context. A status
 * that is not OK becomes a PlatformManagerException; otherwise the job ends with a success message
 * and no result. Progress text goes both to the debug log and to the job context.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.repository.JobContextAwareProgressMonitor;
import com.zallador.platform.management.repository.LoggingProgressMonitor;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.ProductRepositoryDescriptor;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.status.IResultStatus;

import java.util.HashMap;

import org.slf4j.Logger;

/**
 * Verifies the current state of a local mirror repository for its integrity.
 *
 */
public class ProductMirrorRepositoryValidationJob implements JobCallable<Void>{
	
	private static Logger logger = LoggerFactory.getSlf4jLogger(ProductMirrorRepositoryValidationJob.class);
	

	/**
	 * One monitor per job instance; call binds it to the job context before passing it to the
	 * validation call.
	 */
	private final JobContextAwareProgressMonitor progressMonitor = new LoggingProgressMonitor();
	/**
	 * The job is given the bare repository name and prefixes it before lookup, e.g. "main" is
	 * looked up as "REPOSITORY-main".
	 */
	private static final String REPOSITORY_NAME_PATTERN = "REPOSITORY-%s";

	private RepositoryServiceEx repositoryService;
	private String repositoryName;
	

	/**
	 * @param repositoryService
	 */
	public ProductMirrorRepositoryValidationJob(String repositoryName, RepositoryServiceEx repositoryService) {
		this.repositoryService = repositoryService;
		this.repositoryName = repositoryName;
	}

	public String getDescription() {
		return "Validates product mirror repository content.";
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.jobmanager.JobCallable#call(com.zallador.platform.management.jobmanager.JobContextEx)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Void call(final JobContextEx jobContext) throws PlatformManagerException {
		// Reported before the monitor is bound, so this first message goes through updateProgress
		// only.
		updateProgress(jobContext, String.format("Start validating mirror repository %s for its integrity", this.repositoryName));
		progressMonitor.setJobContext(jobContext);

		// The same correlation id pattern is stored under both the provisioning log key and the
		// default log key of the job data.
		String correlationIdPattern = JobDataMappings.getKeywordCorrelationIdPattern();
		jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_PROVISIONING_LOG, correlationIdPattern);
		jobContext.putData(JobDataMappings.LOG_ACCESS_DEFAULT_LOG, correlationIdPattern);

		RepositorySupport repositorySupport = this.repositoryService.getRepositorySupport(String.format(REPOSITORY_NAME_PATTERN, this.repositoryName));
		// A missing support and a non-mirror type end in the same exception naming the repository,
		// so only MIRROR repositories reach validation.
		if (repositorySupport != null && repositorySupport.getRepositoryType() == RepositoryType.MIRROR) {
			
			updateProgress(jobContext, "Checking checksums  for build modules, jars and p2");
			
			ProductRepository productRepository = loadRepository(repositorySupport);
			// Validation reports progress through the shared monitor; the outcome is read only
			// from the returned status.
			IResultStatus status = this.repositoryService.getRepoMgmtSvc().validateRepositoryContent(productRepository, progressMonitor);
			// Any status that is not OK fails the job, with the status message passed as the
			// exception argument.
			if (!status.isOK()) {
				throw new PlatformManagerException("SPMREPE0131", new String[]{status.getMessage()}, this);
			}
		} else {
			throw new PlatformManagerException("SPMREPE0130", new String[]{this.repositoryName}, this);
		}

		updateProgress(jobContext, "Mirror repository integrity check finished and the repository is OK.");

		// A Void job: success is signalled by returning without an exception.
		return null;
	}
	
	/**
	 * Builds a descriptor from the repository's name and location with an empty property map and
	 * loads it through the management service; a RepositoryException is wrapped, so callers only
	 * see PlatformManagerException.
	 */
	private ProductRepository loadRepository(RepositorySupport repositorySupport) throws PlatformManagerException {
		try  {
			RepositoryDTO repository = repositorySupport.getRepository();
            ProductRepositoryDescriptor descriptor = this.repositoryService.getProductRepositoryService()
                    .createDescriptor(repository.getName(),
                                      repository.getLocation(),
                                      new HashMap<>());
            return this.repositoryService.getRepoMgmtSvc().loadRepository(descriptor);
        } catch (RepositoryException e) {
            throw new PlatformManagerException(e);
        }
	}

	/**
	 * Sends each message both to the debug log and to the job context as its progress description.
	 */
	private void updateProgress(JobContextEx jobContxt, String message) {
		logger.debug(message);
		jobContxt.setProgressDescription(message);
	}
}
