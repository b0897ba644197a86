/*
 * Routes provisioning requests to fix or product machinery: the repository's content string, the
 * caller's type string or the class of the first inventory artifact picks the branch. Each request
 * ends up as a job object built from snapshots of the bound services, plus an ordered list of post
 * operations, and is handed to the job manager with a minutes-based timeout; one reinstall path
 * uses the synchronous manager instead. Script runs read a properties file and add the install
 * root, credentials, proxy and server settings. They write the result under the install root's
 * profiles/SPM directory and start a handler on it. OSGi bind and unbind callbacks fill and clear
 * the AtomicReference fields that every other method reads.
 */
package com.zallador.platform.management.provision.impl;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixDependencyResult;
import com.zallador.fixinstall.spm.api.IFixProvisionSession;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.inventory.InventoryArtifact;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.lifecycle.LifecycleOperationsService;
import com.zallador.platform.management.common.provision.Script;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.LocalInstallationRepositoryService;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.dto.PropertyUtils;
import com.zallador.platform.management.common.util.ProxyCommandLineParameters;
import com.zallador.platform.management.common.util.ProxyInfoBuilder;
import com.zallador.platform.management.common.util.ProxySilentScriptParameters;
import com.zallador.platform.management.core.repository.serializer.RepositorySerializer;
import com.zallador.platform.management.inventory.spi.InventoryConfiguration;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.jobmanager.SynchronousJobManagerService;
import com.zallador.platform.management.lifecycleoperations.BulkLifeCycleOperationsService;
import com.zallador.platform.management.provision.Options;
import com.zallador.platform.management.provision.ProvisioningService;
import com.zallador.platform.management.provision.ext.PostFixProvisionOperation;
import com.zallador.platform.management.provision.ext.PostProductProvisionOperation;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.util.ProxyHelper;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.plm.sd.provision.api.ProductSelection;
import com.zallador.plm.sd.provision.api.ProvisioningSession;
import com.zallador.plm.sd.provision.api.ProvisioningStatus;
import com.zallador.plm.sd.repository.RepositoryException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;

@Component(service = ProvisioningService.class)
public class ProvisioningServiceImpl implements ProvisioningService {

    /**
     * Timeout in minutes for every job started on jm in this class, including product install,
     * uninstall and script jobs, not only fix installs.
     */
    private static final int INSTALL_FIXES_TIMEOUT = 60;
    /**
     * Suffix that marks a legacy repository URL; isLegacy tests for it and ensureLegacy appends it
     * when rebuilding a URL.
     */
    private static final String CGI = ".cgi";
    /**
     * Only the presence of this key in the script properties matters; isInstall ignores its value.
     */
    private static final String LICENSE_AGREE = "LicenseAgree";
    /**
     * System property naming the install root; it is read once for installDir and again by
     * getJavaPath as the fallback JVM location.
     */
    private static final String COM_ZALLADOR_INSTALL_ROOT = "com.zallador.install.root";
    /**
     * Installer scripts carry credentials under Username and Password, while fix scripts use
     * empowerUser and empowerPwd instead.
     */
    private static final String PASSWORD = "Password";
    private static final String USERNAME = "Username";
    static Logger logger = LoggerFactory.getSlf4jLogger(ProvisioningServiceImpl.class); // NOSONAR
    /**
     * Fix scripts use the lower-case installDir key and product installer scripts use InstallDir;
     * resolveInstallDir overwrites whichever one it is given with the canonical install root.
     */
    private static final String FIX_INSTALLDIR_PROP = "installDir";
    private static final String PRODUCT_INSTALLDIR_PROP = "InstallDir";

    /**
     * addServerInfo puts an http repository location under this key after converting it to the
     * legacy form.
     */
    private static final Object SERVERURL = "ServerURL";

    /**
     * Any non-http repository location is turned into a file path and stored under this key
     * instead of ServerURL.
     */
    private static final Object IMAGEFILE = "imageFile";

