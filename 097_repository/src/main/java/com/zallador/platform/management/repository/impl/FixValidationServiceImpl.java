/*
 * Checks whether fixes in a repository have all the fixes they depend on, for each requested
 * platform, and reports the gaps as "platform:internalName" strings. validateDependencies loads
 * the repository once per platform, asks an IFixService created from the bound provider to
 * validate the fix ids, and always unloads that platform again. validateDependenciesForFixWildcard
 * first turns product ids into a fix list, using the product repository's dependencies and a
 * product and platform filter on the fix repository, then runs the same check. Mirror validation
 * is handed off as a job instead.
 */
package com.zallador.platform.management.repository.impl;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixDependencyResult;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixServiceProvider;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.FixValidationService;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

@Component(service = FixValidationService.class)
public class FixValidationServiceImpl implements FixValidationService
{
    private static final Logger logger = LoggerFactory.getSlf4jLogger(FixValidationServiceImpl.class);

    private RepositoryServiceEx repositoryService = null;
    private IFixServiceProvider fixServiceProvider = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public Job<Void> validateMirrorRepositoryContent(final String repositoryName) throws
            PlatformManagerException
    {
        // The check runs in a FixMirrorValidationJob started by the repository's job service, and
        // the caller gets that Job back rather than a result.
        return repositoryService.getJobSvc().start(new FixMirrorValidationJob(repositoryName, repositoryService));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> validateDependencies(final String repositoryName, final Set<String> platforms, final Set<String> fixIds)
            throws PlatformManagerException
    {
        final RepositorySupport repositorySupport = repositoryService.getRepositorySupport(repositoryName);
        // An unknown repository name gives no support object and is reported as SPMREPE0122 with
        // the name as its argument.
        if(null == repositorySupport)
        {
            throw new PlatformManagerException("SPMREPE0122", new String[]
            { repositoryName }, this);
        }

        IFixService fixService;
        try
        {
            // One fix service is created per call and shared by every platform in the loop; a
            // provider failure is wrapped so callers only see PlatformManagerException.
            fixService = fixServiceProvider.createFixService();
        }
        catch (FixServiceException e)
        {
            throw new PlatformManagerException(e);
        }
        Stream<String> missingDependenciesStream = Stream.empty();
        for (final String platform : platforms)
        {
            // validateForPlatform runs eagerly on each pass, so each platform is loaded, validated
            // and unloaded here in turn. Only the mapping of results to strings is deferred until
            // the collect below.
            missingDependenciesStream = Stream.concat(missingDependenciesStream, validateForPlatform(repositorySupport, fixService,
                    platform, fixIds));
        }
        // Each entry carries its platform prefix, so the same fix missing on two platforms yields
        // two entries. An empty platform set yields an empty list.
        return missingDependenciesStream.collect(Collectors.toList());
    }

    @Override
    public Collection<String> validateDependenciesForFixWildcard(final String productRepositoryName, final String fixRepositoryName, final Set<String> platforms, final Set<String> productIds) throws PlatformManagerException
    {
        Set<String> resolvedFixes = new HashSet<>();
        try
        {
            // Each product id becomes a bare Artifact so the repository service can look up its
            // dependencies.
            Collection<Artifact> productsAsArtifacts = productIds.stream().
                    map(Artifact::new).
                    collect(Collectors.toList());

            logger.debug("Selected products to validate: {}", toString(productsAsArtifacts));
            logger.debug("Validation:products repository: {}", productRepositoryName);
            logger.debug("Validation:fixes repository: {}", fixRepositoryName);
            logger.debug("Validation: platforms: {}", String.join(",", platforms));

            RepositoryFilter platformsFilter = RepositoryFilterFactory.
                    createPlatformFilter(platforms);

            // The dependency lookup is limited to the requested platforms, and its result includes
            // the selected products as well as what they depend on.
            Collection<Artifact> foundProductsAndDependencies = repositoryService.getDependencies(productRepositoryName, productsAsArtifacts, platformsFilter);

            Set<String> selectedProducts = new HashSet<>(foundProductsAndDependencies.stream().map(Artifact::toString).collect(Collectors.toList()));

            logger.debug("Found product dependencies: {}", toString(foundProductsAndDependencies));

            // If nothing matched in the product repository, the method stops with SPMREPE0126
            // rather than validating an empty fix list.
            if (selectedProducts.isEmpty())
            {
                throw new PlatformManagerException("SPMREPE0126", new String[]
                        { productIds.toString(), productRepositoryName }, this.getClass());
            }

            // Fixes are selected by the product strings found above and by the same platforms, and
            // their string forms become the fix ids to validate.
            RepositoryFilter fixesFileter = RepositoryFilterFactory.createProductIDsFilter(selectedProducts);
            fixesFileter.setPlatform(platforms);

            Collection<Artifact> filteredByPlatformsAndProducts = repositoryService.getContent(fixRepositoryName, fixesFileter);
            resolvedFixes.addAll(filteredByPlatformsAndProducts.stream().map(Artifact::toString).collect(Collectors.toSet()));
        }
        catch (IOException e)
        {
            throw new PlatformManagerException(e);
        }
        logger.debug("ALL resolved to {}", resolvedFixes);
        // The resolved fixes are checked against the fix repository, not the product repository.
        return validateDependencies(fixRepositoryName, platforms, resolvedFixes);
    }

    private Stream<String> validateForPlatform(final RepositorySupport repositorySupport, final IFixService fixService, final String platform, final Set<String> fixIds) throws PlatformManagerException
    {
        // Loading happens before the try, so a failed load is cleaned up inside getFixRepository
        // rather than by the finally below.
        final FixRepoDesc fixRepository = getFixRepository(repositorySupport, platform);

        try
        {
            final ProvisionOptions provisionOptions = new ProvisionOptions();
            provisionOptions.setPlatforms(Collections.singleton(platform));
            final OperationStatus<IFixDependencyResult> operationStatus = fixService.validateRepositoryFixes(fixRepository, fixIds, provisionOptions);
            // Example: on platform "linux", a missing fix unit with internal name "x1" becomes
            // "linux:x1". Missing units come first, then unsatisfied dependencies.
            final IFixDependencyResult fixDependencyResult = (IFixDependencyResult) operationStatus.getData();

            final Stream<IFixUnit> missingFixesStream = fixDependencyResult.getMissingFixUnit().stream();
            final Stream<IFixUnit> unsatisfiedDependenciesStream = fixDependencyResult.getUnsatisfedDependencies().stream();

            return Stream.concat(missingFixesStream, unsatisfiedDependenciesStream).map(f -> String.format("%s:%s", platform, f.getInternalName()));
        }
        catch (final FixServiceException e)
        {
            // A failure for one platform is logged and rethrown, so the validation as a whole
            // fails.
            logger.error("Validation cannot be performed for repository {}  platform {} fixes {}",
                    repositorySupport.getRepository().getName(), platform, fixIds, e);
            throw new PlatformManagerException(e);
        }
        finally
        {
            // The platform is unloaded whether validation succeeded or threw, so each load in
            // getFixRepository is matched by one unload.
            repositorySupport.unload(platform);
        }
    }

    /**
     * Joins artifact strings with commas for the debug log lines above.
     */
    public String toString(Collection<Artifact> col)
    {
        return col.stream().map(Artifact::toString).collect(Collectors.joining(","));
    }

    private FixRepoDesc getFixRepository(final RepositorySupport repositorySupport, final String platform) throws PlatformManagerException
    {
        try
        {
            // The handler is only valid after load for the same platform and is cast to the fix
            // repository descriptor. On an IOException the platform is unloaded here, because the
            // caller's finally is not reached.
            repositorySupport.load(platform);
            return (FixRepoDesc) repositorySupport.getHandler(platform);
        }
        catch (IOException e)
        {
            repositorySupport.unload(platform);
            throw new PlatformManagerException(e);
        }
    }

    /**
     * Set repository service
     *
     * @param repositoryService the repositoryService to set
     */
    @Reference(unbind = "unsetRepositoryService")
    public void setRepositoryService(RepositoryServiceEx repositoryService)
    {
        this.repositoryService = repositoryService;
    }

    /**
     * Unset repository service
     *
     * @param repositoryService the repositoryService to unset
     */
    public void unsetRepositoryService(RepositoryServiceEx repositoryService)
    {
        this.repositoryService = null;
    }

    /**
     * Set fix service provider
     *
     * @param fixServiceProvider the fixServiceProvider to set
     */
    @Reference(unbind = "unsetFixServiceProvider")
    public void setFixServiceProvider(IFixServiceProvider fixServiceProvider)
    {
        this.fixServiceProvider = fixServiceProvider;
    }

    /**
     * Unset fix service provider
     *
     * @param fixServiceProvider the fixServiceProvider to unset
     */
    public void unsetFixServiceProvider(IFixServiceProvider fixServiceProvider)
    {
        this.fixServiceProvider = null;
    }

}
