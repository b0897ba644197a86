/*
 * Static helpers that turn the fix service's provisioning sessions into repository artifacts. They
 * open an image session for a repository descriptor, list its fix units, filter them by product,
 * platform and type, and convert the units that pass into Artifact objects. createSession picks
 * ProvisionOptions from the RepositoryFilter, and the listing methods and the dependency resolver
 * build their sessions through it; getReadme goes straight to createImageSession. Dependency
 * resolution selects the fix units matching the requested artifacts, asks the session to resolve
 * them and converts the computed dependencies back. findFix and the version helpers locate a
 * single fix by id and version, with .LATEST and support-patch version forms handled specially.
 */
package com.zallador.platform.management.repository.util;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.FixUnitState;
import com.zallador.fixinstall.spm.api.IFixDependencyResult;
import com.zallador.fixinstall.spm.api.IFixProvisionSession;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.ITargetProduct;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.ArtifactType;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.repository.session.SessionCreator;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.slf4j.Logger;

/**
 * Holds no instance state; an instance is created only to pass as the source object of the
 * exceptions built in createPlatformManagerException.
 */
public class FixRepoHelper {

    /**
     * Used only by createSession, to log the platforms applied to a session.
     */
    private static Logger logger = LoggerFactory.getSlf4jLogger(FixRepoHelper.class);

    /**
     * Convenience form that wraps the one artifact in a singleton list and delegates to the
     * collection overload.
     */
    public static Collection<Artifact> getDependencies(IFixService fixSvc, FixRepoDesc repoDesc, Artifact patch, RepositoryFilter filter)
            throws PlatformManagerException {
        return getDependencies(fixSvc, repoDesc, Collections.singletonList(patch), filter);
    }

    /**
     * Opens one session, lists all its fix units and collects the ones matching any requested
     * artifact into a HashSet, which drops units equal to one already added. It resolves them
     * together and converts every computed dependency to an Artifact. A FixServiceException from
     * session creation or listing is rewrapped below; failures inside resolution arrive already
     * wrapped by resolveSelectedFixes.
     */
    public static Collection<Artifact> getDependencies(IFixService fixSvc, FixRepoDesc repoDesc, Collection<Artifact> patches, RepositoryFilter filter)
            throws PlatformManagerException {
        Collection<Artifact> dependencies = new HashSet<>();
        Collection<IFixUnit> matchingFixUnits = new HashSet<>();

        try {
            IFixProvisionSession session = createSession(fixSvc, repoDesc, filter);
            Collection<IFixUnit> allFixUnits = session.retrieveFixesForSelection(new NullProgressMonitor()).getData();
            for (Artifact patch : patches) {
                matchingFixUnits.addAll(getFixUnitsForArtifact(allFixUnits, patch, filter));
            }

            OperationStatus<IFixDependencyResult> status = resolveSelectedFixes(session, matchingFixUnits);
            int statusSeverity = status.getSeverity();
            // ERROR and CANCEL severities mean the dependencies could not be resolved
            if (statusSeverity == IStatus.ERROR || statusSeverity == IStatus.CANCEL) {
                throw new PlatformManagerException("SPMREPE0129", new String[] {
                        status.getMessage()
                }, FixRepoHelper.class);
            }
            // Only reached for severities other than ERROR and CANCEL, so a warning status still
            // yields its computed dependencies.
            Collection<IFixUnit> dependenciesFixUnits = status.getData().getComputedDependencies();
            for (IFixUnit dependency : dependenciesFixUnits) {
                Artifact art = convertToArtifact(dependency);
                dependencies.add(art);
            }
        } catch (FixServiceException e) {
            throw new PlatformManagerException(e);
        }
        return dependencies;
    }