    private Map<String, String> configuration;
    /**
     * Resolved once per instance; its canonical path is written into every script, and new scripts
     * are created beneath it.
     */
    private File installDir = new File(System.getProperty(COM_ZALLADOR_INSTALL_ROOT));
    /**
     * Each service is held in an AtomicReference so bind and unbind callbacks can swap it while
     * request threads read it; get() returns null between an unbind and the next bind.
     */
    private AtomicReference<InventoryExService> inventorySvc = new AtomicReference<>();
    /**
     * Static, so the value bound by setInventoryConfiguration is shared by every instance of this
     * class and read by getFixService.
     */
    private static AtomicReference<InventoryConfiguration> inventoryConfiguration = new AtomicReference<>();
    private AtomicReference<BulkLifeCycleOperationsService> bulkLifeCycleOperationsService = new AtomicReference<>();
    private AtomicReference<JobManagerExService> jm = new AtomicReference<>();
    private AtomicReference<SynchronousJobManagerService> syncJobManager = new AtomicReference<>();
    private AtomicReference<RepositoryServiceEx> repoSvc = new AtomicReference<>();
    private AtomicReference<ConfigurationService> configurationService = new AtomicReference<>();
    private AtomicReference<com.zallador.plm.sd.provision.api.ProvisioningService> prodProvSvc = new AtomicReference<>();
    private AtomicReference<PostProductProvisionOperation> postProductProvisionOperation = new AtomicReference<>();
    private AtomicReference<PostFixProvisionOperation> postFixProvisionOperation = new AtomicReference<>();
    private AtomicReference<LifecycleOperationsService> lifcycleOperationsService = new AtomicReference<>();
    private AtomicReference<LocalInstallationRepositoryService> localInstallationRepositoryService = new AtomicReference<>();
    /**
     * Passed by reference, not by value, to each SendInventoryChangedEvent, so that operation
     * holds the holder rather than a snapshot of the service.
     */
    private final AtomicReference<EventAdmin> eventAdmin = new AtomicReference<>();
    /**
     * Given to ProxyHelper together with a repository or script location to work out which proxies
     * apply to it.
     */
    private AtomicReference<ProxySelector> proxySelector = new AtomicReference<>();

    @Override
    public Job<?> install(Collection<Artifact> artifacts, Collection<String> products, Collection<Language> languages, String repoId) throws IOException, PlatformManagerException {
        // Delegates with an empty option set, so fix installs run with no options.
        return install(artifacts, products, languages, repoId, EnumSet.noneOf(Options.class));
    }

    @Override
    public Job<?> install(Collection<Artifact> artifacts, Collection<String> products, Collection<Language> languages, String repoId, Set<Options> options)
            throws IOException, PlatformManagerException {
        // getRepository fails with SPMPROE0020 for an unknown id. The fix branch passes products
        // and options along but not languages, while the product branch passes languages but drops
        // products and options; any other content fails with SPMPROE0026 carrying that content.
        Repository repo = getRepository(repoId);
        if ("fix".equals(repo.getContent())) {
            return installFixes(artifacts, products, repo, options);
        } else if ("product".equals(repo.getContent())) {
            // Product repositories whose location ends in .cgi are rejected with SPMPROE0027
            // before any job or post operation is built.
            if (isLegacy(repo.getLocation().toString())) {
                throw new PlatformManagerException("SPMPROE0027", this);
            }
            return installFromRepository(artifacts, languages, repo);
        } else {
            throw new PlatformManagerException("SPMPROE0026", new Object[] { repo.getContent() }, this);
        }
    }

    @Override
    public Job<?> reinstall(String productId, String repositoryId) throws IOException, PlatformManagerException {
        return reinstall(productId, repositoryId, false);
    }

    @Override
    public void syncReinstall(String productId, String repositoryId) throws IOException, PlatformManagerException {
        // Passing true routes the job to syncJobManager; waitForResult then blocks this caller
        // until the reinstall job has finished.
        Job<?> job = reinstall(productId, repositoryId, true);
        job.waitForResult();
    }

    private Job<?> reinstall(String productId, String repositoryId, boolean synchronous) throws IOException, PlatformManagerException {
        // Only fix repositories can be reinstalled; product content raises
        // UnsupportedOperationException, and any other content raises SPMPROE0026.
        Repository repo = getRepository(repositoryId);
        String content = repo.getContent();
        if ("fix".equals(content)) {
            return reinstallFixes(productId, repo, synchronous);
        } else if ("product".equals(content)) {
            throw new UnsupportedOperationException();
        } else {
            throw new PlatformManagerException("SPMPROE0026", new Object[] { content }, this);
        }
    }

    /**
     * For example, a location ending in /dataserve/abc.cgi is legacy, while one ending in
     * /repository is not.
     */
    private boolean isLegacy(String uri) {
        return uri.endsWith(CGI);
    }

    /**
     * The post operations run in list order as the job takes them: the injected fix operation if
     * one is bound, then the inventory-changed event, which is always added last.
     */
    private Job<?> installFixes(Collection<Artifact> artifacts, Collection<String> products, Repository repo, Set<Options> options) {
        ArrayList<PostFixProvisionOperation> postFixProvisionOperations = new ArrayList<>();
        PostFixProvisionOperation postFixProvisionOperationInjected = postFixProvisionOperation.get();
        if (postFixProvisionOperationInjected != null) {
            postFixProvisionOperations.add(postFixProvisionOperationInjected);
        }
        postFixProvisionOperations.add(new SendInventoryChangedEvent(eventAdmin));

        // Each service is read with get() when the job is built, so the job keeps those instances
        // even if they are later unbound; an unbound service is passed on as null.
        return jm.get().start(new FixProvisionJob(artifacts, products, repo, bulkLifeCycleOperationsService.get(), repoSvc.get(), options, postFixProvisionOperations, proxySelector.get()),
                INSTALL_FIXES_TIMEOUT, TimeUnit.MINUTES);
    }

