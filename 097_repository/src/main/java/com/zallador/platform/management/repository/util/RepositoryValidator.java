/*
 * Answers validation requests for repositories described by a RepositoryValidation. It reports
 * which platforms a repository serves, checks whether a master repository can be reached with the
 * given credentials and what version it reports, and passes the user's answer to a fix server's
 * privacy prompt. The repository type (master, mirror or image) and its content string ("fix" or
 * "product", in any letter case) pick the path. Fix content goes through the fix service and the
 * fix repository manager, and product content through the security service and product repository
 * management. The services are injected once in the constructor and shared by every call, and
 * RepositoryValidatorHelper builds the remote fix descriptor that the fix paths log into.
 */
package com.zallador.platform.management.repository.util;

import com.zallador.fixinstall.spm.api.FixProxyData;
import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixRepositoryManagerService;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote;
import com.zallador.fixinstall.spm.statistics.api.IPrivacyResponse;
import com.zallador.platform.management.common.exceptions.MasterRepositoryValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.OperatingSystem;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.validation.RepositoryValidation;
import com.zallador.platform.management.common.repository.validation.RepositoryValidationResult;
import com.zallador.platform.management.repository.impl.ImageRepositorySupport;
import com.zallador.platform.management.repository.impl.RepoSvcImpl;
import com.zallador.platform.management.repository.impl.RepositoryValidationResultImpl;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.ProductRepositoryDescriptor;
import com.zallador.plm.sd.repository.ProductRepositoryService;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;
import com.zallador.plm.sd.repository.units.Product;
import com.zallador.plm.sd.security.SdSecurityException;
import com.zallador.plm.sd.security.SdSecurityService;
import com.zallador.plm.sd.security.SecurityToken;
import com.zallador.plm.status.LoginStatus;

import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.slf4j.Logger;

public class RepositoryValidator {

    /**
     * Message key thrown by both fix-server paths (connectivity and privacy response) when no fix
     * service was injected.
     */
    private static final String NO_FIX_SERVICE_AVAILABLE = "SPMREPE0101";
    /**
     * Only these two exact, case-sensitive strings map to a privacy choice in
     * sendValidateResponse; any other status sends nothing.
     */
    private static final String YES_RESPONSE = "yes";
    private static final String NO_RESPONSE = "no";
    private static Logger logger = LoggerFactory.getSlf4jLogger(RepositoryValidator.class);

    /**
     * Marker compared against the login status version: when the server reports it, the product
     * path reads the version from the repository itself, and it is also the fallback result when
     * that reading fails.
     */
    private static final String UNKNOWN_VERSION = "Unknown";

    private IFixService fixService;

    private SdSecurityService secSvc;

    private ProductRepositoryManagementService productRepoMgmtSvc;

    private IFixRepositoryManagerService iFixRepositoryManagerService;

    /**
     * Consulted with the repository location on each fix-server login to decide whether proxy data
     * goes into the provision options.
     */
    private ProxySelector proxySelector;

    /**
     * Stores the collaborators without checks; only fixService is tested for null later, and only
     * in the fix-server paths.
     */
    public RepositoryValidator(final IFixService fixService, final SdSecurityService secSvc,
            final ProductRepositoryManagementService productRepoMgmtSvc,
            final IFixRepositoryManagerService iFixRepositoryManagerService, final ProxySelector proxySelector) {
        this.fixService = fixService;
        this.secSvc = secSvc;
        this.productRepoMgmtSvc = productRepoMgmtSvc;
        this.iFixRepositoryManagerService = iFixRepositoryManagerService;
        this.proxySelector = proxySelector;
    }

