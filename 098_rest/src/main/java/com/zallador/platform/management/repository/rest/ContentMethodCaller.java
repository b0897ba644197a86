/*
 * Lists a repository's artifacts and narrows the list with a filter built from the request
 * parameters. A platform filter carrying the allTypes flag is created first. Product, language and
 * artifact type are then added only when they are non-null, so a missing query parameter leaves
 * that part of the filter at the factory's setting. The matching artifacts are returned as an
 * ArtifactListDTO.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.ArtifactType;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;

public class ContentMethodCaller extends MethodCaller
{
	private String repoId;
	private String platform;
	private String product;
	private boolean allTypes;
	private ArtifactType artifactType;
	private String language;

	public ContentMethodCaller(RepositoryServiceEx service, String repoId, String platform, String product, boolean allTypes, ArtifactType artifactType, String language)
	{
		super(service);
		this.repoId = repoId;
		this.platform = platform;
		this.product = product;
		this.allTypes = allTypes;
		this.artifactType = artifactType;
		this.language = language;
	}

	@Override
	protected Object call() throws PlatformManagerException, IOException
	{
		// platform is null when the request path had no platform segment. It is still passed
		// through the inherited asList helper.
		RepositoryFilter filter = RepositoryFilterFactory.createPlatformFilter(asList(platform), allTypes);

		if (product != null) {
			filter.setProductIds(asList(product));
		}

		if (language != null)  {
			filter.setLanguageCodes(asList(language));
		}
		
		if (artifactType != null) {
			filter.setType(artifactType);
		}
		
		return Converter.toArtifactsDto(rsvc.getContent(repoId, filter));
	}

}
