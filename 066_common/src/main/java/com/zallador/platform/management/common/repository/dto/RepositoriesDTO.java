/*
 * Wraps RepositoryDTO objects as a "provisioning" XML root with repositories/repository elements,
 * and as a CSV/TSV list.
 */
package com.zallador.platform.management.common.repository.dto;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="provisioning")
@CsvTsvRootElement
public class RepositoriesDTO implements Serializable {

	private static final long 		serialVersionUID	= -6025147550907695113L;
	private Collection<RepositoryDTO> repos;
	

	@XmlElementWrapper(name = "repositories")
    @XmlElement(name = "repository")
    @CsvTsvElementWrapper
	public Collection<RepositoryDTO> getRepositories() {
		// Creates an empty ArrayList on first access, so getRepositories never returns null and
		// addRepository works without a prior setRepositories call; setting null just restarts
		// this on the next read.
		if (repos == null)
			repos = new ArrayList<>();
		return repos;
	}

	public void setRepositories(Collection<RepositoryDTO> repos) {
		this.repos = repos;
	}
	
	public void addRepository(RepositoryDTO repo) {
		getRepositories().add(repo);
	}
}