    /**
     * Builds the same post operation list as installFixes, then picks a job manager based on the
     * synchronous flag.
     */
    private Job<?> reinstallFixes(String productId, Repository repo, boolean synchronous) {
        ArrayList<PostFixProvisionOperation> postFixProvisionOperations = new ArrayList<>();
        PostFixProvisionOperation postFixProvisionOperationInjected = postFixProvisionOperation.get();
        if (postFixProvisionOperationInjected != null) {
            postFixProvisionOperations.add(postFixProvisionOperationInjected);
        }
        postFixProvisionOperations.add(new SendInventoryChangedEvent(eventAdmin));
        FixReprovisionJob fixReprovisionCallable = new FixReprovisionJob(productId, repo, bulkLifeCycleOperationsService.get(), repoSvc.get(), postFixProvisionOperations, proxySelector.get());
        if (synchronous) {
            // The synchronous manager's start takes no timeout, unlike the asynchronous path
            // below, which is limited to INSTALL_FIXES_TIMEOUT minutes.
            return syncJobManager.get().start(fixReprovisionCallable);
        } else {
            return jm.get().start(fixReprovisionCallable, INSTALL_FIXES_TIMEOUT, TimeUnit.MINUTES);
        }
    }

    /**
     * Post operations for a product install are the injected one if present, then the platform
     * restart, then the inventory-changed event, in that order.
     */
    private Job<?> installFromRepository(Collection<Artifact> artifacts, Collection<Language> languages, Repository repo) throws PlatformManagerException {
        // create a list of post operations for "PRODUCTS"
        ArrayList<PostProductProvisionOperation> postProductProvisionOperations = new ArrayList<>();

        // add injected ones
        PostProductProvisionOperation postProductProvisionOperationInjected = postProductProvisionOperation.get();
        if (postProductProvisionOperationInjected != null) {
            postProductProvisionOperations.add(postProductProvisionOperationInjected);
        }
        // The restart check matches selections that are selected and not local; uninstallProduct
        // uses the reverse check, local and not selected.
        Predicate<ProductSelection> restartCondition = ps -> !ps.isLocal() && ps.isSelected();
        RestartPlatformManager restartPlatformManager = new RestartPlatformManager(restartCondition);
        // The lifecycle service is read now and set on the restart operation, so a later rebind
        // does not reach this job.
        restartPlatformManager.setLifecycleOperationsService(lifcycleOperationsService.get());

        postProductProvisionOperations.add(restartPlatformManager);
        postProductProvisionOperations.add(new SendInventoryChangedEvent(eventAdmin));

        // The job gets snapshots of the repository service, the product provisioning service and
        // the inventory service; the caller's artifacts and languages are passed through
        // unchanged.
        ProductProvisionJob job = new ProductProvisionJob(artifacts, languages, repo, postProductProvisionOperations, repoSvc.get(), getProductProvisionService(), inventorySvc.get());
        return jm.get().start(job, INSTALL_FIXES_TIMEOUT, TimeUnit.MINUTES);
    }

    @Override
    public Job<?> runScript(String script, String repoid, String type) throws PlatformManagerException, IOException {
        // When repoid is null, props is null, so no credentials or server location are added to
        // the script, and the script's own file location gives no proxies.
        Properties props = repoid == null ? null : repoSvc.get().getConfiguration(repoid);
        // The proxy lookup later uses this location, which comes from the repository configuration
        // when a repository id is given, or from the script file's own URI otherwise.
        URI location = repoid == null ? new File(script).toURI() : getRepository(repoid).getLocation();

        // An IOException from a fix script is wrapped as SPMPROE0009, while one from an installer
        // script propagates as is; an unknown type gives SPMPROE0010.
        if ("product".equals(type)) {
            return runInstallerScript(new File(script), props, location);
        } else if ("fix".equals(type)) {
            try {
                return runFixScript(new File(script), props, location);
            } catch (IOException e) {
                throw new PlatformManagerException("SPMPROE0009", e, this);
            }
        } else {
            throw new PlatformManagerException("SPMPROE0010", new Object[] { type }, this);
        }
    }

    @Override
    public Collection<Artifact> getUninstallDependencies(Collection<InventoryArtifact> inventoryArtifacts, String type) throws PlatformManagerException {
        // Only the exact strings fix and product are accepted; anything else, null included, fails
        // with SPMPROE0010.
        if ("fix".equals(type)) {
            return getUninstallFixDependencies(inventoryArtifacts);
        }

        if ("product".equals(type)) {
            return getUninstallProductDependencies(inventoryArtifacts);
        }

        throw new PlatformManagerException("SPMPROE0010", new Object[] { type }, this);
    }

