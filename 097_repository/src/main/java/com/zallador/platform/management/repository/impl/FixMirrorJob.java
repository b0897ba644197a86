/*
 * Mirrors fixes from a source fix repository into a local target repository, run as a job. The
 * constructor copies product ids and platforms out of the filter. call builds options (proxy,
 * platforms, and show-all unless every request is LATEST), then mirrors by product id when
 * products are set and the request is not concrete, and mirrors by fix id otherwise. A status that
 * is not OK fails the job. For concrete requests it also records which requested artifacts were
 * actually mirrored, under the job data key "foundArtifacts".
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.fixinstall.spm.api.FixProxyData;
import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixRepositorySession;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.IProvisionResult;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.repository.JobContextAwareProgressMonitor;
import com.zallador.platform.management.repository.LoggingProgressMonitor;
import com.zallador.platform.management.repository.util.ProxyHelper;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;

public class FixMirrorJob implements JobCallable<Void> {

    /**
     * Version value that marks a request for the latest level; such artifacts are written by id
     * only.
     */
    private static final String FIX_LATEST_VERSION = ".LATEST";

    private static final String SUM_PROVISIONING_LOG = "sum-provisioning.log";

    private static Logger logger = LoggerFactory.getSlf4jLogger(FixMirrorJob.class);

    private static final String LATEST = "LATEST";

    private static final String ALL = "ALL";

    private FixRepoDesc sourceRepoDesc;

    private FixRepoDescLocal targetRepoDesc;

    private Collection<String> products;

    private Collection<String> platforms;

    private Collection<Artifact> fixes;

    private IFixService fixService;

    private URI location;

    /**
     * Logs progress; call also attaches the job context when the monitor supports it.
     */
    final IProgressMonitor progressMonitor = new LoggingProgressMonitor();

    public String getDescription() {
        return "Import Artifacts into local Fix repository";
    }

    private ProxySelector proxySelector;

    public FixMirrorJob(Collection<Artifact> fixes, FixRepoDesc sourceRepoDesc, FixRepoDescLocal targetRepoDesc,
            IFixService fixService, RepositoryFilter filter, URI location, ProxySelector proxySelector) {
        // products may be null and then selects mirroring by fix id. platforms must not be null,
        // because call calls isEmpty on it.
        this.products = filter.getProductIds();
        this.fixes = fixes;
        this.platforms = filter.getPlatform();
        this.fixService = fixService;
        this.sourceRepoDesc = sourceRepoDesc;
        this.targetRepoDesc = targetRepoDesc;
        this.location = location;
        this.proxySelector = proxySelector;
    }

    @Override
    public Void call(JobContextEx jobContext) throws PlatformManagerException, InterruptedException {
        if (progressMonitor instanceof JobContextAwareProgressMonitor) {
            ((JobContextAwareProgressMonitor) progressMonitor).setJobContext(jobContext);
        }
        OperationStatus<IProvisionResult> status;
        try {
            addLogAccessEntries(jobContext);
            ProvisionOptions options = new ProvisionOptions();
            FixProxyData proxyData = ProxyHelper.createFixProxyData(proxySelector, location);
            if (null != proxyData)
                options.setProxyData(proxyData);

            if (!platforms.isEmpty())
                options.setPlatforms(new HashSet<>(platforms));


            // This is false for a null list, so null turns on show-all. allMatch is true on an
            // empty list, so an empty list counts as all-LATEST and leaves show-all off.
            boolean mirrorOnlyLatest = artifactsEqualLatest(fixes);
            if (!mirrorOnlyLatest) {
                options.setShowAll(true);
            }
            IFixRepositorySession session = fixService.createRepositorySession(options);
            status = null;
            // Examples: fixes [ALL] with products {p1} mirrors by product; fixes [X.1] mirrors by
            // fix id whatever the products are; null products with fixes [LATEST] mirrors by fix
            // id with a null set from convertToSet.
            if (products != null && !artifactsConcrete()) {
                status = session.mirrorByProductID(sourceRepoDesc, targetRepoDesc, new HashSet<>(products),
                        progressMonitor);
            } else {
                status = session.mirrorByFixIds(sourceRepoDesc, targetRepoDesc, convertToSet(fixes), progressMonitor);
            }
            // Any status that is not OK fails the job with SPMREPE0128 and the status text, after
            // logging its message.
            if (!status.isOK()) {
                logger.error(status.getMessage());
                throw new PlatformManagerException("SPMREPE0128", new Object[]{status.toString()}, FixMirrorJob.class);
            }

            // Only concrete requests, meaning not wholly ALL or wholly LATEST, get the
            // foundArtifacts entry.
            if (artifactsConcrete()) {
                updateFoundArtifacts(jobContext, status);
            }
        } catch (FixServiceException | IOException exception) {
            throw new PlatformManagerException(exception);
        }
        return null;
    }

    /**
     * For each requested artifact, a mirrored fix matches by id, case-insensitively, either from
     * its parsed internal name or from its fix ID. The version must also match unless it is null,
     * .LATEST or a support patch. Results keep request order, and duplicates are dropped. For
     * example, a request ABC.LATEST matches any mirrored fix with id ABC and is written as "ABC".
     */
    private void updateFoundArtifacts(JobContextEx jobContext, OperationStatus<IProvisionResult> status) {
        Function<Artifact, Predicate<IFixUnit>> idsPredicateFunc = art -> getIdPredicate(art).or(getEmpowerIdPredicate(art));
        Function<Artifact, Predicate<IFixUnit>> versionPredicateFunc = this::getVersionPredicate;

        Collection<Artifact> matchingFixes = new LinkedHashSet<>();
        // Only fixes the provision result reports as passed count as found.
        Collection<IFixUnit> mirroredFixes = status.getData().getPassedFixes();

        for (Artifact fix : fixes) {
            Predicate<IFixUnit> matchingFixPredicate = idsPredicateFunc.apply(fix);
            String fixVersion = fix.getVersion();
            if (fixVersion != null && !FIX_LATEST_VERSION.equals(fixVersion) && !Artifact.isSupportPatch(fix.getId())) {
                matchingFixPredicate = matchingFixPredicate.and(versionPredicateFunc.apply(fix));
            }
            mirroredFixes.stream().filter(matchingFixPredicate).findFirst().ifPresent(u -> matchingFixes.add(fix));
        }

        String matchingFixesStr = matchingFixes.stream().map(this::convertArtifactToString).collect(Collectors.joining(","));
        jobContext.putData("foundArtifacts", matchingFixesStr);
    }

    /**
     * Parses the fix's internal name into an Artifact and compares only the id part.
     */
    private Predicate<IFixUnit> getIdPredicate(Artifact art) {
        return (fixUnit) -> {
            Artifact fixUnitArt = new Artifact(fixUnit.getInternalName());
            return fixUnitArt.getId().equalsIgnoreCase(art.getId());
        };
    }

    private Predicate<IFixUnit> getVersionPredicate(Artifact art) {
        return (fixUnit) -> {
            Artifact fixUnitArt = new Artifact(fixUnit.getInternalName());
            return fixUnitArt.getVersion().equalsIgnoreCase(art.getVersion());
        };
    }

    /**
     * Compares against the fix's own fix ID; a fix without one never matches here.
     */
    private Predicate<IFixUnit> getEmpowerIdPredicate(Artifact art) {
        return (fixUnit) -> {
            String empowerId = fixUnit.getFixID();
            return empowerId != null && empowerId.equalsIgnoreCase(art.getId());
        };
    }

    /**
     * Returns null for a whole-set request: a null list, all LATEST or all ALL. Otherwise it
     * returns request strings in their original order.
     */
    private Set<String> convertToSet(Collection<Artifact> artifacts) {
        if (artifacts == null || artifactsEqualLatest(artifacts) || artifactsEqualAll(artifacts)) {
            return null;
        }
        return artifacts.stream()
                        .map(this::convertArtifactToString).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * A .LATEST entry becomes just its id; any other entry uses the Artifact's full string form.
     */
    private String convertArtifactToString(Artifact entry) {
        if (!FIX_LATEST_VERSION.equals(entry.getVersion())) {
            return entry.toString();
        } else {
            return entry.getId();
        }
    }

    /**
     * Because allMatch is true on an empty stream, a non-null empty list counts as both all-LATEST
     * and all-ALL.
     */
    private boolean artifactsEqualLatest(Collection<Artifact> artifacts) {
        return artifacts != null && artifacts.stream().allMatch(matchStr(LATEST));
    }

    private boolean artifactsEqualAll(Collection<Artifact> artifacts) {
        return artifacts != null && artifacts.stream().allMatch(matchStr(ALL));
    }


    /**
     * A mixed list such as [ALL, X.1] is concrete, because neither keyword covers every entry; an
     * empty list is not concrete.
     */
    private boolean artifactsConcrete() {
        return fixes != null
                && !fixes.stream().allMatch(matchStr(ALL))
                && !fixes.stream().allMatch(matchStr(LATEST));
    }

    /**
     * Ids are compared ignoring case, so "all" or "Latest" count as the keywords.
     */
    private Predicate<Artifact> matchStr(String arg) {
        return (artifact) -> arg.equalsIgnoreCase(artifact.getId());
    }

    /**
     * Registers the provisioning log, named through the platform's format, and the default log,
     * each with the correlation id pattern, so this job's entries can be found in them.
     */
    private void addLogAccessEntries(JobContextEx jobContext) {
        String correlationIdPattern = JobDataMappings.getKeywordCorrelationIdPattern();

        String sumLog = String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, SUM_PROVISIONING_LOG);
        jobContext.putData(sumLog, correlationIdPattern);
        String defaultLog = String.format(JobDataMappings.LOG_ACCESS_DEFAULT_LOG);
        jobContext.putData(defaultLog, correlationIdPattern);
    }

}
