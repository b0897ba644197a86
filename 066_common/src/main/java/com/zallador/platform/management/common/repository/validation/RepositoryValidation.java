package com.zallador.platform.management.common.repository.validation;

import com.zallador.platform.management.common.repository.RepositoryType;

/**
 * Repository validation information interface.
 */
public interface RepositoryValidation
{
	/**
	 * @return the location of the repository
	 */
	public String getLocation();

	/**
	 * @return the user name
	 */
	public String getUserName();

	/**
	 * @return The password to connect for the validation
	 */
	public String getPassword();

	/**
	 * @return the content definition of the repositories
	 */
	public String getContent();

	/**
	 * @return the repository type
	 */
	public RepositoryType getType();

}