    /**
     * Casts each inventory artifact to Fix and opens a fix session, then matches the artifacts to
     * installed fixes. Each computed dependency of the matched set is returned as an Artifact
     * built from its internal name, display name and group.
     */
    private Collection<Artifact> getUninstallFixDependencies(Collection<InventoryArtifact> inventoryArtifacts) throws PlatformManagerException {
        IFixService fixService = getFixService();
        Collection<Artifact> artifacts = toArtifactsCollection(inventoryArtifacts);
        IFixProvisionSession session;
        try {
            session = FixDeprovisionTools.createFixProvisionSession(fixService);
        } catch (FixServiceException e) {
            // Session creation failures are logged here as well as wrapped, unlike the same
            // failure in getUninstallArtifacts, which is only wrapped.
            logger.error("Exception retrieving the uninstall fix dependencies.", e);
            throw new PlatformManagerException(e);
        }
        Collection<IFixUnit> fixes = FixDeprovisionTools.findInstalledFixesForDeprovision(session, artifacts);
        // When nothing matches, no resolution is attempted and an empty list is returned.
        if (fixes.isEmpty()) {
            logger.info("No matching fixes to uninstall");
            return Collections.emptyList();
        }
        OperationStatus<IFixDependencyResult> res = FixDeprovisionTools.resolveSelectedFixes(session, fixes);

        Collection<IFixUnit> unsatisfiedDependencies = res.getData().getComputedDependencies();
        Collection<Artifact> unsatisfiedArtifacts = new ArrayList<>();
        for (IFixUnit unsatisfiedDependency : unsatisfiedDependencies) {
            Artifact unsatisfiedArtifact = new Artifact(unsatisfiedDependency.getInternalName());
            unsatisfiedArtifact.setDisplayName(unsatisfiedDependency.getName());
            unsatisfiedArtifact.setGroup(unsatisfiedDependency.getGroupName());
            unsatisfiedArtifacts.add(unsatisfiedArtifact);
        }
        return unsatisfiedArtifacts;
    }

    /**
     * Null or empty input returns an empty list before any provisioning session is opened.
     */
    private Collection<Artifact> getUninstallProductDependencies(Collection<InventoryArtifact> inventoryArtifacts) throws PlatformManagerException {
        if (inventoryArtifacts == null || inventoryArtifacts.isEmpty()) {
            return Collections.<Artifact>emptyList();
        }
        ProvisioningSession session;
        try {
            session = getProductProvisionService().createProvisioningSession();
        } catch (RepositoryException e) {
            throw new PlatformManagerException(e);
        }
        Collection<ProductSelection> productSelections = new ArrayList<>();
        // Each inventory id is looked up as an installed product, and its id is used to find the
        // local product selection in the session, with null as the first argument.
        for (InventoryArtifact inventoryArtifact : inventoryArtifacts) {
            ProductEx installedProduct = inventorySvc.get().getInstalledProduct(inventoryArtifact.getId());
            ProductSelection resolvedForUninstall = session.findLocalProduct(null, installedProduct.getId());
            productSelections.add(resolvedForUninstall);
        }
        // All selections are unselected together, so the returned dependencies cover the whole set
        // rather than each product alone.
        ProvisioningStatus status = session.unselectProducts(productSelections);
        List<ProductSelection> dependencies = status.getDependencies();
        if (dependencies.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Collected into a Set, so dependencies that share a product name collapse as far as
            // Artifact equality allows.
            return dependencies.stream().map(d -> new Artifact(d.getProduct().getProductName())).collect(Collectors.toSet());
        }
    }

    /**
     * Steps run in this order: read the script and set InstallDir, add credentials, add proxy
     * parameters, add the server location, write the new script, delete the input script, then
     * start the handler.
     */
    private Job<?> runInstallerScript(File file, Properties props, URI repoLocation) throws IOException, PlatformManagerException {
        Properties scriptProps = resolveInstallDir(file, PRODUCT_INSTALLDIR_PROP);
        addCredentials(scriptProps, props);

        // Proxy infos are worked out here for the script properties and again below for the
        // handler, each time from the same selector and location.
        Collection<ProxyInfoBuilder> proxyinfos = ProxyHelper.retrieveProxyInfos(proxySelector.get(), repoLocation);
        addInstallerProxyInfo(scriptProps, proxyinfos);

        try {
            // A non-http location that is not a valid URI surfaces as a URISyntaxException, which
            // is wrapped here.
            addServerInfo(scriptProps, props);
        } catch (URISyntaxException e) {
            throw new PlatformManagerException(e);
        }
        File newScript = createNewScript(scriptProps, installDir);

        // The input file is deleted once its contents have been copied into the new script; a
        // failed delete is only logged and the job still starts.
        if (!file.delete()) {
            logger.info("Failed to delete temp file, {}", file.getPath());
        }

        // The handler gets the suite install directory, the resolved java executable, the install
        // flag and the proxy list.
        ScriptHandler handler = new ScriptHandler(newScript, new File(Suite.getSagInstallDir()), getJavaPath(), isInstall(scriptProps),
                ProxyHelper.retrieveProxyInfos(proxySelector.get(), repoLocation));
        return jm.get().start(handler, INSTALL_FIXES_TIMEOUT, TimeUnit.MINUTES);
    }

