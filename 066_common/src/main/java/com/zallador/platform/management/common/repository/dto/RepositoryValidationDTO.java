package com.zallador.platform.management.common.repository.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.validation.RepositoryValidation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pojo to deal with repository validation information (parameters)
 */
@XmlRootElement(name = "repositoryValidation")
@XmlType(name = "repositoryValidation")
@CsvTsvRootElement
public class RepositoryValidationDTO implements RepositoryValidation, Serializable
{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -6144932079190981604L;
	private String location;
	private String userName;
	private String password;
	private String content;
	/**
	 * Exposed as the "type" property through getType and setType, not under the field's own name.
	 */
	private RepositoryType repositoryType;

	/**
	 * @return the repository location url
	 */
	@Override
	@XmlElement
	@CsvTsvProperty(id = "1")
	public String getLocation()
	{
		// The CsvTsvProperty ids in this class run from 1 to 4 in getter order.
		return location;
	}

	/**
	 * @return the repository type
	 */
	@Override
	@XmlElement
	@CsvTsvProperty(id = "2")
	public RepositoryType getType()
	{
		return repositoryType;
	}

	/**
	 * @return the content definition of the repositories (an xml or regexp)
	 */
	@Override
	@XmlElement
	@CsvTsvProperty(id = "3")
	public String getContent()
	{
		return content;
	}

	/**
	 * @return the user name
	 */
	@Override
	@XmlElement
	@CsvTsvProperty(id = "4")
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Set the repository type
	 * 
	 * @param type
	 *            repository type to set
	 */
	public void setType(RepositoryType type)
	{
		this.repositoryType = type;
	}

	/**
	 * @return The password to connect for the validation
	 */
	@Override
	@XmlElement
	public String getPassword()
	{
		// This is the only getter here with no CsvTsvProperty id. It carries only XmlElement.
		return password;
	}

	/**
	 * set the repository location url
	 * 
	 * @param location
	 *            String new location of the repository
	 */
	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * Set the user name for the validation connection
	 * 
	 * @param userName
	 *            String new user name to use
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * @param password
	 *            String Set the password to connect for the validation
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * @param content
	 *            the definition of the repositories to validate.
	 */
	public void setContent(String content)
	{
		this.content = content;
	}

}