    /**
     * Returns a platform list chosen by type: master gives "ALL", a fix mirror is resolved through
     * its registered repository, a fix image is read from the local file behind its URI, and a
     * product image is handed to ImageRepositorySupport. Any other combination, such as a product
     * mirror or a master-less unknown type, returns null. A null validation is rejected with
     * IllegalArgumentException before the type is read.
     */
    public String validateRepositoryPlatforms(RepositoryServiceEx repositoryService,
            RepositoryValidation repositoryValidation) throws PlatformManagerException {

        if (repositoryValidation == null) {
            String errorMsg = Resources.getMessage("SPMREPE0116", RepoSvcImpl.class);
            throw new IllegalArgumentException(errorMsg);
        }

        if (repositoryValidation.getType() == RepositoryType.MASTER) {
            return "ALL";
        } else if (repositoryValidation.getType() == RepositoryType.MIRROR && isFixesRepoValidation(repositoryValidation)) {
            return validateFixMirrorRepositoryPlatforms(repositoryService, repositoryValidation);
        } else if (repositoryValidation.getType() == RepositoryType.IMAGE) {
            if (isFixesRepoValidation(repositoryValidation)) {
                try {
                    // The location has to parse as a URI naming a local file; syntax errors and
                    // failures from the manager are wrapped in PlatformManagerException.
                    FixRepoDescLocal imageDescriptor = new FixRepoDescLocal("Fix image", new File(new URI(repositoryValidation.getLocation())));
                    return iFixRepositoryManagerService.getRepositoryPlatforms(imageDescriptor);
                } catch (URISyntaxException | ProvisionException | FixServiceException e) {
                    throw new PlatformManagerException(e);
                }
            } else {
                return ImageRepositorySupport.getPlatformsForImage(URI.create(repositoryValidation.getLocation()),
                        productRepoMgmtSvc);
            }
        } else {
            return null;
        }
    }

    /**
     * The local path comes from the registered repository support, found by its location (a path or
     * file URI). An unregistered location fails with SPMREPE0130.
     */
    private String validateFixMirrorRepositoryPlatforms(RepositoryServiceEx repositoryService,
            RepositoryValidation repositoryValidation) throws PlatformManagerException {
        RepositorySupport repoSupport = null;
        try {
            for (Repository r : repositoryService.listRepositories("fix")) {
                // Matches either on the exact string of the stored URI or, for file URIs, on equal
                // File paths, so a plain path such as /repo/fix matches a stored file:/repo/fix
                // because both give the path /repo/fix.
                if (r.getLocation() != null && (r.getLocation().toString().equals(repositoryValidation.getLocation())
                        || "file".equals(r.getLocation().getScheme()) && new File(r.getLocation()).getPath().equals(new File(repositoryValidation.getLocation()).getPath()))) {
                    repoSupport = repositoryService.getRepositorySupport(r.getName());
                }
            }
        } catch (IOException e) {
            throw new PlatformManagerException(e);
        }
        if (repoSupport == null) {
            throw new PlatformManagerException("SPMREPE0130", new String[] {repositoryValidation.getLocation()}, this);
        } else {
            // Built from the registered repository's own location rather than the requested
            // string, so both spellings of the same path reach the same directory.
            FixRepoDescLocal repo =
                    new FixRepoDescLocal("Fix mirror", new File(repoSupport.getRepository().getLocation()), false);

            try {
                return iFixRepositoryManagerService.getRepositoryPlatforms(repo);
            } catch (ProvisionException | FixServiceException e) {
                throw new PlatformManagerException(e);
            }
        }
    }