    private boolean isInstall(Properties scriptProps) {
        return scriptProps.getProperty(LICENSE_AGREE) != null;
    }

    /**
     * Fix scripts carry credentials under empowerUser and empowerPwd with the password
     * re-encrypted. Unlike installer scripts, the input file is not deleted, and the handler
     * receives the raw repository properties.
     */
    private Job<?> runFixScript(File script, Properties repoProps, URI repoLocation) throws IOException, PlatformManagerException {
        Properties scriptProps = resolveInstallDir(script, FIX_INSTALLDIR_PROP);
        // repoProps is null when runScript had no repository id, and then no credentials are
        // added.
        if (repoProps != null) {
            String uid = repoProps.getProperty("user");
            String pwd = repoProps.getProperty("password");
            if (uid != null) {
                scriptProps.put("empowerUser", uid);
            }

            if (pwd != null) {
                addpwd(pwd, scriptProps);
            }
        }
        Collection<ProxyInfoBuilder> proxyInfos = ProxyHelper.retrieveProxyInfos(proxySelector.get(), repoLocation);
        addSumProxyInfo(scriptProps, proxyInfos);
        File newScript = createNewScript(scriptProps, installDir);

        FixScriptHandler handler = new FixScriptHandler(newScript, repoProps, getFixService());
        return jm.get().start(handler, INSTALL_FIXES_TIMEOUT, TimeUnit.MINUTES);
    }

    private void addpwd(String pwd, Map<Object, Object> scriptProps) {
        // IFixService requires encryption!!!
        String encryptedPwd = getFixService().encryptPassword(repoSvc.get().decrypt(pwd).getBytes(CharacterTools.UNICODE_CHARSET));
        scriptProps.put("empowerPwd", encryptedPwd);
    }

    /**
     * Loads the script as properties and puts the canonical path of installDir under the given
     * key, replacing any value the script already had there.
     */
    private Properties resolveInstallDir(File script, String installDirProp) throws IOException {
        Properties props = PropertyUtils.readConfiguration(script.toURI().toURL());
        props.put(installDirProp, installDir.getCanonicalPath());
        return props;
    }

    /**
     * Writes the properties to the path that Script picks under dir/profiles/SPM and returns that
     * path for the handler.
     */
    private File createNewScript(Properties props, File dir) throws IOException, MalformedURLException {
        Script newScript = new Script(new File(dir, "profiles/SPM"));
        PropertyUtils.writeConfiguration(newScript.getPath().toURI().toURL(), props);
        return newScript.getPath();
    }

    /**
     * A missing configuration gives SPMPROE0020 with the id; otherwise the properties are
     * deserialized into a Repository.
     */
    private Repository getRepository(String repoId) throws IOException, PlatformManagerException {
        Properties props = repoSvc.get().getConfiguration(repoId);
        if (props == null) {
            throw new PlatformManagerException("SPMPROE0020", new Object[] { repoId }, this);
        }
        return new RepositorySerializer().deserialize(props);
    }

    /**
     * Looks first in java.home/bin, then in the install root's jvm/jvm/bin, and finally returns
     * the bare executable name so that PATH resolves it; on Windows the name is java.exe.
     */
    private String getJavaPath() throws IOException {
        String jx = PlatformTools.isWindows() ? "java.exe" : "java"; //$NON-NLS-1$ //$NON-NLS-2$
        File jp = new File(System.getProperty("java.home") + "/bin", jx); //$NON-NLS-1$ //$NON-NLS-2$
        if (jp.exists()) {
            return jp.getCanonicalPath();
        }
        jp = new File(System.getProperty(COM_ZALLADOR_INSTALL_ROOT) + "/jvm/jvm/bin/", jx); //$NON-NLS-1$ //$NON-NLS-2$
        if (jp.exists()) {
            return jp.getCanonicalPath();
        }
        logger.warn("Unable to locate installed JRE. Assuming PATH environment is set up"); //$NON-NLS-1$
        return jx;
    }

    /**
     * No repository properties, or an empty or missing location, adds nothing to the script.
     */
    private void addServerInfo(Properties scriptProps, Properties props) throws URISyntaxException, IOException {
        if (props == null) {
            return;
        }

        // legacy code
        String url = props.getProperty("location");
        if (url != null && url.length() > 0) {
            // Any location starting with http, https included, goes through ensureLegacy; for
            // example, a file URI becomes its local path under imageFile.
            if (url.startsWith("http")) { //$NON-NLS-1$
                url = ensureLegacy(url);
                scriptProps.put(SERVERURL, url);
            } else {
                File f = new File(new URI(url));
                scriptProps.put(IMAGEFILE, f.getPath());
            }
        }
    }

