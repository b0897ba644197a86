/*
 * Repository support for remote master repositories that are loaded through an SD security
 * service. getHandler resolves the platform and builds a descriptor, logs in only when the
 * security service holds no token for the location, then loads and caches the repository with that
 * token. Content, language and dependency queries all use this handler with the first platform in
 * the filter. login uses trusted credentials or a user and password, preferring the password
 * manager's entry for the repository. Import and export always throw; unload removes the cached
 * repository from the management service.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.repository.spi.AbstractSDRepositorySupport;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.ProductRepositoryDescriptor;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;
import com.zallador.plm.sd.security.SdSecurityException;
import com.zallador.plm.sd.security.SdSecurityService;
import com.zallador.plm.sd.security.SecurityToken;
import com.zallador.plm.sd.security.UserCredentials;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordManager;

import java.net.ProxySelector;
import java.net.URI;
import java.util.Collection;

import org.slf4j.Logger;

/**
 * Repository support for remote master repositories.
 */
public class RemoteRepoSupport extends AbstractSDRepositorySupport {
	
	private static final String EXPORT_NOT_SUPPORTED = "SPMREPE0047";
	private static final String PASSMAN_CLEANUP_FAILURE = "[SPMREPW0046]";
	private static final String IMPORT_NOT_SUPPORTED = "SPMREPE0045";
	private static final String LOAD_FAILED = "SPMREPE0044";
	private static final String LOAD_NULL_RESULT = "SPMREPE0113";
	private static final String LOGIN_FAILED = "SPMREPE0043";
	private static final String NO_SECURITY = "SPMREPE0042";
	
	private static Logger logger = LoggerFactory.getSlf4jLogger(RemoteRepoSupport.class);

	public RemoteRepoSupport(RepositoryDTO repo, RepositoryServiceEx repoSvc) {
		super(repo, repoSvc);
	}
	
	@Override
	public RepositoryType getRepositoryType() {
		return RepositoryType.MASTER;
	}

	@Override
	public Collection<Artifact> getContent(RepositoryFilter filter) throws PlatformManagerException {
		// resolveFilter runs first, so the platform is taken from the filter as resolveFilter
		// leaves it.
		resolveFilter(filter);
		ProductRepository sdRepo = getHandler(getPlatform(filter));
		return SDRepoHelper.getContent(sdRepo, filter);
	}
	
	@Override
	public Collection<Language> getLanguages(RepositoryFilter filter) throws PlatformManagerException {
		resolveFilter(filter);
		ProductRepository sdRepo = getHandler(getPlatform(filter));
		return SDRepoHelper.getLanguages(sdRepo, filter, new LanguageFactory(getInventoryService()));
	}
	
	/**
	 * With ignoreCachedLoginToken true the repository is reloaded even when it is cached, but the
	 * login step is still skipped if the security service already holds a token for the URI.
	 */
	public ProductRepository getHandler(String platform, boolean ignoreCachedLoginToken) throws PlatformManagerException {
		if (this.handler == null || ignoreCachedLoginToken) {
			try  {
                // The platform returned by validatePlatform is the one the descriptor is built
                // with.
                platform = validatePlatform(platform);
                ProductRepositoryDescriptor pDesc = this.repoSvc.getProductRepositoryService()
                        .createDescriptor(this.repo.getName(),
                                          this.repo.getLocation(),
                                          platform,
                                          null);
                URI uri = repo.getLocation();
                String pwd = repo.getPassword();
                ProductRepositoryManagementService prodRepoSvc = this.repoSvc.getRepoMgmtSvc();
                SdSecurityService secSvc = this.repoSvc.getSecurityService();
                // This exception is thrown inside the try, so the catch below rewraps it as a load
                // failure.
                if (secSvc == null) {
					throw new PlatformManagerException(NO_SECURITY, this);
				}
                // The token is read again after the login, so loadRepository gets whatever token
                // the login stored.
                if (secSvc.getSecurityToken(uri) == null) {
					login(uri, pwd, secSvc);
				}
				
				this.handler = prodRepoSvc.loadRepository(pDesc,  secSvc.getSecurityToken(uri));
			} catch (Exception e) {
				// Every failure in the block, including the checks above, is reported as a load
				// failure with the repository name and the cause's message.
				throw new PlatformManagerException(LOAD_FAILED, new Object[] {this.repo.getName(), e.getMessage()}, e, this);
			}
		}
		// A null result from loadRepository raises its own error, so callers never receive null.
		if (this.handler == null)
			throw new PlatformManagerException(LOAD_NULL_RESULT, new Object[] {this.repo.getName()}, RemoteRepoSupport.class);
		return (ProductRepository) this.handler;
	}
	