    /**
     * Checks a repository before it is used. Images are not contacted: fix images yield "ALL",
     * product images the version read from the image, and an image without a location yields null.
     * Mirrors and other non-master types yield "ALL" with no check. A master is contacted only
     * after location, user name and password are all non-null and non-empty, and its content then
     * picks the fix or product check; content other than "fix" or "product" ends with null.
     */
    public RepositoryValidationResult validateRepositoryConnectivityAndProvideResult(RepositoryServiceEx repositoryService,
            RepositoryValidation repositoryValidation, ProductRepositoryService productRepositoryService)
            throws PlatformManagerException {

        if (repositoryValidation == null) {
            String errorMsg = Resources.getMessage("SPMREPE0116", RepoSvcImpl.class);
            throw new IllegalArgumentException(errorMsg);
        }

        if (repositoryValidation.getType() == RepositoryType.IMAGE) {
            if (isFixesRepoValidation(repositoryValidation)) {
                return new RepositoryValidationResultImpl("ALL");
            } else if (repositoryValidation.getLocation() != null) {
                String versionForImage = ImageRepositorySupport.getVersionForImage(URI.create(repositoryValidation.getLocation()),
                        productRepoMgmtSvc);
                return new RepositoryValidationResultImpl(versionForImage);
            } else {
                return null;
            }
        } else if (!requireRepositoryConnectivityValidation(repositoryValidation)) {
            return new RepositoryValidationResultImpl("ALL");
        }

        // Location is checked before credentials, so a request missing both reports SPMREPE0117.
        if (isNullOrEmpty(repositoryValidation.getLocation())) {
            String errorMsg = Resources.getMessage("SPMREPE0117", RepoSvcImpl.class);
            throw new MasterRepositoryValidationException(errorMsg);
        }
        if (isNullOrEmpty(repositoryValidation.getUserName())
                || isNullOrEmpty(repositoryValidation.getPassword())) {
            String errorMsg = Resources.getMessage("SPMREPE0118", RepoSvcImpl.class);
            throw new MasterRepositoryValidationException(errorMsg);
        }
        if (isFixesRepoValidation(repositoryValidation)) {
            return handleFixesRepositoryValidation(repositoryValidation);
        } else {
            return handleProductRepositoryValidationAndProvideVersion(repositoryService, repositoryValidation,
                    productRepositoryService);
        }
    }

    /**
     * Records the user's privacy choice on a fix server. Apart from a missing fix service or a
     * location that fails proxy setup, every problem ends quietly: an invalid descriptor or a
     * failed login is logged at debug level and returns, and missing privacy data or a status
     * other than "yes" or "no" returns without setting anything.
     */
    public void sendValidateResponse(String privacyStatus, RepositoryValidation repositoryValidation)
            throws PlatformManagerException {
        if (fixService == null) {
            throw new PlatformManagerException(NO_FIX_SERVICE_AVAILABLE, this);
        }
        FixRepoDescRemote repo;
        try {
            repo = RepositoryValidatorHelper.getRepositoryDescription(repositoryValidation);
        } catch (MasterRepositoryValidationException e1) {
            logger.debug("Repository description not valid for send validate response", e1);
            return;
        }
        // The privacy response is requested only after a successful login with this descriptor and
        // these proxy options.
        IStatus loginRepoStatus = fixService.loginRepo(repo, createProvisionOptionsWithProxy(repositoryValidation));
        if (!loginRepoStatus.isOK()) {
            logger.debug("Repository login status {} for send validate response", loginRepoStatus.getMessage());
            return;
        }
        IPrivacyResponse privacyData = fixService.getPrivacyResponse(repo);
        if (privacyData == null) {
            return;
        }

        // A null or unrecognised status leaves the answer null, so the check below returns before
        // touching privacyData.
        IPrivacyResponse.UserPrivacyChoice userPrivacyAnswer = null;
        if (YES_RESPONSE.equals(privacyStatus)) {
            userPrivacyAnswer = IPrivacyResponse.UserPrivacyChoice.YES;
        }
        if (NO_RESPONSE.equals(privacyStatus)) {
            userPrivacyAnswer = IPrivacyResponse.UserPrivacyChoice.NO;
        }
        if (userPrivacyAnswer == null) {
            return;
        }
        privacyData.setUserPrivacyAnswer(userPrivacyAnswer);
    }

    /**
     * Case-insensitive, so "FIX" and "Fix" also select the fix paths; a null content is treated as
     * not fix.
     */
    private boolean isFixesRepoValidation(RepositoryValidation repositoryValidation) {
        return "fix".equalsIgnoreCase(repositoryValidation.getContent());
    }