    private String ensureLegacy(String url) throws IOException {
        if (!isLegacy(url)) {
            URL oldurl = new URL(url);
            StringBuilder newurl = new StringBuilder(oldurl.getProtocol());
            newurl.append("://"); //$NON-NLS-1$
            newurl.append(oldurl.getHost());
            int port = oldurl.getPort();
            if (port != -1) {
                newurl.append(':');
                newurl.append(port);
            }

            newurl.append("/cgi-bin/dataserve"); //$NON-NLS-1$
            newurl.append(getSandbox(url));
            newurl.append(CGI);
            return newurl.toString();
        } else {
            return url;
        }
    }

    private String getSandbox(String url) {
        // The offset 10 is the length of /dataserve, so the substring starts just after it and
        // runs up to /repository; for .../dataserve/abc/repository this returns /abc.
        int startNdx = url.indexOf("/dataserve") + 10; //$NON-NLS-1$
        int endNdx = url.indexOf("/repository");
        return url.substring(startNdx, endNdx);
    }

    /**
     * Null or empty user and password values are skipped; a password is decrypted through the
     * repository service before it is stored.
     */
    private void addCredentials(Properties scriptProps, Properties props) {
        if (props == null) {
            return;
        }

        String uid = props.getProperty("user");
        String pwd = props.getProperty("password");
        if (uid != null && uid.length() > 0) {
            scriptProps.setProperty(USERNAME, uid);
        }

        if (pwd != null && pwd.length() > 0) {
            scriptProps.setProperty(PASSWORD, repoSvc.get().decrypt(pwd));
        }
    }

    /**
     * Installer scripts get the proxy settings as command-line style parameters; putAll replaces
     * any script keys with the same names.
     */
    private void addInstallerProxyInfo(Map<Object, Object> scriptProps, Collection<ProxyInfoBuilder> proxyInfos) {
        Map<String, String> proxyParameters = ProxyCommandLineParameters.getCommandLineParametersAsProperties(proxyInfos);
        scriptProps.putAll(proxyParameters);
    }

    /**
     * Fix scripts get the proxy settings in the silent-script property form, which replaces any
     * script keys with the same names.
     */
    private void addSumProxyInfo(Map<Object, Object> scriptProps, Collection<ProxyInfoBuilder> proxyInfos) {
        Map<String, String> proxyParameters = ProxySilentScriptParameters.getSumScriptProperties(proxyInfos);
        scriptProps.putAll(proxyParameters);
    }

    @Override
    public Job<?> uninstall(Collection<InventoryArtifact> ids) throws PlatformManagerException {
        // The type comes from the first element alone; an empty collection counts as fix, so an
        // empty fix deprovision job is started.
        String type = getTypeForUninstall(ids);
        if ("product".equals(type)) {
            return uninstallProduct(ids);
        } else if ("fix".equals(type)) {
            return uninstallFixes(ids);
        } else {
            throw new PlatformManagerException("SPMPROE0011", this);
        }
    }

    private Job<?> uninstallFixes(Collection<InventoryArtifact> ids) {
        Collection<Artifact> artifacts = toArtifactsCollection(ids);

        // Every element must be a Fix, because toArtifactsCollection casts each one; the fix
        // service and bulk lifecycle service are read at this point.
        return jm.get().start(new FixDeprovisionJob(artifacts, getFixService(), bulkLifeCycleOperationsService.get()), INSTALL_FIXES_TIMEOUT, TimeUnit.MINUTES);
    }

    /**
     * Casts each element to Fix, so a Product anywhere in the collection raises
     * ClassCastException; the HashSet collapses artifacts that are equal.
     */
    private Collection<Artifact> toArtifactsCollection(Collection<InventoryArtifact> ids) {
        Collection<Artifact> artifacts = new HashSet<Artifact>();
        for (InventoryArtifact id : ids) {
            Fix fix = (Fix) id;
            Artifact artifact = new Artifact(fix.getId());
            artifact.setDisplayName(fix.getDisplayName());

            artifacts.add(artifact);
        }
        return artifacts;
    }

    private Job<?> uninstallProduct(Collection<InventoryArtifact> ids) throws PlatformManagerException {
        ArrayList<PostProductProvisionOperation> postProductProvisionOperations = new ArrayList<>();

        // add injected ones
        PostProductProvisionOperation postProductProvisionOperationInjected = postProductProvisionOperation.get();
        if (postProductProvisionOperationInjected != null) {
            postProductProvisionOperations.add(postProductProvisionOperationInjected);
        }
        // Matches selections that are local and no longer selected, the reverse of the install
        // condition in installFromRepository.
        Predicate<ProductSelection> restartCondition = ps -> ps.isLocal() && !ps.isSelected();

        RestartPlatformManager restartPlatformManager = new RestartPlatformManager(restartCondition);
        restartPlatformManager.setLifecycleOperationsService(lifcycleOperationsService.get());

        postProductProvisionOperations.add(restartPlatformManager);
        postProductProvisionOperations.add(new SendInventoryChangedEvent(eventAdmin));

        // Unlike the fix path, the deprovision job receives the inventory artifacts themselves
        // rather than converted Artifacts.
        ProductDeprovisionJob productDeprovisionJob = new ProductDeprovisionJob(ids, postProductProvisionOperations, getProductProvisionService(), inventorySvc.get());
        return jm.get().start(productDeprovisionJob, INSTALL_FIXES_TIMEOUT, TimeUnit.MINUTES);
    }