    /**
     * Returns the fix units that match the artifact, by parsed name or by fix ID, and also pass
     * the filter. For a concrete version the loop stops at the first accepted match, so at most
     * one unit is returned. For the version .LATEST every accepted match is kept, and resolution
     * sees all of them. A null listing yields an empty list.
     */
    private static Collection<IFixUnit> getFixUnitsForArtifact(Collection<IFixUnit> allFixes, Artifact patch, RepositoryFilter filter) {
        Collection<IFixUnit> filtered = new ArrayList<>();
        if (allFixes != null) {
            for (IFixUnit fix : allFixes) {
                if (matches(fix, patch)) {
                    // When the filter carries INSTALLED, the session was already built
                    // installation-specific by createSession, so the product, platform and type
                    // checks are skipped.
                    if (showInstallationApplicableOnly(filter) || accept(fix, filter)) {
                        filtered.add(fix);
                        if (!".LATEST".equals(patch.getVersion())) {
                            break;
                        }
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Wraps any exception from resolution, runtime ones included, in the SPMREPE0114
     * PlatformManagerException that carries the cause's message.
     */
    private static OperationStatus<IFixDependencyResult> resolveSelectedFixes(IFixProvisionSession session, Collection<IFixUnit> filtered)
            throws PlatformManagerException {
        try {
            return session.resolveSelectedFixes(filtered, new NullProgressMonitor());
        } catch (Exception e) {
            throw createPlatformManagerException(e);
        }
    }

    private static OperationStatus<Collection<IFixUnit>> retrieveFixesForSelection(IFixProvisionSession session, IProgressMonitor progressMonitor)
            throws PlatformManagerException {
        try {
            return session.retrieveFixesForSelection(progressMonitor);
        } catch (Exception e) {
            throw createPlatformManagerException(e);
        }
    }

    /**
     * Builds the shared wrapper for session failures. It passes the cause's message as the only
     * message argument and a fresh helper instance as the source object.
     */
    private static PlatformManagerException createPlatformManagerException(Throwable t) {
        return new PlatformManagerException("SPMREPE0114", new String[] {
                t.getMessage()
        }, t, new FixRepoHelper());
    }

    /**
     * Same as the two-argument form, using a no-op progress monitor.
     */
    private static OperationStatus<Collection<IFixUnit>> retrieveFixesForSelection(IFixProvisionSession session)
            throws PlatformManagerException {
        return retrieveFixesForSelection(session, new NullProgressMonitor());
    }

    /**
     * A unit matches when the Artifact parsed from its internal name matches the requested one, or
     * else when the requested id equals the unit's fix ID.
     */
    private static boolean matches(IFixUnit fix, Artifact patch) {
        Artifact art = convertToArtifact(fix);
        return art.matches(patch) || matchesFixId(fix, patch.getId());
    }

    private static boolean matchesFixId(IFixUnit fix, String fixId) {

        // A null requested id never matches, and equals is never called on null.
        return fixId != null && fixId.equals(fix.getFixID());
    }

    /**
     * Lists every fix unit of the repository and returns the ones that pass accept, or all of them
     * when the filter carries INSTALLED. getFixUnits sets showOlder on the caller's filter before
     * the session is built. The HashSet collapses artifacts that compare equal.
     */
    public static Collection<Artifact> getContent(IFixService fixSvc, FixRepoDesc repoDesc, RepositoryFilter filter) throws PlatformManagerException {
        try {
            Collection<Artifact> content = new HashSet<>();
            boolean installationApplicableOnly = showInstallationApplicableOnly(filter);
            Collection<IFixUnit> fixes = getFixUnits(fixSvc, repoDesc, filter);
            if (fixes != null) {
                for (IFixUnit fix : fixes) {
                    if (installationApplicableOnly || accept(fix, filter)) {
                        Artifact art = convertToArtifact(fix);
                        content.add(art);
                    }
                }
            }
            return content;
        } catch (FixServiceException e) {
            throw new PlatformManagerException(e);
        }
    }

    /**
     * Runs the same listing, INSTALLED shortcut and accept filtering as getContent.
     */
    public static Collection<Artifact> filterByProductsAndPlatforms(IFixService fixSvc, FixRepoDesc repoDesc, RepositoryFilter filter)
            throws PlatformManagerException {
        try {
            Collection<Artifact> content = new HashSet<>();
            boolean installationApplicableOnly = showInstallationApplicableOnly(filter);
            Collection<IFixUnit> fixes = getFixUnits(fixSvc, repoDesc, filter);
            if (fixes != null) {
                for (IFixUnit fix : fixes) {
                    if (installationApplicableOnly || accept(fix, filter)) {
                        Artifact art = convertToArtifact(fix);
                        content.add(art);
                    }
                }
            }
            return content;
        } catch (FixServiceException e) {
            throw new PlatformManagerException(e);
        }
    }

    /**
     * Length of the wMProduct. prefix, 10 characters, used to cut that prefix off product ids, so
     * wMProduct.ABC becomes ABC.
     */
    private static final int wmpNdx = "wMProduct.".length();

    /**
     * Copies the unit's descriptive fields onto a new Artifact named by the unit's internal name.
     * The fix name is the id that Artifact derives from that internal name, not the unit's display
     * name. Reinstall is set only when the unit's state is REINSTALL_AVAILABLE, and the size
     * becomes the decimal string of the download size.
     */
    private static Artifact convertToArtifact(IFixUnit fix) {
        Artifact art = new Artifact(fix.getInternalName());
        art.setGroup(fix.getGroupName());
        art.setPlatforms(fix.getTargetPlatforms());
        art.setDisplayName(fix.getName());
        art.setProducts(getProducts(fix));
        art.setSize(String.valueOf(fix.getDownloadSize()));
        art.setPostInstallSteps(fix.isHasPostInstallSteps());
        art.setPreInstallSteps(fix.isHasPreInstallSteps());
        art.setSupportPatch(isSupportPatch(fix));
        art.setFixId(fix.getFixID());
        art.setFixName(art.getId());
        art.setFixFileName(fix.getInternalName());
        art.setReinstall(FixUnitState.REINSTALL_AVAILABLE == fix.getState());
        return art;
    }

    /**
     * Collects each target product's plain form with its first ten characters, the length of
     * wMProduct., removed. A null target product collection gives an empty set.
     */
    @SuppressWarnings("unchecked")
    private static Collection<String> getProducts(IFixUnit fix) {
        Collection<String> products = new HashSet<>();
        Collection<ITargetProduct> targetProducts = fix.getTargetProducts();
        if (targetProducts != null) {
            for (ITargetProduct tp : targetProducts) {
                products.add(tp.toPlainForm().substring(wmpNdx));
            }
        }
        return products;
    }

    /**
     * A unit is accepted only when it passes the product, platform and type checks, in that order,
     * and the first failing check returns false. The filter must be non-null.
     */
    public static boolean accept(IFixUnit fix, RepositoryFilter filter) {
        if (!applyProductFilter(fix, filter.getProductIds())) {
            return false;
        }
        if (!applyPlatformFilter(fix, filter.getPlatform())) {
            return false;
        }
        return applyTypesFilter(fix, filter.getAllTypes(), filter.getType());
    }

    /**
     * Both overloads delegate to Artifact.isSupportPatch with a name string: the internal name of
     * a fix unit, or the fix name of an inventory Fix.
     */
    public static boolean isSupportPatch(final IFixUnit fix) {
        return Artifact.isSupportPatch(fix.getInternalName());
    }

    public static boolean isSupportPatch(final Fix fix) {
        return Artifact.isSupportPatch(fix.getFixName());
    }

    /**
     * allTypes or type ALL accepts everything. A null type counts as FIX and accepts only units
     * that are not support patches, and SUPPORTPATCH accepts only support patches. Any other type
     * rejects the unit.
     */
    private static boolean applyTypesFilter(IFixUnit fix, boolean acceptAllTypes, ArtifactType artifactType) {
        if (acceptAllTypes) {
            return true;
        }
        if (artifactType == ArtifactType.ALL) {
            return true;
        }
        if ((artifactType == null) || (artifactType == ArtifactType.FIX)) {
            return !isSupportPatch(fix);
        }
        if (artifactType == ArtifactType.SUPPORTPATCH) {
            return isSupportPatch(fix);
        }
        return false;
    }

    /**
     * Passes when no platform codes are requested or the unit declares no target platforms;
     * otherwise at least one requested code must appear among the unit's platforms. Example: codes
     * [a, b] and platforms [b, c] pass on b.
     */
    private static boolean applyPlatformFilter(IFixUnit fix, Collection<String> codes) {
        if ((codes == null) || codes.isEmpty()) {
            return true;
        }
        Collection<String> platforms = fix.getTargetPlatforms();
        if ((platforms == null) || platforms.isEmpty()) {
            return true;
        }
        for (String code : codes) {
            if (platforms.contains(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An absent or empty list of requested products accepts the unit. Otherwise the unit's target
     * product plain forms, with wMProduct. removed, become Artifacts. The unit passes when any
     * requested product id, parsed as an Artifact, matches one of them.
     */
    private static boolean applyProductFilter(IFixUnit fix, Collection<String> products) {
        if ((products == null) || products.isEmpty()) {
            return true;
        }

        // The HashSet copy removes duplicates. A fix with no target products (null or empty)
        // passes.
        HashSet<ITargetProduct> targetProducts = new HashSet<>(fix.getTargetProducts() == null ? Collections.emptySet() : fix.getTargetProducts());
        // Each plain form loses a leading wMProduct. before becoming an Artifact, so it is
        // compared in the same prefix-free form that getProducts stores on artifacts.
        Collection<Artifact> ids = trim(targetProducts.stream().map(targetProduct -> targetProduct.toPlainForm()).collect(Collectors.toList()));
        if ((ids == null) || ids.isEmpty()) {
            return true;
        }
        for (String product : products) {
            if (matches(ids, new Artifact(product))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on the first target product Artifact that matches the requested one, and false
     * for an empty collection.
     */
    private static boolean matches(Collection<Artifact> ids, Artifact patch) {
        for (Artifact id : ids) {
            if (id.matches(patch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips wMProduct. only when the id starts with it, so ABC stays ABC and wMProduct.ABC
     * becomes ABC.
     */
    private static Collection<Artifact> trim(Collection<String> targetProductIds) {
        ArrayList<Artifact> ids = new ArrayList<>();
        for (String tpId : targetProductIds) {
            String id = tpId;
            if (id.startsWith("wMProduct.")) {
                id = id.substring(wmpNdx);
            }
            ids.add(new Artifact(id));
        }
        return ids;
    }

    /**
     * Sets showOlder on the caller's filter before the session is built, so an INSTALLED-filtered
     * session is created with showAll on, and the flag stays set on the filter afterwards. The
     * returned data may be null, which the callers check.
     */
    public static Collection<IFixUnit> getFixUnits(IFixService fixSvc, FixRepoDesc repoDesc, RepositoryFilter filter) throws FixServiceException {
        filter.setShowOlder(true);
        IFixProvisionSession session = createSession(fixSvc, repoDesc, filter);
        return session.retrieveFixesForSelection(new NullProgressMonitor()).getData();
    }

    /**
     * True when any requested product id equals INSTALLED ignoring case, e.g. [installed]; a null
     * list gives false.
     */
    public static boolean showInstallationApplicableOnly(RepositoryFilter filter) {
        Collection<String> productIds = filter.getProductIds();
        if (productIds != null) {
            for (String pid : productIds) {
                if ("INSTALLED".equalsIgnoreCase(pid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds ProvisionOptions from the filter, copying a non-null platform collection into the
     * options. The latest-applicable flag takes precedence and turns showAll off with
     * installation-specific content. Otherwise INSTALLED asks for installation-specific content,
     * with showAll taken from the filter's showOlder. With neither, only the platforms are set.
     */
    private static IFixProvisionSession createSession(IFixService fixSvc, FixRepoDesc repoDesc, RepositoryFilter filter) throws FixServiceException {
        ProvisionOptions options = new ProvisionOptions();

        Optional.ofNullable(filter.getPlatform()).ifPresent(p -> {
            options.setPlatforms(new HashSet<>(p));
            logger.debug("Using Fix Repository Platform: {}", p);
        });
        if (filter.filterLatestApplicable()) {
            options.setShowAll(false);
            options.setInstallationSpecific(true);
            return createImageSession(fixSvc, repoDesc, options);
        }
        if (showInstallationApplicableOnly(filter)) {
            options.setShowAll(filter.getShowOlder());
            options.setInstallationSpecific(true);
            return createImageSession(fixSvc, repoDesc, options);
        }
        return createImageSession(fixSvc, repoDesc, options);
    }

    /**
     * Sessions from createSession and getReadme are opened here, against the given repository plus
     * a fixed local descriptor for dummy.zip, with the given options.
     */
    private static IFixProvisionSession createImageSession(IFixService fixSvc, FixRepoDesc repoDesc, ProvisionOptions options) throws FixServiceException {
        return fixSvc.createImageSession(repoDesc, new FixRepoDescLocal("DummyRepo", new File("dummy.zip")), options);
    }

    /**
     * Lists the repository with default options, keeps the highest-version unit whose parsed
     * internal name matches the artifact, and returns its readme text. When nothing matches it
     * returns a message string instead of throwing.
     */
    public static String getReadme(IFixService fixService, FixRepoDesc handler, Artifact artifact) throws PlatformManagerException {
        try {
            IFixProvisionSession session = createImageSession(fixService, handler, new ProvisionOptions());
            Collection<IFixUnit> fixes = retrieveFixesForSelection(session).getData();
            IFixUnit selected = null;
            for (IFixUnit fix : fixes) {
                Artifact current = new Artifact(fix.getInternalName());
                if (current.matches(artifact)) {
                    selected = select(selected, fix);
                }
            }
            if (selected == null) {
                return artifact + " does not exist";
            }
            // The listing collection is reused to hold just the selected unit, so the readme
            // request covers only that fix and the first map value is its readme.
            fixes.clear();
            fixes.add(selected);
            Map<String, String> readme = getReadmes(session, fixes);
            return readme.values().iterator().next();
        } catch (FixServiceException e) {
            throw new PlatformManagerException(e);
        }
    }

    private static Map<String, String> getReadmes(IFixProvisionSession session, Collection<IFixUnit> fixes) throws PlatformManagerException {
        try {
            return session.getReadmes(fixes);
        } catch (Exception t) {
            throw createPlatformManagerException(t);
        }
    }

    /**
     * Keeps the unit with the greater version, and on equal versions the earlier one stays. With
     * no selection yet, the first match is taken as it is.
     */
    private static IFixUnit select(IFixUnit selected, IFixUnit fix) {
        if (selected == null) {
            return fix;
        }
        if (fix.getVersion().compareTo(selected.getVersion()) > 0) {
            return fix;
        }
        return selected;
    }

    /**
     * For .LATEST the passed collection is ignored: a fresh session from sessionCreator, with
     * showAll off, is listed and its first unit with the same id is returned. Otherwise at most
     * one unit in the collection may match both id and version. No match gives null, and a second
     * match throws SPMREPE0109 naming the artifact and that unit.
     */
    public static IFixUnit findFix(Collection<IFixUnit> fixes, Artifact art, IProgressMonitor progressMonitor, SessionCreator sessionCreator)
            throws PlatformManagerException, IOException, FixServiceException {

        if (".LATEST".equals(art.getVersion())) {
            ProvisionOptions options = new ProvisionOptions();
            options.setShowAll(false);
            IFixProvisionSession session = sessionCreator.create(options);
            return findLatestFix(art, progressMonitor, session);
        }

        IFixUnit selected = null;
        for (IFixUnit fix : fixes) {
            if (underscoreVersionMatch(art, fix)) {
                if (selected == null) {
                    selected = fix;
                } else {
                    throw new PlatformManagerException("SPMREPE0109", new Object[] {
                            art.toString(), fix.getName()
                    }, FixRepoHelper.class);
                }
            }
        }
        return selected;
    }

    /**
     * Requires the id parsed from the unit's internal name to equal the artifact's id exactly,
     * then compares versions through versionEquals, which accepts the short support-patch form.
     */
    public static boolean underscoreVersionMatch(Artifact art, IFixUnit fix) {
        Artifact afix = new Artifact(fix.getInternalName());
        return afix.getId().equals(art.getId()) && versionEquals(afix.getVersion(), art.getVersion(), isSupportPatch(fix));
    }

    /**
     * A version2 of .LATEST matches any version1; otherwise the two must be equal.
     */
    public static boolean versionMatch(final String version1, final String version2) {
        return version1.equals(version2) || (".LATEST".equals(version2));
    }

    /**
     * For support patches, a searched version without a dash is checked against the repository
     * version cut at its last dash: repo 1-7-3 becomes 1-7, which ends with 7, so searched 7
     * matches. A searched version containing a dash, and the version of any other fix, need exact
     * equality.
     */
    public static boolean versionEquals(final String repoArtifactVersion, final String searchedArtifactVersion, boolean isSupportPatch) {
        boolean equals = false;
        if (isSupportPatch) {
            boolean searchByDiagnoserKey = searchedArtifactVersion.indexOf('-') == -1;
            if (searchByDiagnoserKey) {
                int indexOfLastDash = repoArtifactVersion.lastIndexOf('-');
                String supportPatchVersion = repoArtifactVersion.substring(0, indexOfLastDash);
                if (supportPatchVersion.endsWith(searchedArtifactVersion)) {
                    equals = true;
                }
            } else {
                if (repoArtifactVersion.equals(searchedArtifactVersion)) {
                    equals = true;
                }
            }
        }
        if (equals) {
            return true;
        }
        return repoArtifactVersion.equals(searchedArtifactVersion);
    }

    /**
     * Returns the first listed unit whose parsed id equals the artifact's, ignoring version and
     * relying on the session options set by findFix. Returns null when none match.
     */
    private static IFixUnit findLatestFix(Artifact art, IProgressMonitor progressMonitor, IFixProvisionSession session) throws PlatformManagerException {
        Collection<IFixUnit> latestFixes = getLatestFixes(progressMonitor, session);
        for (IFixUnit fix : latestFixes) {
            Artifact afix = new Artifact(fix.getInternalName());
            if (art.getId().equals(afix.getId())) {
                return fix;
            }
        }
        return null;
    }

    /**
     * Listing failures reach the caller wrapped as PlatformManagerException by
     * retrieveFixesForSelection.
     */
    private static Collection<IFixUnit> getLatestFixes(IProgressMonitor progressMonitor, IFixProvisionSession session) throws PlatformManagerException {
        OperationStatus<Collection<IFixUnit>> retrieveStatus = retrieveFixesForSelection(session, progressMonitor);
        return retrieveStatus.getData();
    }
}
