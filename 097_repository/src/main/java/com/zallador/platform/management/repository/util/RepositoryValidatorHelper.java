/*
 * Builds the remote fix-repository descriptor, with the validation's credentials, that
 * RepositoryValidator uses to log into a fix server and to read its platforms and privacy
 * response.
 */
package com.zallador.platform.management.repository.util;

import com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote;
import com.zallador.fixinstall.spm.api.repo.FixRepoHost;
import com.zallador.platform.management.common.exceptions.MasterRepositoryValidationException;
import com.zallador.platform.management.common.repository.validation.RepositoryValidation;
import com.zallador.platform.management.util.LoggerFactory;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;

public class RepositoryValidatorHelper {

    /**
     * Every descriptor built here carries this same name, whatever server it points to.
     */
    public static final String FIXES_DESCR_REMOTE = "ConnectivityTestRepoDescr";

    private static Logger logger = LoggerFactory.getSlf4jLogger(RepositoryValidatorHelper.class);

    /**
     * A location containing both the server and repository strings of FixRepoHost.EMPOWER_REPO
     * maps to that predefined host, and any other location must parse as a URL. User name and
     * password are copied onto the descriptor. Syntax errors are logged at debug level and
     * rethrown as MasterRepositoryValidationException.
     */
    public static FixRepoDescRemote getRepositoryDescription(RepositoryValidation repositoryValidation)
            throws MasterRepositoryValidationException {
        try {
            String empowerServer = FixRepoHost.EMPOWER_REPO.getServer();
            String empowerRepository = FixRepoHost.EMPOWER_REPO.getRepo();
            String repositoryLocation = repositoryValidation.getLocation();

            FixRepoDescRemote repositoryDescription;
            if ((repositoryLocation.contains(empowerServer)) && (repositoryLocation.contains(empowerRepository))) {
                repositoryDescription = new FixRepoDescRemote(FIXES_DESCR_REMOTE, FixRepoHost.EMPOWER_REPO);
            } else {
                repositoryDescription = new FixRepoDescRemote(FIXES_DESCR_REMOTE, new URL(repositoryLocation));
            }
            repositoryDescription.setEmpowerUserId(repositoryValidation.getUserName());
            repositoryDescription.setEmpowerPassword(repositoryValidation.getPassword().toCharArray());
            return repositoryDescription;
        } catch (URISyntaxException | MalformedURLException e) {
            logger.debug("[SPMREPE0119]", e);
            throw new MasterRepositoryValidationException(e.getMessage(), e);
        }
    }

}