    @Override
    public Collection<Artifact> getUninstallArtifacts(Collection<InventoryArtifact> ids) throws PlatformManagerException {
        Collection<Artifact> applicableFixesForUninstall = new ArrayList<>();
        String type = getTypeForUninstall(ids);
        if ("fix".equals(type)) {
            Collection<Artifact> passedForUninstall = toArtifactsCollection(ids);
            IFixService fixService = getFixService();
            FixDeprovisionTools.validateNotUninstallbleFixes(fixService, passedForUninstall);

            IFixProvisionSession session;
            try {
                session = FixDeprovisionTools.createFixProvisionSession(fixService);
            } catch (FixServiceException e) {
                throw new PlatformManagerException(e);
            }
            Collection<IFixUnit> foundFixesForUninstall = FixDeprovisionTools.findInstalledFixesForDeprovision(session, passedForUninstall);

            // A partial match passes; only a non-empty request with no matches at all fails, with
            // SPMPROE0049 listing the ids, e.g. f1,f2.
            if (!passedForUninstall.isEmpty() && foundFixesForUninstall.isEmpty()) {
                String passedForUninstallAsString = passedForUninstall.stream().map(Artifact::getId).collect(Collectors.joining(","));
                throw new PlatformManagerException("SPMPROE0049", new Object[] { passedForUninstallAsString }, this);
            }

            for (IFixUnit fix : foundFixesForUninstall) {
                Artifact availForUninstall = new Artifact(fix.getInternalName());
                availForUninstall.setDisplayName(fix.getName());
                availForUninstall.setGroup(fix.getGroupName());
                applicableFixesForUninstall.add(availForUninstall);
            }
        }
        return applicableFixesForUninstall;
    }

    @Override
    public Collection<Artifact> getInstalledDependencies(Collection<Artifact> installedArtifacts, String type) throws PlatformManagerException {
        // Products are answered from the local installation repository. Fixes raise
        // UnsupportedOperationException and other types raise IllegalArgumentException, not the
        // PlatformManagerException the other dispatchers use.
        if ("product".equals(type)) {
            return this.localInstallationRepositoryService.get().getProductsDepsFromInstallation(installedArtifacts);
        } else if ("fix".equals(type)) {
            throw new UnsupportedOperationException("Getting dependencies for installed fixes is not supported");
        } else {
            throw new IllegalArgumentException("No such type of Artifact : " + type);
        }
    }

    private String getTypeForUninstall(Collection<InventoryArtifact> ids) throws PlatformManagerException {
        if (ids.isEmpty()) {
            // inventory does not have any fixes so fix type is ok
            // we will not use this type anyway - just return fix to indicate no need to process it further
            return "fix";
        } else {
            // isAssignableFrom means subclasses of Product or Fix are accepted too; the elements
            // after the first are never checked.
            Class<? extends InventoryArtifact> cls = ids.iterator().next().getClass();
            if (Product.class.isAssignableFrom(cls)) {
                return "product";
            } else if (Fix.class.isAssignableFrom(cls)) {
                return "fix";
            } else {
                throw new PlatformManagerException("SPMPROE0012", new Object[] { cls.getName() }, this);
            }
        }
    }

    Map<String, String> getConfiguration() {
        return configuration;
    }

    RepositoryServiceEx getRepoSvc() {
        return repoSvc.get();
    }

    /**
     * Returns the currently bound service, or null after an unbind; callers get no snapshot
     * guarantee across calls.
     */
    com.zallador.plm.sd.provision.api.ProvisioningService getProductProvisionService() {
        return prodProvSvc.get();
    }

    /**
     * Reads through the static inventory configuration, so the fix service comes from whichever
     * configuration was bound last.
     */
    IFixService getFixService() {
        return inventoryConfiguration.get().getFixService();
    }

    @Reference
    public void setInventoryConfiguration(InventoryConfiguration svc) {
        inventoryConfiguration.set(svc);
    }

    @Reference(unbind = "unsetInventorySvc")
    public void setInventorySvc(InventoryExService inventorySvc) {
        // Unbinds use compareAndSet, so a late unbind of an old service does not clear a newer one
        // that is already bound.
        this.inventorySvc.set(inventorySvc);
    }

    public void unsetInventorySvc(InventoryExService inventorySvc) {
        this.inventorySvc.compareAndSet(inventorySvc, null);
    }

    @Reference(unbind = "unsetBulkLifeCycleOperationsService")
    public void setBulkLifeCycleOperationsService(BulkLifeCycleOperationsService bulkLifeCycleOperationsService) {
        this.bulkLifeCycleOperationsService.set(bulkLifeCycleOperationsService);
    }