    /**
     * Only master repositories are contacted during connectivity validation; every other type
     * passes unchecked.
     */
    private boolean requireRepositoryConnectivityValidation(RepositoryValidation repositoryValidation) {
        return repositoryValidation.getType() == RepositoryType.MASTER;
    }

    private boolean isNullOrEmpty(String string) {
        return (string == null) || string.isEmpty();
    }

    /**
     * Builds login options for the fix service. Proxy data is set only when ProxyHelper returns
     * some for this location and selector, otherwise the options carry none. A location that is
     * not a valid URI, or an IOException during the proxy lookup, becomes a
     * PlatformManagerException.
     */
    private ProvisionOptions createProvisionOptionsWithProxy(RepositoryValidation repoValidation)
            throws PlatformManagerException {
        ProvisionOptions provisionOptions = new ProvisionOptions();
        try {
            URI locationURI = new URI(repoValidation.getLocation());
            FixProxyData fixProxyData = ProxyHelper.createFixProxyData(this.proxySelector, locationURI);
            if (fixProxyData != null) {
                provisionOptions.setProxyData(fixProxyData);
            }

        } catch (URISyntaxException | IOException ex) {
            throw new PlatformManagerException(ex);
        }
        return provisionOptions;
    }

    /**
     * Starts from "ALL" platforms and replaces them with the manager's list only when the remote
     * descriptor is of mirror type. It then logs in and attaches the server's privacy message when
     * the stored answer is PROMPT. A failed login without an exception is wrapped with key
     * SPMCOME0057 around the status message; with an exception the status message alone is used.
     */
    private RepositoryValidationResult handleFixesRepositoryValidation(RepositoryValidation repositoryValidation)
            throws PlatformManagerException {
        RepositoryValidationResultImpl repositoryValidationResultImpl =
                new RepositoryValidationResultImpl("ALL");
        if (fixService == null) {
            throw new PlatformManagerException(NO_FIX_SERVICE_AVAILABLE, this);
        }
        // An invalid location fails here, before any platform lookup or login.
        FixRepoDescRemote repo = RepositoryValidatorHelper.getRepositoryDescription(repositoryValidation);
        FixRepoDesc.FixRepoType repoType = repo.getRepoType();
        if (FixRepoDesc.FixRepoType.MIRROR == repoType) {
            try {
                // The platform lookup runs before the login, so a mirror's platforms are read even
                // if the login that follows fails.
                String platforms = iFixRepositoryManagerService.getRepositoryPlatforms(repo);
                repositoryValidationResultImpl.setPlatforms(platforms);
            } catch (ProvisionException | FixServiceException e) {
                throw new PlatformManagerException(e);
            }
        }
        IStatus loginRepoStatus = fixService.loginRepo(repo, createProvisionOptionsWithProxy(repositoryValidation));
        if (!loginRepoStatus.isOK()) {
            if (loginRepoStatus.getException() == null) {
                throw new MasterRepositoryValidationException("SPMCOME0057", loginRepoStatus.getMessage());
            } else {
                throw new MasterRepositoryValidationException(loginRepoStatus.getMessage());
            }
        }
        IPrivacyResponse privacyResponse = fixService.getPrivacyResponse(repo);
        if (privacyResponse == null) {
            return repositoryValidationResultImpl;
        }
        IPrivacyResponse.UserPrivacyChoice userPrivacyAnswer = privacyResponse.getUserPrivacyAnswer();
        // Any other stored answer, or a null or empty message, leaves the confirm message unset,
        // so no statistics prompt is shown.
        if (IPrivacyResponse.UserPrivacyChoice.PROMPT == userPrivacyAnswer) {
            String privacyMessage = privacyResponse.getPrivacyMessage(true);
            if ((privacyMessage != null) && !privacyMessage.isEmpty()) {
                repositoryValidationResultImpl.setStatisticsConfirmMessage(privacyMessage);
            }
        }
        return repositoryValidationResultImpl;
    }

