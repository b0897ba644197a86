package com.zallador.platform.management.common.repository.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.repository.validation.RepositoryValidationResult;
import com.zallador.platform.management.common.repository.validation.RepositoryValidationStatus;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pojo to deal with repository validation results
 */
@XmlRootElement(name = "repositoryValidationResult")
@XmlType(name = "repositoryValidationResult")
@CsvTsvRootElement
public class RepositoryValidationResultDTO implements RepositoryValidationResult, Serializable
{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3452771286246022503L;
	private RepositoryValidationStatus repositoryValidationStatus;
	private String repositoryVersion;
	/**
	 * Several platforms are held in one comma separated string, not in a list.
	 */
	private String repositoryPlatforms;
	/**
	 * Null means no confirmation is required. The same applies to statisticsConfirmMessage.
	 */
	private String innovationConfirmMessage;
	/**
	 * Exposed with CSV/TSV id 5, after innovationRelease (4), although it is declared before that
	 * field.
	 */
	private String statisticsConfirmMessage;
	/**
	 * A primitive, so it defaults to false when never set and can never be null, unlike the other
	 * fields.
	 */
	private boolean innovationRelease;

	/**
	 * @return the repositoryValidationStatus
	 */
	@Override
	@XmlElement
	@CsvTsvProperty(id = "0")
	public RepositoryValidationStatus getRepositoryValidationStatus()
	{
		// The CsvTsvProperty ids in this class start at 0, while RepositoryValidationDTO starts at
		// 1.
		return repositoryValidationStatus;
	}

	/**
	 * @param repositoryValidationStatus
	 *            the repositoryValidationStatus to set
	 */
	public void setRepositoryValidationStatus(RepositoryValidationStatus repositoryValidationStatus)
	{
		this.repositoryValidationStatus = repositoryValidationStatus;
	}

	/**
	 * @return the repositoryVersion
	 */
	@Override
	@XmlElement
	@CsvTsvProperty(id = "1")
	public String getRepositoryVersion()
	{
		return repositoryVersion;
	}

	/**
	 * @param repositoryVersion
	 *            the repositoryVersion to set
	 */
	public void setRepositoryVersion(String repositoryVersion)
	{
		this.repositoryVersion = repositoryVersion;
	}

	/**
	 * @return comma separated list of platforms in the repository
	 */
	@Override
	@XmlElement
	@CsvTsvProperty(id = "2")
	public String getRepositoryPlatforms()
	{
		return repositoryPlatforms;
	}

	/**
	 * @param repositoryPlatforms
	 *            the repositoryPlatforms to set
	 */
	public void setRepositoryPlatforms(String repositoryPlatforms)
	{
		this.repositoryPlatforms = repositoryPlatforms;
	}

	/**
	 * @return the innovationConfirmMessage
	 */
	@Override
	@XmlElement
	@CsvTsvProperty(id = "3")
	public String getInnovationConfirmMessage()
	{
		return innovationConfirmMessage;
	}

	/**
	 * @param innovationConfirmMessage
	 *            the innovationConfirmMessage to set
	 */
	public void setInnovationConfirmMessage(String innovationConfirmMessage)
	{
		this.innovationConfirmMessage = innovationConfirmMessage;
	}

	/**
	 * @return innovationRelease
	 */
	@Override
	@XmlElement
	@CsvTsvProperty(id = "4")
	public boolean isInnovationRelease()
	{
		return innovationRelease;
	}

	/**
	 * @param innovationRelease
	 *            the innovationRelease to set
	 */
	public void setInnovationRelease(boolean innovationRelease)
	{
		this.innovationRelease = innovationRelease;
	}

	/**
	 * @return the statisticsConfirmMessage
	 */
	@Override
	@XmlElement
	@CsvTsvProperty(id = "5")
	public String getStatisticsConfirmMessage()
	{
		return statisticsConfirmMessage;
	}

	/**
	 * @param statisticsConfirmMessage
	 *            the statisticsConfirmMessage to set
	 */
	public void setStatisticsConfirmMessage(String statisticsConfirmMessage)
	{
		this.statisticsConfirmMessage = statisticsConfirmMessage;
	}
}
