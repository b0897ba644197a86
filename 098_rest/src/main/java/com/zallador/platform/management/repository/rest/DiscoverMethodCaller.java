/*
 * Runs repository discovery for a host, name and port through the service and returns the
 * repositories found as a RepositoriesDTO. The register flag is true for POST requests and false
 * for GET requests. A port of -1 means the request gave none, and it is passed through unchanged.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.util.Collection;

public class DiscoverMethodCaller extends MethodCaller
{
	private String host;
	private String type;
	private int port;
	private String name;
	private boolean register;

	protected DiscoverMethodCaller(RepositoryServiceEx rsvc, String host, String type, int port, String name, boolean register)
	{
		super(rsvc);

		this.host = host;
		this.type = type;
		this.port = port;
		this.name = name;
		this.register = register;
	}

	@Override
	protected Object call() throws PlatformManagerException
	{
		Collection<Repository> repos = this.rsvc.discoverRepositories(this.host, this.name, this.port, this.type, this.register);

		return Converter.toRepositoriesDto(repos);
	}
 

}