	@Override
	public ProductRepository getHandler(String platform) throws PlatformManagerException {
		return getHandler(platform, false);
	}

	/**
	 * With trusted auth the login uses credentials that hold only the URI, and its result is not
	 * checked. Otherwise a login is attempted only for a non-empty pwd, and a null token fails it.
	 * A null or empty pwd skips the login entirely.
	 */
	public void login(URI uri, String pwd, SdSecurityService secSvc)
			throws SdSecurityException, PlatformManagerException {
		if (repo.useTrustedAuth()) {
            UserCredentials userCredentials = new UserCredentials(null, null, uri, UserCredentials.AuthType.TRUSTED);
            secSvc.login(uri, userCredentials);
        } else if (pwd != null && pwd.length() > 0) {
            SecurityToken token = secSvc.login(uri, this.repo.getUser(), decrypt(this.repo.getPassword()));
            if (token == null)
                throw new PlatformManagerException(LOGIN_FAILED, new Object[] { this.repo.getUser(), this.repo.getName() }, this);
        }
	}
	
	@Override
	protected Collection<Artifact> getGeneralDependencies(Collection<Artifact> artifacts, RepositoryFilter filter) throws PlatformManagerException {
		return SDRepoHelper.getDependencies(artifacts, getHandler(getPlatform(filter)));
	}

	/**
	 * Returns the password manager's characters for the repository name when available, otherwise
	 * the characters of the given string; the user and password login takes a char array.
	 */
	private char[] decrypt(String string) {
		PasswordManager passman = this.repoSvc.getPassman();
		char[] chars;
		if (passman != null) {
			WmSecureString pwd = passman.retrievePassword(this.repo.getName());
			if (pwd != null) {
				chars = pwd.getChars();
			}
			else {
				chars = string.toCharArray();
			}
		}
		else {
			chars = string.toCharArray();
		}
		return chars;
	}

	@Override
	public Job<?> importArtifacts(RepositorySupport srcRepo, Collection<Artifact> products, boolean includeDeps, RepositoryFilter filter,
			ProxySelector proxySelector) throws PlatformManagerException {
		throw new PlatformManagerException(IMPORT_NOT_SUPPORTED, this);
	}
	@Override
	public void removeRepository(boolean delete) {
		// The cached repository is released before the password entry is cleaned up.
		unload(delete);

		final String pwd = this.repo.getPassword();

		// Only a stored password equal to the repository name leads to removing the password
		// manager entry under that name; a failed removal is only logged as a warning.
		if (repo.getName().equals(pwd)) {

			final PasswordManager passman = this.repoSvc.getPassman();
			if (!(passman.removePassword(pwd))) {
				logger.warn(PASSMAN_CLEANUP_FAILURE, this.repo.getName());
			}
		}
	}
	
	@Override
	public Job<?> export(final String location, final Collection<Artifact> artifacts, final RepositoryFilter filter,
			final boolean deps, final ProxySelector proxySelector) throws PlatformManagerException {
		throw new PlatformManagerException(EXPORT_NOT_SUPPORTED, this);
	}
	
	/**
	 * Only the first platform from the collection's iterator is used, e.g. ["w64","lnx"] as a list
	 * yields "w64". A null or empty collection yields null.
	 */
	private String getPlatform(RepositoryFilter filter) {
		Collection<String> platforms = filter.getPlatform();
		if (platforms != null && !platforms.isEmpty()) {
			return platforms.iterator().next();
		}
		return null;
	}
	
	@Override
	public void unload(boolean delete) {
		if (this.handler == null)
			return; /* Repository was never loaded so nothing to do here. */

		ProductRepositoryManagementService mgrSvc = this.repoSvc.getRepoMgmtSvc();

		// The handler is cleared only when the management service is present; without it, the
		// cached repository stays in place for later calls.
		if (mgrSvc != null) {
			mgrSvc.remove((ProductRepository) this.handler);
			this.handler = null;
		}
	}
}
