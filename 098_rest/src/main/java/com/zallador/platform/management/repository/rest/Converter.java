/*
 * Static helpers that turn repository, artifact, language and job domain objects into the DTO
 * containers that the REST handlers return. Each collection method copies its input into a HashSet
 * sized to the input, so elements that are equal collapse into one and order is not kept. A null
 * collection fails on size().
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.common.jobs.dto.SimpleJobs;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.dto.ArtifactDTO;
import com.zallador.platform.management.common.repository.dto.ArtifactDTOFactory;
import com.zallador.platform.management.common.repository.dto.ArtifactListDTO;
import com.zallador.platform.management.common.repository.dto.LanguageDTO;
import com.zallador.platform.management.common.repository.dto.LanguageDTOFactory;
import com.zallador.platform.management.common.repository.dto.LanguageListDTO;
import com.zallador.platform.management.common.repository.dto.RepositoriesDTO;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * TODO: remove this from here and move it where the DTO's reside.
 */
final class Converter
{
	private Converter() {}

    static RepositoriesDTO toRepositoriesDto(Collection<Repository> repositories) {
        Set<RepositoryDTO> repositoryDtos = new HashSet<RepositoryDTO>(repositories.size());
        for (Repository repo : repositories) {
            // Each Repository is cast rather than converted, so every element must already be a
            // RepositoryDTO. Any other implementation throws ClassCastException.
            repositoryDtos.add((RepositoryDTO) repo);
        }

        RepositoriesDTO dtos = new RepositoriesDTO();
        dtos.setRepositories(repositoryDtos);
        return dtos;
    }

    static ArtifactListDTO toArtifactsDto(Collection<Artifact> artifacts) {
        Set<ArtifactDTO> artifactDtos = new HashSet<ArtifactDTO>(artifacts.size());

        for(Artifact artifact : artifacts){
            // Unlike repositories, artifacts are converted one by one through ArtifactDTOFactory.
            // An empty input gives an empty list DTO.
            artifactDtos.add(ArtifactDTOFactory.create(artifact));
        }

        ArtifactListDTO artList = new ArtifactListDTO();
        artList.setArtifactDTOs(artifactDtos);
        return artList;
    }

	static LanguageListDTO toLanguagesDTO(Collection<Language> languages)
	{
		Set<LanguageDTO> languageDtos = new HashSet<LanguageDTO>(languages.size());

		for (Language artifact : languages)
		{
			languageDtos.add(LanguageDTOFactory.create(artifact));
		}

		LanguageListDTO langsList = new LanguageListDTO();

		langsList.setLanguageDTOs(languageDtos);

		return langsList;
	}

	static SimpleJobs toJobs(Job job)
	{
		SimpleJobs jobs = new SimpleJobs();
		// The single job is wrapped in an immutable one-element set, which is the form the export
		// handler returns.
		jobs.setJobs(Collections.singleton(SimpleJob.create(job)));
		return jobs;
	}

}
