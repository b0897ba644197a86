/*
 * Implements the repository service by routing each public call to one of three helpers.
 * RepositoryManager handles registration, listing, discovery, refresh and configuration files.
 * RepositoryOperations handles content, dependencies, import, export, publishing and decryption. A
 * RepositoryValidator is built anew for each validation call. The OSGi runtime injects the
 * collaborating services through the set and unset methods, and the helpers receive this instance,
 * whose getters expose those services. Many overloads only fill in defaults (null filter,
 * dependencies on, register on, remove off) before reaching one full-argument method. activate
 * starts a background refresh of every product repository and then every fix repository.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.fixinstall.spm.api.IFixManagerService;
import com.zallador.fixinstall.spm.api.IFixRepositoryManagerService;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixServiceProvider;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.inventory.OperatingSystem;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.dto.PlatformDTOFactory;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.common.repository.validation.RepositoryValidation;
import com.zallador.platform.management.common.repository.validation.RepositoryValidationResult;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.repository.util.RepositoryValidator;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.introspect.InstallerService;
import com.zallador.plm.sd.provision.api.ProvisioningService;
import com.zallador.plm.sd.repository.ProductRepositoryService;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;
import com.zallador.plm.sd.security.SdSecurityService;
import com.zallador.plm.sd.web.repository.WebRepositoryService;
import com.webmethods.sc.security.passman.PasswordManager;

import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import com.zallador.platform.management.common.repository.RepositoryService;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

@Component(service = { RepositoryService.class, RepositoryServiceEx.class })
public class RepoSvcImpl implements RepositoryServiceEx
{
    // Message key logged at warn level, together with the repository name, when one repository
    // fails to refresh; the refresh thread then moves on to the next repository.
    private static final String REFRESH_FAILED = "[SPMREPW0052]";

    // Message key logged at error level when the fix pass of the startup refresh aborts, for
    // example because listing the fix repositories threw.
    private static final String FIX_REPO_READ_FAILURE = "[SPMREPE0051]";

    // Message key logged at error level when the product pass of the startup refresh aborts; the
    // fix pass still runs afterwards.
    private static final String PROD_REPO_READ_FAILURE = "[SPMREPE0050]";

    private static Logger logger = LoggerFactory.getSlf4jLogger(RepoSvcImpl.class);

    // Name given to the thread started by activate.
    private static final String REPO_THREAD = "Repository Service Startup Thread";

    // Error key raised by publish when a realm or a user collection is supplied.
    private static final String PUBLISH_REALM_UNSUPP = "SPMREPE0108";

    private ProductRepositoryManagementService prodRepoMgmtSvc;

    // Kept in an AtomicReference so that unbinding clears it only if it still holds the instance
    // being unbound, through compareAndSet.
    private AtomicReference<IFixRepositoryManagerService> iFixRepositoryManagerService = new AtomicReference<>();

    private JobManagerExService jobSvc;

    private PasswordManager passman;

    private SdSecurityService secSvc;

    private InstallerService installerSvc;

    private InventoryExService inventorySvc;

    private WebRepositoryService webRepoSvc;

    private ConfigurationService configSvc;

    // Null until getRsHelper first builds it.
    private RepositorySupportHelper rsHelper;

    // Null until getRepositoryManager first builds it; almost every registration, listing and
    // refresh call goes through it.
    private RepositoryManager repoMgr;

    // Null until getRepositoryOperations first builds it; content, import, export and publish
    // calls go through it.
    private RepositoryOperations opsMgr;

    private ProductRepositoryService prodRepoSvc;

    private ProvisioningService sdProvisioningService;

    // Follows the same compareAndSet unbind rule as iFixRepositoryManagerService.
    private final AtomicReference<IFixManagerService> fixManagerService = new AtomicReference<>();

    // Passed on to imports, exports and validators. It is null before binding or after unbinding,
    // and the helpers receive whatever value it holds at the time of the call.
    private ProxySelector proxySelector;

    public RepoSvcImpl()
    {
    }

    // Returns as soon as the thread starts, so other service calls can arrive while repositories
    // are still being refreshed.
    public void activate()
    {
        // Refresh all known product and fix repositories in a background thread.
        Thread t = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Product repositories are refreshed before fix repositories. A failure while
                // listing the product ones is logged and the fix pass still runs.
                try
                {
                    for(Repository repo : listRepositories("product"))
                    {
                        // The cast to RepositoryDTO happens here, outside doRefresh. A failed cast
                        // is therefore caught by the outer handler and ends the whole pass for
                        // that repository type.
                        doRefresh((RepositoryDTO)repo);
                    }
                }
                catch(Exception ex)
                {
                    logger.error(PROD_REPO_READ_FAILURE, ex);
                }
                try
                {
                    for(Repository repo : listRepositories("fix"))
                    {
                        doRefresh((RepositoryDTO)repo);
                    }
                }
                catch(Exception ex)
                {
                    logger.error(FIX_REPO_READ_FAILURE, ex);
                }
            }

            // Wraps refresh so that one failing repository is logged by name and does not stop the
            // loop over the remaining ones.
            private void doRefresh(RepositoryDTO repo)
            {
                try
                {
                    refresh(repo);
                }
                catch(Exception ex)
                {
                    logger.warn(REFRESH_FAILED, repo.getName(), ex);
                }
            }
        }, REPO_THREAD);
        t.start();
    }

    public Repository addRepository(String type, String location) throws IOException, PlatformManagerException
    {

        // Passes null and false for the manager's two extra arguments; their meaning is defined in
        // RepositoryManager.
        return getRepositoryManager().addRepository(type, location, null, false);
    }

    @Override
    public ConfigurationStatus removeRepository(String repositoryName) throws IOException, PlatformManagerException
    {
        // Defaults remove to false. The internal cleanup in deleteRepoConfiguration is the caller
        // here that passes true.
        return removeRepository(repositoryName, false);
    }

    @Override
    public ConfigurationStatus removeRepository(String name, boolean remove) throws IOException,
            PlatformManagerException
    {
        return getRepositoryManager().removeRepository(name, remove);
    }

    public Collection<Repository> listRepositories(String type) throws IOException, PlatformManagerException
    {
        return getRepositoryManager().listRepositories(type);
    }

    @SuppressWarnings("deprecation")
    public Collection<Artifact> getContent(String repositoryName) throws IOException, PlatformManagerException
    {
        // Passes a null filter to the RepositoryFilter overload, which hands it to
        // RepositoryOperations.getContent.
        return getContent(repositoryName, (RepositoryFilter)null);
    }

    @SuppressWarnings("deprecation")
    public Collection<Artifact> getContent(String repositoryName, String platform) throws PlatformManagerException,
            IOException
    {
        // A null platform is replaced by the current host platform inside getPlatformFilter.
        return getContent(repositoryName, getPlatformFilter(platform));
    }

    @SuppressWarnings("deprecation")
    public Job<?> importArtifacts(String from, String to, Collection<Artifact> artifacts, boolean dependencies,
            String platform) throws PlatformManagerException
    {
        return importArtifacts(from, to, artifacts, dependencies, getPlatformFilter(platform));
    }

    // Builds an empty filter narrowed to exactly one platform; a code P gives a filter whose
    // platform list is the one-element list [P]. A null code is first replaced by the inventory's
    // current platform code, which needs inventorySvc to be bound.
    private RepositoryFilter getPlatformFilter(String platform) throws PlatformManagerException
    {
        if(platform == null)
        {
            platform = getCurrentPlatform();
        }
        RepositoryFilter filter = RepositoryFilterFactory.createEmptyFilter();
        filter.setPlatform(Arrays.asList(new String[]
                               {
                                   platform
                               }));
        return filter;
    }

    private String getCurrentPlatform() throws PlatformManagerException
    {
        return inventorySvc.getPlatformInfo().getCode();
    }

    @SuppressWarnings("deprecation")
    public Job<?> importArtifacts(String from, String to, Collection<Artifact> artifacts) throws PlatformManagerException
    {
        // Defaults dependencies to true and the filter to null.
        return importArtifacts(from, to, artifacts, true, (RepositoryFilter)null);
    }

    @SuppressWarnings("deprecation")
    public Job<?> importArtifacts(String from, String to, Collection<Artifact> artifacts, boolean dependencies)
            throws PlatformManagerException
    {
        // Uses no filter and keeps the caller's dependencies flag.
        return importArtifacts(from, to, artifacts, dependencies, (RepositoryFilter)null);
    }

    public Collection<Repository> discoverRepositories(String host, String name, int port, String type)
            throws PlatformManagerException
    {
        // Defaults register to true, so repositories found by discovery are also registered.
        return discoverRepositories(host, name, port, type, true);
    }

    public Collection<Repository> discoverRepositories(String host, String name, int port, String type,
            boolean register) throws PlatformManagerException
    {
        // An IOException from the manager is rethrown wrapped in PlatformManagerException, because
        // this method declares only that type.
        try
        {
            return getRepositoryManager().discover(host, name, port, type, register);
        }
        catch(IOException ex)
        {
            throw new PlatformManagerException(ex);
        }
    }

    @SuppressWarnings("deprecation")
    public Job<?> exportArtifacts(String repositoryName, String directory, Collection<Artifact> artifacts,
            String platform) throws IOException, PlatformManagerException
    {
        // Always exports with dependencies included and a single-platform filter.
        return exportArtifacts(repositoryName, directory, artifacts, getPlatformFilter(platform), true);
    }

    @Override
    public Collection<OperatingSystem> getSupportedOSPlatforms()
    {
        // Never assigned, so every OperatingSystem built below carries a null version.
        String version = null;
        Collection<OperatingSystem> osPlatforms = new HashSet<>();

        // Each known code that is not in the unsupported set yields one entry. Codes listed in
        // RepoSvcUtils are skipped entirely.
        String[] codes = installerSvc.getKnownOSPlatformStrings();
        HashSet<String> unsupportedPlatforms = RepoSvcUtils.getUnsupportedPlatforms();

        for(String code : codes)
        {
            if(!unsupportedPlatforms.contains(code))
            {
                String display;
                // If the installer cannot describe a code, the code itself becomes the display
                // name, so the platform still appears in the result.
                try
                {
                    display = installerSvc.getOSPlatformDescription(code);
                }
                catch(Exception ex)
                {
                    display = code;
                }
                osPlatforms.add(PlatformDTOFactory.create(code, display, version));
            }

        }
        return osPlatforms;

    }

    @SuppressWarnings("deprecation")
    public Collection<Artifact> getDependencies(String repositoryName, Artifact dependee)
            throws PlatformManagerException
    {

        // Passes a null filter, so no platform narrowing is applied.
        return getDependencies(repositoryName, dependee, (RepositoryFilter)null);
    }

    @SuppressWarnings("deprecation")
    public Collection<Artifact> getDependencies(String repositoryName, Artifact dependee, String platform)
            throws PlatformManagerException
    {

        // A null platform means the current host platform.
        return getDependencies(repositoryName, dependee, getPlatformFilter(platform));
    }

    @Override
    public Collection<Artifact> getContent(String repositoryName, RepositoryFilter filter)
            throws PlatformManagerException, IOException
    {
        return getRepositoryOperations().getContent(repositoryName, filter);
    }

    public Job<?> importArtifacts(String from, String to, Collection<Artifact> artifacts, boolean dependencies,
            RepositoryFilter filter) throws PlatformManagerException
    {
        // Hands over the current proxySelector, which may be null if none is bound.
        return getRepositoryOperations().importArtifacts(from, to, artifacts, dependencies, filter, proxySelector);
    }

    @SuppressWarnings("deprecation")
    public Job<?> exportArtifacts(String repositoryName, String directory, Collection<Artifact> artifacts,
            RepositoryFilter filter) throws IOException, PlatformManagerException
    {
        // Defaults dependencies to true.
        return exportArtifacts(repositoryName, directory, artifacts, filter, true);
    }

    public Collection<Language> getLanguages(String repositoryName, RepositoryFilter filter)
            throws PlatformManagerException, IOException
    {
        return getRepositoryOperations().getLanguages(repositoryName, filter);
    }

    @SuppressWarnings("deprecation")
    public Job<?> exportArtifacts(String repositoryName, String directory, Collection<Artifact> artifacts,
            RepositoryFilter filter, boolean dependencies) throws IOException, PlatformManagerException
    {
        deleteRepoConfiguration(directory);
        return getRepositoryOperations().export(repositoryName, normalize(directory), artifacts, filter, dependencies,
                proxySelector);

    }

    // Derives the internal name from the last path element. For example, directory
    // /data/mirror/repoA gives REPOSITORY-repoA, which is then removed with remove set to true.
    private void deleteRepoConfiguration(String repoLocation) throws IOException, PlatformManagerException
    {
        // Remove the internal repository configuration registered for this location, if any.
        String internalRepositoryName = String.format("REPOSITORY-%s", new File(repoLocation).getName());


        removeRepository(internalRepositoryName, true);
    }

    private String normalize(String loc)
    {
        if(loc.startsWith("file://"))
            loc = loc.substring(7);
        return loc;
    }

    @SuppressWarnings("deprecation")
    public Collection<Artifact> getDependencies(String repositoryName, Artifact dependee, RepositoryFilter filter)
            throws PlatformManagerException
    {
        // Wraps the single artifact in a one-element immutable list and uses the collection
        // overload.
        return getDependencies(repositoryName, Collections.singletonList(dependee), filter);
    }

    @Override
    public Collection<Artifact> getDependencies(String repositoryName, Collection<Artifact> dependee,
            RepositoryFilter filter) throws PlatformManagerException
    {
        try
        {
            // An IOException from the operations helper is wrapped in PlatformManagerException,
            // the only checked type this method declares.
            return getRepositoryOperations().getDependencies(repositoryName, dependee, filter);
        }
        catch(IOException ioe)
        {
            throw new PlatformManagerException(ioe);
        }
    }

    @SuppressWarnings("deprecation")
    public String publish(String context, String repositoryName) throws PlatformManagerException
    {
        try
        {
            // Supplies null for token and users, and wraps the IOException that the four-argument
            // overload declares.
            return publish(context, repositoryName, null, null);
        }
        catch(IOException e)
        {
            throw new PlatformManagerException(e);
        }
    }

    @SuppressWarnings("deprecation")
    public String publish(String context, String repositoryName, String token, Collection<String> users)
            throws PlatformManagerException, IOException
    {
        // Forwards only repositoryName, with realm and users as null; context, token and users are
        // not passed on. The call therefore takes the supported branch of the three-argument
        // publish.
        return publish(repositoryName, null, null);
    }

    public String publish(String repositoryName) throws PlatformManagerException, IOException
    {
        return publish(repositoryName, null, null);
    }

    public String publish(String repositoryName, String realm, Collection<String> users)
            throws PlatformManagerException, IOException
    {
        // Only the case with neither a realm nor users is handled. Any non-null realm or user
        // collection raises PUBLISH_REALM_UNSUPP instead.
        if(realm == null && users == null)
        {
            List<URL> publishedUrls = getRepositoryOperations().publish(repositoryName, null, null);
            // The published URLs are joined with commas and no spaces: two URLs u1 and u2 give
            // "u1,u2".
            return publishedUrls.stream().map(u -> u.toString()).collect(Collectors.joining(","));
        }
        throw new PlatformManagerException(PUBLISH_REALM_UNSUPP, this);
    }

    public void unpublish(String repositoryName) throws PlatformManagerException, IOException
    {
        getRepositoryOperations().unpublish(repositoryName);
    }

    @Override
    public Collection<File> getConfigurations() throws IOException
    {
        return getRepositoryManager().getConfigurations();
    }

    @Override
    public Properties getConfiguration(String name) throws IOException
    {
        return getRepositoryManager().getConfiguration(name);
    }

    @Override
    public RepositorySupport getRepositorySupport(String code)
    {
        return getRepositoryManager().getRepositorySupport(code);
    }

    @Override
    public void refresh(RepositoryDTO repository) throws PlatformManagerException, IOException
    {
        // Also invoked by the activate thread once for each listed repository.
        getRepositoryManager().refresh(repository);
    }

    @Override
    public RepositoryFilter getProductFilter() throws PlatformManagerException
    {
        // Each installed product becomes one ID string, taken from an Artifact built from the
        // product id and its version string. The filter is then built from these IDs.
        Collection<Product> prods = getInventoryService().getInstalledProducts();
        Collection<String> pids = new ArrayList<>();
        for(Product p : prods)
        {
            pids.add(new Artifact(p.getId(), p.getVersion().getString()).toString());
        }
        return RepositoryFilterFactory.createProductIDsFilter(pids);
    }

    @Override
    public RepositoryValidationResult validateRepositoryConnectivityAndProvideStatus(RepositoryValidation validation)
            throws PlatformManagerException
    {
        // A new validator is built for each call from the services bound at that moment. The fix
        // repository manager is read from its AtomicReference and is null if unbound.
        return new RepositoryValidator(getFixService(), secSvc, prodRepoMgmtSvc, iFixRepositoryManagerService.get(),
                proxySelector).validateRepositoryConnectivityAndProvideResult(this, validation,
                getProductRepositoryService());
    }

    @Override
    public String validateRepositoryPlatforms(RepositoryValidation validation) throws PlatformManagerException
    {
        // Uses the same per-call validator construction as connectivity validation.
        return new RepositoryValidator(getFixService(), secSvc, prodRepoMgmtSvc, iFixRepositoryManagerService.get(),
                proxySelector).validateRepositoryPlatforms(this, validation);
    }

    @Override
    public void sendValidateResponse(String privacyStatus, RepositoryValidation repositoryValidation) throws PlatformManagerException
    {
        // Builds another fresh validator; nothing is kept between validation calls.
        new RepositoryValidator(getFixService(), secSvc, prodRepoMgmtSvc, iFixRepositoryManagerService.get(),
                proxySelector).sendValidateResponse(privacyStatus, repositoryValidation);
    }

    public String getReadme(String repositoryName, Artifact artifact) throws PlatformManagerException, IOException
    {
        return getRepositoryOperations().getReadme(repositoryName, artifact);
    }

    @Override
    public ProductRepositoryManagementService getRepoMgmtSvc()
    {
        return prodRepoMgmtSvc;
    }

    @Override
    public InventoryService getInventoryService()
    {
        return inventorySvc;
    }

    @Override
    public JobManagerExService getJobSvc()
    {
        return jobSvc;
    }

    @Override
    public InstallerService getInstallerService()
    {
        return installerSvc;
    }

    @Override
    public WebRepositoryService getWebPublishService()
    {
        return webRepoSvc;
    }

    @Override
    public PasswordManager getPassman()
    {
        return passman;
    }

    @Override
    public SdSecurityService getSecurityService()
    {
        return secSvc;
    }

    @Override
    public IFixService getFixService()
    {
        // The cast recovers the extended type of the inventory service; the stored field is
        // already an InventoryExService.
        return ((InventoryExService)getInventoryService()).getFixService();

    }

    @Override
    public IFixServiceProvider getFixServiceProvider()
    {
        return ((InventoryExService)getInventoryService()).getFixServiceProvider();
    }

    @Override
    public ConfigurationService getConfigSvc()
    {
        return configSvc;
    }

    @Override
    public RepositorySupportHelper getRsHelper()
    {
        // Built on first call with this service as its argument, then reused on every later call.
        if(rsHelper == null)
        {
            rsHelper = new RepositorySupportHelper(this);
        }
        return rsHelper;
    }

    @Override
    public RepositoryManager getRepositoryManager()
    {
        // Created lazily on first use. Every later call, including those from the startup thread,
        // gets the same instance.
        if(repoMgr == null)
        {
            repoMgr = new RepositoryManager(this);
        }
        return repoMgr;
    }

    @Override
    public RepositoryOperations getRepositoryOperations()
    {
        // Created lazily on first use and constructed with this service, then shared by all
        // content, import, export and publish calls.
        if(opsMgr == null)
        {
            opsMgr = new RepositoryOperations(this);
        }
        return opsMgr;
    }

    // Service dependency setters.
    @Reference(unbind = "unsetRepoMgmtSvc")
    public void setRepoMgmtSvc(ProductRepositoryManagementService svc)
    {
        prodRepoMgmtSvc = svc;
    }

    public void unsetRepoMgmtSvc(@SuppressWarnings("unused") ProductRepositoryManagementService svc)
    {
        // Clears the field whichever instance is being unbound, unlike the compareAndSet unbinds
        // further down.
        prodRepoMgmtSvc = null;
    }

    @Reference(unbind = "unsetJobSvc")
    public void setJobSvc(JobManagerExService svc)
    {
        jobSvc = svc;
    }

    public void unsetJobSvc(@SuppressWarnings("unused") JobManagerExService svc)
    {
        jobSvc = null;
    }

    @Reference(unbind = "unsetPassman")
    public void setPassman(PasswordManager svc)
    {
        passman = svc;
    }

    public void unsetPassman(@SuppressWarnings("unused") PasswordManager svc)
    {
        passman = null;
    }

    @Reference(unbind = "unsetSecSvc")
    public void setSecSvc(SdSecurityService svc)
    {
        secSvc = svc;
    }

    public void unsetSecSvc(@SuppressWarnings("unused") SdSecurityService svc)
    {
        secSvc = null;
    }

    @Reference(unbind = "unsetInstallerService")
    public void setInstallerService(InstallerService svc)
    {
        installerSvc = svc;
    }

    public void unsetInstallerService(@SuppressWarnings("unused") InstallerService svc)
    {
        installerSvc = null;
    }

    @Reference(unbind = "unsetInventorySvc")
    public void setInventorySvc(InventoryExService svc)
    {
        inventorySvc = svc;
    }

    // Takes the base InventoryService type as its parameter and clears the field regardless of the
    // argument.
    public void unsetInventorySvc(@SuppressWarnings("unused") InventoryService svc)
    {
        inventorySvc = null;
    }

    @Reference(unbind = "unsetWebRepoSvc")
    public void setWebRepoSvc(WebRepositoryService svc)
    {
        webRepoSvc = svc;
    }

    public void unsetWebRepoSvc(@SuppressWarnings("unused") WebRepositoryService svc)
    {
        webRepoSvc = null;
    }

    @Reference(unbind = "unsetConfigSvc")
    public void setConfigSvc(ConfigurationService svc)
    {
        configSvc = svc;
    }

    public void unsetConfigSvc(@SuppressWarnings("unused") ConfigurationService svc)
    {
        configSvc = null;
    }

    @Reference(unbind = "unsetProductRepositoryService")
    public void setProductRepositoryService(ProductRepositoryService svc)
    {
        this.prodRepoSvc = svc;
    }

    public void unsetProductRepositoryService(@SuppressWarnings("unused") ProductRepositoryService svc)
    {
        this.prodRepoSvc = null;
    }

    @Reference(unbind = "unsetSdProvisioningService")
    public void setSdProvisioningService(ProvisioningService svc)
    {
        this.sdProvisioningService = svc;
    }

    public void unsetSdProvisioningService(@SuppressWarnings("unused") ProvisioningService svc)
    {
        this.sdProvisioningService = null;
    }

    @Override
    public Collection<String> getCanonicals(File location)
    {
        // Returns an empty list for every location; the argument is never read.
        return Collections.emptyList();
    }

    @Override
    public String decrypt(String p)
    {
        // Delegates to RepositoryOperations, which creates the operations helper first if it does
        // not exist yet.
        return getRepositoryOperations().decrypt(p);
    }

    @Override
    public ProductRepositoryService getProductRepositoryService()
    {
        return prodRepoSvc;
    }

    @Override
    public ProvisioningService getSdProvisioningService()
    {
        return sdProvisioningService;
    }

    @Override
    public IFixManagerService getFixManagerService()
    {
        return fixManagerService.get();
    }

    @Reference(unbind = "unsetFixManagerService")
    public void setFixManagerService(IFixManagerService fixManagerService)
    {
        // Replaces whatever instance was held before.
        this.fixManagerService.set(fixManagerService);
    }

    public void unsetFixManagerService(IFixManagerService fixManagerService)
    {
        // Clears the reference only if it still holds the instance being unbound. An unbind that
        // arrives after a newer bind therefore leaves the newer service in place.
        this.fixManagerService.compareAndSet(fixManagerService, null);
    }

    @Override
    public IFixRepositoryManagerService getFixRepositoryManagerService()
    {
        return iFixRepositoryManagerService.get();
    }

    public void unsetIFixRepositoryManagerService(IFixRepositoryManagerService fixManagerService)
    {
        // Clears the reference only when the held instance is the one being unbound.
        this.iFixRepositoryManagerService.compareAndSet(fixManagerService, null);
    }

    @Reference(unbind = "unsetIFixRepositoryManagerService")
    public void setIFixRepositoryManagerService(IFixRepositoryManagerService fixManagerService)
    {
        this.iFixRepositoryManagerService.set(fixManagerService);
    }

    @Reference(unbind = "unsetProxySelector")
    public void setProxySelector(ProxySelector proxySelector)
    {
        this.proxySelector = proxySelector;
    }

    public void unsetProxySelector(ProxySelector proxySelector)
    {
        // The identity comparison keeps a newer selector when an older one is unbound after it.
        if(this.proxySelector == proxySelector)
        {
            this.proxySelector = null;
        }
    }
}
