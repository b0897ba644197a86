/*
 * Holds a repository name, a text naming platforms with sessions, and a server name, written as a
 * "repository" XML root and as CSV/TSV output from its three annotated getters. Unlike the other
 * DTOs here it does not implement Serializable.
 */
package com.zallador.platform.management.common.repository.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "repository")
@CsvTsvRootElement
public class ProductRepositorySessionDto {

	private String repoName;
	private String sessionsForPlatforms;
	private String server;

	/**
	 * JAXB needs this no-argument constructor to instantiate the class when unmarshalling.
	 */
	public ProductRepositorySessionDto() {
		// bean
	}
	
	public ProductRepositorySessionDto(String repoName, String sessionsForPlatforms, String server) {
		super();
		this.repoName = repoName;
		this.sessionsForPlatforms = sessionsForPlatforms;
		this.server = server;
	}

	@CsvTsvProperty
	public String getRepoName() {
		return repoName;
	}

	public void setRepoName(String repoName) {
		this.repoName = repoName;
	}

	@CsvTsvProperty
	public String getSessionsForPlatforms() {
		return sessionsForPlatforms;
	}

	public void setSessionsForPlatforms(String platforms) {
		this.sessionsForPlatforms = platforms;
	}

	@CsvTsvProperty
	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}


}