    public void unsetBulkLifeCycleOperationsService(BulkLifeCycleOperationsService lifeCycleService) {
        this.bulkLifeCycleOperationsService.compareAndSet(lifeCycleService, null);
    }

    @Reference(unbind = "unsetJobManager")
    public void setJobManager(JobManagerExService jm) {
        this.jm.set(jm);
    }

    public void unsetJobManager(JobManagerExService jm) {
        this.jm.compareAndSet(jm, null);
    }

    @Reference(unbind = "unsetSyncJobManager")
    public void setSyncJobManager(SynchronousJobManagerService jm) {
        this.syncJobManager.set(jm);
    }

    public void unsetSyncJobManager(SynchronousJobManagerService jm) {
        this.syncJobManager.compareAndSet(jm, null);
    }

    @Reference(unbind = "unsetRepoSvc")
    public void setRepoSvc(RepositoryServiceEx svc) {
        this.repoSvc.set(svc);
    }

    public void unsetRepoSvc(RepositoryServiceEx svc) {
        this.repoSvc.compareAndSet(svc, null);
    }

    @Reference(unbind = "unsetProductProvisionService")
    public void setProductProvisionService(com.zallador.plm.sd.provision.api.ProvisioningService svc) {
        this.prodProvSvc.set(svc);
    }

    public void unsetProductProvisionService(com.zallador.plm.sd.provision.api.ProvisioningService svc) {
        this.prodProvSvc.compareAndSet(svc, null);
    }

    public ConfigurationService getConfigurationService() {
        return configurationService.get();
    }

    /**
     * Optional and dynamic, so getConfigurationService can return null whenever no configuration
     * service is present.
     */
    @Reference(unbind = "unsetConfigurationService", cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
    public void setConfigurationService(ConfigurationService svc) {
        this.configurationService.set(svc);
    }

    public void unsetConfigurationService(ConfigurationService svc) {
        this.configurationService.compareAndSet(svc, null);
    }

    @Reference(unbind = "unsetPostProductProvisionOperation", cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
    public void setPostProductProvisionOperation(PostProductProvisionOperation postProductProvisionOperation) {
        // Only one post-product operation is held; binding another replaces the previous one, and
        // each bind or unbind logs the operation's description.
        this.postProductProvisionOperation.set(postProductProvisionOperation);
        logger.info("Enabled Post product provision operation: {}", postProductProvisionOperation.getDescription());
    }

    public void unsetPostProductProvisionOperation(PostProductProvisionOperation postProductProvisionOperation) {
        this.postProductProvisionOperation.compareAndSet(postProductProvisionOperation, null);
        logger.info("Disabled Post product provision operation: {}", postProductProvisionOperation.getDescription());
    }

    @Reference(unbind = "unsetPostFixProvisionOperation", cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
    public void setPostFixProvisionOperation(PostFixProvisionOperation postFixProvisionOperation) {
        // Only one post-fix operation is held at a time; the jobs built afterwards see whichever
        // one is bound when they are created.
        this.postFixProvisionOperation.set(postFixProvisionOperation);
        logger.info("Enabled Post fix provision operation: {}", postFixProvisionOperation.getDescription());
    }

    public void unsetPostFixProvisionOperation(PostFixProvisionOperation postFixProvisionOperation) {
        this.postFixProvisionOperation.compareAndSet(postFixProvisionOperation, null);
        logger.info("Disabled Post fix provision operation: {}", postFixProvisionOperation.getDescription());
    }

    @Reference(unbind = "unsetLifecycleOperationsService")
    public void setLifecycleOperationsService(LifecycleOperationsService lifecycleService) {
        this.lifcycleOperationsService.set(lifecycleService);
    }

    public void unsetLifecycleOperationsService(LifecycleOperationsService lifecycleService) {
        this.lifcycleOperationsService.compareAndSet(lifecycleService, null);
    }

    @Reference(unbind = "unsetEventAdmin")
    public void setEventAdmin(EventAdmin eventAdminService) {
        this.eventAdmin.set(eventAdminService);
    }

    public void unsetEventAdmin(EventAdmin eventAdminService) {
        this.eventAdmin.compareAndSet(eventAdminService, null);
    }

    @Reference(unbind = "unSetLocalInstallationRepositoryService")
    public void setLocalInstallationRepositoryService(LocalInstallationRepositoryService localInstallationRepoService) {
        this.localInstallationRepositoryService.set(localInstallationRepoService);
    }

    public void unSetLocalInstallationRepositoryService(LocalInstallationRepositoryService localInstallationRepoService) {
        this.localInstallationRepositoryService.compareAndSet(localInstallationRepoService, null);
    }

    @Reference(unbind = "unsetProxySelector")
    public void setProxySelector(ProxySelector proxySelector) {
        // The selector bound here is read by each script and fix job path whenever it needs to
        // compute proxies.
        this.proxySelector.set(proxySelector);
    }

    public void unsetProxySelector(ProxySelector proxySelector) {
        this.proxySelector.compareAndSet(proxySelector, null);
    }
}