    /**
     * Runs only for content "product" and returns null otherwise. It logs in, validates the
     * credentials and takes the version from the login status. When that version is "Unknown" it
     * loads the repository to read release and platforms, and falls back to a per-operating-system
     * scan when either is empty; platforms are set only in this branch. The server message then
     * decides the outcome: none returns the result, type 1 fails with SPMCOME0055, and any other
     * type is returned with its message as the confirm message and the innovation flag set only
     * for IStatus.WARNING.
     */
    private RepositoryValidationResult handleProductRepositoryValidationAndProvideVersion(
            RepositoryServiceEx repositoryService, RepositoryValidation repositoryValidation,
            ProductRepositoryService productRepositoryService)
                    throws PlatformManagerException {
        if (isProductsRepoValidation(repositoryValidation)) {
            try {
                RepositoryValidationResultImpl repositoryValidationResultImpl =
                        new RepositoryValidationResultImpl(null, false, null, null);

                URI serverUri = new URI(repositoryValidation.getLocation());
                SecurityToken token = getSecurityToken(repositoryValidation, serverUri);
                LoginStatus loginStatus = getLoginStatus(serverUri, token);

                String version = loginStatus.getVersion();
                if (UNKNOWN_VERSION.equals(version)) {
                    // try to get the version manually
                    try {
                        // Unlike the descriptors in the fallback scan, this one is built without
                        // an operating-system code.
                        ProductRepositoryDescriptor pDesc = productRepositoryService.createDescriptor("",
                                new URI(repositoryValidation.getLocation()), null);
                        ProductRepository productRepository = productRepoMgmtSvc.loadRepository(pDesc, token);
                        Set<String> supportedPlatforms = productRepository.getSupportedPlatforms();
                        version = productRepository.getRelease();

                        if (version.isEmpty() || supportedPlatforms.isEmpty()) {
                            // The fallback adds every code it finds into supportedPlatforms
                            // itself, so the join below includes them.
                            version = getVersionAndPlatformsFor912AndEarlier(repositoryService, repositoryValidation,
                                    productRepositoryService, token, supportedPlatforms, version);
                        }

                        // Joined with commas in the set's iteration order: a set holding "a" and
                        // "b" gives "a,b", and an empty set gives an empty string.
                        repositoryValidationResultImpl.setPlatforms(
                                supportedPlatforms
                                        .stream()
                                        .collect(Collectors.joining(",")));
                    } catch (RepositoryException e) {
                        // A RepositoryException here does not fail validation: the version falls
                        // back to "Unknown" and platforms stay as they were at construction.
                        logger.debug("Exection when reading version/platforms for remote mirror", e);
                        version = UNKNOWN_VERSION;
                    }
                }
                repositoryValidationResultImpl.setVersion(version);

                LoginStatus.ServerMessage serverMessage = loginStatus.getServerMessage();
                if (serverMessage == null) {
                    return repositoryValidationResultImpl;
                }
                // A server message of type 1 rejects the repository, and the version gathered
                // above is not returned.
                if (serverMessage.getType() == 1) {
                    throw new MasterRepositoryValidationException("SPMCOME0055", serverMessage.getMessage());
                }
                repositoryValidationResultImpl.setInnovationRelease(serverMessage.getType() == IStatus.WARNING);
                repositoryValidationResultImpl.setInnovationConfirmMessage(serverMessage.getMessage());
                return repositoryValidationResultImpl;
            } catch (SdSecurityException | URISyntaxException e) {
                // Login errors and a location that is not a URI surface as
                // MasterRepositoryValidationException carrying the cause's message.
                logger.debug("[SPMREPE0120]", e);
                throw new MasterRepositoryValidationException(e.getMessage(), e);
            }
        }
        return null;
    }

