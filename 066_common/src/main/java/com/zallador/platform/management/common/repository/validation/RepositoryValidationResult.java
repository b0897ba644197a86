package com.zallador.platform.management.common.repository.validation;

/**
 * Repository validation results read only interface.
 */
public interface RepositoryValidationResult
{
	/**
	 * @return the repositoryValidationStatus
	 */
	public RepositoryValidationStatus getRepositoryValidationStatus();

	/**
	 * @return the repositoryVersion
	 */
	public String getRepositoryVersion();

	/**
	 * @return the repositoryPlatform in comma separated format
	 */
	public String getRepositoryPlatforms();

	/**
	 * @return the innovationConfirmMessage (null if no confirmation is required)
	 */
	public String getInnovationConfirmMessage();

	/**
	 * @return the statisticsConfirmMessage (null if no confirmation is required)
	 */
	public String getStatisticsConfirmMessage();

	/**
	 * @return true if the release is an innovation release
	 */
	public boolean isInnovationRelease();
}
