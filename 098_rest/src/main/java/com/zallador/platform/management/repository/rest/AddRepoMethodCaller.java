package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class takes care of adding the specified repository to the repositories registered in
 * this SUM instance.
 */
public class AddRepoMethodCaller extends MethodCaller
{
	private String path;
	private String type;
	
	
	public AddRepoMethodCaller(RepositoryServiceEx service, String path, String type)
	{
		super(service);
		this.type = type;
		this.path = path;
	}
	
	/**
	 * Returns an instance of RepositoriesDTO encapsulating the result of this method execution.
	 */
	@Override
	protected Object call() throws PlatformManagerException, IOException
	{
		List<Repository> repos = new ArrayList<Repository>(1);
		Repository repo = rsvc.addRepository(path, type);
		
		repos.add(repo);
		
		return Converter.toRepositoriesDto(repos);
	}
	
 
}