    private SecurityToken getSecurityToken(RepositoryValidation repositoryValidation, URI serverUri)
            throws SdSecurityException, MasterRepositoryValidationException {
        // A null token is reported as SPMREPE0115 with the user name and location filled in.
        SecurityToken token =
                secSvc.login(serverUri, repositoryValidation.getUserName(), repositoryValidation.getPassword().toCharArray());
        if (token == null) {
            String errorMsg = Resources.getMessage("SPMREPE0115", new Object[] {repositoryValidation.getUserName(),
                    repositoryValidation.getLocation()}, RepoSvcImpl.class);
            throw new MasterRepositoryValidationException(errorMsg);
        }
        return token;
    }

    /**
     * When the credentials are not accepted, the login made in getSecurityToken is undone with
     * logout before throwing. Without an exception the status message is wrapped with key
     * SPMCOME0057; with one, the message is used directly.
     */
    private LoginStatus getLoginStatus(URI serverUri, SecurityToken token) throws MasterRepositoryValidationException {
        LoginStatus loginStatus = secSvc.validateCredentials(serverUri, token);
        if (!loginStatus.isOK()) {
            secSvc.logout(serverUri);
            if (loginStatus.getException() == null) {
                throw new MasterRepositoryValidationException("SPMCOME0057", loginStatus.getStatus().getMessage());
            } else {
                throw new MasterRepositoryValidationException(loginStatus.getStatus().getMessage());
            }
        }
        return loginStatus;
    }

    /**
     * Probes each operating system the repository service supports with a descriptor carrying its
     * code. Codes whose repository lists at least one product are added to the caller's platform
     * set. While the version is still empty, the first such product set provides it through
     * getVersionFromInstaller. Because that method returns "Unknown" rather than an empty string
     * when it finds nothing, only the first platform with products is consulted. A checked failure
     * ends the scan but keeps what was found so far.
     */
    private String getVersionAndPlatformsFor912AndEarlier(RepositoryServiceEx repositoryService,
            RepositoryValidation repositoryValidation,
            ProductRepositoryService productRepositoryService,
            SecurityToken token,
            Set<String> platforms,
            String version) {
        String foundVersion = version;
        // now, try to detect the installation for a platform
        try {
            for (OperatingSystem operatingSystem : repositoryService.getSupportedOSPlatforms()) {
                String code = operatingSystem.getCode();
                ProductRepositoryDescriptor pDesc = productRepositoryService.createDescriptor("",
                        new URI(repositoryValidation.getLocation()), code, null);
                ProductRepository productRepository =
                        productRepoMgmtSvc.loadRepository(pDesc, token);
                Set<Product> products = null;
                // Any exception, not only a checked one, skips just this code and the loop moves
                // on to the next.
                try {
                    products = productRepository.getProducts();
                } catch (Exception e) {
                    // Otherwise, unsupported platform and products will fail
                    continue;
                }
                if (!products.isEmpty()) {
                    platforms.add(code);
                    if (foundVersion.isEmpty()) {
                        foundVersion = getVersionFromInstaller(products);
                    }
                }
            }
        } catch (RepositoryException | IOException | URISyntaxException | PlatformManagerException e) {
            logger.debug("Exection when reading version/platforms for remote mirror", e);
        }

        if (foundVersion != null) {
            return foundVersion;
        }

        return UNKNOWN_VERSION;
    }

    private String getVersionFromInstaller(Set<Product> products) {
        String productVersion = products
                .stream()
                .filter(prod -> prod.getProductName().startsWith("CustomInstall"))
                .findFirst()
                .map(Product::getProductVersion)
                .orElse(null);
        if (productVersion == null) {
            return UNKNOWN_VERSION;
        }
        // Only return the first two parts of the version instead of the full version
        String[] versionNumbers = productVersion.split("\\.");
        if (versionNumbers.length < 2) {
            return productVersion;
        }
        return versionNumbers[0] + "." + versionNumbers[1];
    }

    /**
     * Case-insensitive match on "product"; anything else makes the product path return null.
     */
    private boolean isProductsRepoValidation(RepositoryValidation repositoryValidation) {
        return "product".equalsIgnoreCase(repositoryValidation.getContent());
    }
}
