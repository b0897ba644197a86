/*
 * Base for cluster and zone tasks. Subclasses implement execute and supply a message key through
 * getZoneClusterCreationError, which each connection helper here uses in its log entry and
 * NirvanaSPMException. getRealmNode is the entry point: with credentials it tries an authenticated
 * connection and falls back to an anonymous one; without credentials it connects anonymously.
 * createSessionAttributes builds candidate attribute sets for a URL, and both
 * createRealmNodeWithSessionAttributes overloads return the first node that connects. The returned
 * node is open, and the caller closes it.
 */
package com.zallador.platform.management.nirvana.configuration.clusters.tasks;

import com.pcbsys.foundation.drivers.configuration.fDriverConfig;
import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.RuntimeStatusException;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.configuration.impl.InterfaceParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClusterZoneTask {

    protected static final Logger _logger = LoggerFactory.getLogger(ClusterZoneTask.class);

    /**
     * Static list holding only ONLINE, filled once by the static initializer and passed as the
     * expected status of every RuntimeStatusException thrown here.
     */
    private static List<RuntimeStatus> expectedStatus = new ArrayList<>();

    private InterfaceParser interfaceParser;

    private RuntimeComponentEx runtimeComponent;

    static {
        expectedStatus.add(RuntimeStatus.ONLINE);
    }

    public ClusterZoneTask(RuntimeComponentEx runtimeComponent, InterfaceParser interfaceParser) {
        this.runtimeComponent = runtimeComponent;
        this.interfaceParser = interfaceParser;
    }

    public abstract boolean execute() throws PlatformManagerException, IOException,
            nBaseClientException;

    public abstract String getZoneClusterCreationError();

    protected nRealmNode getRealmNode(String url, UserCredentials userCredentials) throws NirvanaSPMException,
            IOException {

        nRealmNode realmNode = null;

        try {
            // Null credentials select the anonymous path directly, with no authenticated attempt.
            if (userCredentials != null) {
                realmNode = attemptToGetRealmNodeUsingCredentials(url, userCredentials);
            } else {
                realmNode = attemptToGetRealmNodeWithoutCredentials(url);
            }
        } catch (nIllegalArgumentException e) {
            _logger.error(getZoneClusterCreationError(), e.getLocalizedMessage(), e);
            throw new NirvanaSPMException(getZoneClusterCreationError(), e, this);
        }

        return realmNode;
    }

    protected nRealmNode attemptToGetRealmNodeUsingCredentials(String url, UserCredentials userCredentials)
            throws NirvanaSPMException, nIllegalArgumentException, IOException {
        nRealmNode realmNode = null;

        try {
            realmNode = createRealmNodeWithSessionAttributes(createSessionAttributes(url),
                    userCredentials.getUserName(), userCredentials.getPassword());
        } catch (nIllegalArgumentException e) {
            _logger.error(getZoneClusterCreationError(), e.getLocalizedMessage(), e);
            throw new NirvanaSPMException(getZoneClusterCreationError(), e, this);
        } catch (NirvanaSPMException e) {
            // If every credentialed attempt fails, the connection is retried without user name and
            // password on a freshly built attribute list. A NirvanaSPMException from building the
            // first list also leads here. If this retry fails, its exception propagates.
            realmNode = createRealmNodeWithSessionAttributes(createSessionAttributes(url));
        }
        return realmNode;
    }

    protected nRealmNode createRealmNodeWithSessionAttributes(
            List<nSessionAttributes> generatedSessionAttributes, String userName, String password)
            throws NirvanaSPMException {

        nBaseAdminException failedToCreateNodeWithCredentials = null;
        // Returns on the first success. Each nBaseAdminException replaces the previous one, so
        // only the last failure becomes the cause. An empty list skips the loop and throws with a
        // null cause.
        for (nSessionAttributes sessionAttributes : generatedSessionAttributes) {
            try {
                return new nRealmNode(sessionAttributes, userName, password);
            } catch (nBaseAdminException e) {
                failedToCreateNodeWithCredentials = e;
            }
        }
        _logger.error(getZoneClusterCreationError(),
                failedToCreateNodeWithCredentials != null ? failedToCreateNodeWithCredentials.getLocalizedMessage()
                        : null,
                failedToCreateNodeWithCredentials);
        throw new NirvanaSPMException(getZoneClusterCreationError(),
                failedToCreateNodeWithCredentials, this);

    }

    protected nRealmNode attemptToGetRealmNodeWithoutCredentials(String url) throws NirvanaSPMException, IOException {
        nRealmNode realmNode = null;
        try {
            realmNode = createRealmNodeWithSessionAttributes(createSessionAttributes(url));
        } catch (nIllegalArgumentException e) {
            _logger.error(getZoneClusterCreationError(), e.getLocalizedMessage(), e);
            throw new NirvanaSPMException(getZoneClusterCreationError(), e, this);
        }

        return realmNode;
    }

    /**
     * For a secure URL whose SSL stores are not taken from system properties, builds one attribute
     * set per parsed driver config, in parser order, so each interface's settings can be tried.
     * Otherwise it builds a single plain set. An empty parser result yields an empty list.
     */
    protected List<nSessionAttributes> createSessionAttributes(String url)
            throws nIllegalArgumentException, NirvanaSPMException, IOException {
        List<nSessionAttributes> sessionAtrributes = new ArrayList<>();

        List<fDriverConfig> driverConfigs = interfaceParser.parseAllAvailableInterfaces();
        if (CommonUtil.isSecureInterface(url) && !CommonUtil.shouldUseSystemPropertiesForSslStores()) {
            for (fDriverConfig config : driverConfigs) {
                nSessionAttributes nodeSessionAttributes = CommonUtil.createSessionAttributes(config, url);
                sessionAtrributes.add(nodeSessionAttributes);
            }
        } else {
            nSessionAttributes nodeSessionAttributes = new nSessionAttributes(url);
            sessionAtrributes.add(nodeSessionAttributes);
        }

        return sessionAtrributes;
    }

    protected nRealmNode createRealmNodeWithSessionAttributes(List<nSessionAttributes> generatedSessionAttributes)
            throws NirvanaSPMException {

        nBaseAdminException failedToCreateNode = null;
        for (nSessionAttributes sessionAttributes : generatedSessionAttributes) {
            try {
                return new nRealmNode(sessionAttributes);
            } catch (nBaseAdminException e) {
                failedToCreateNode = e;
            }
        }
        _logger.error(getZoneClusterCreationError(),
                failedToCreateNode != null ? failedToCreateNode.getLocalizedMessage()
                        : null,
                failedToCreateNode);
        throw new NirvanaSPMException(getZoneClusterCreationError(),
                failedToCreateNode, this);

    }

    /**
     * Logs the failure, then throws with e attached as cause through initCause; it never returns
     * normally, so code after a call to it is not reached.
     */
    protected void throwNirvanaSPMException(Exception e, Object[] param, String messageKey)
            throws NirvanaSPMException {
        _logger.error(messageKey, param, e);
        NirvanaSPMException exception = new NirvanaSPMException(messageKey, param, this);
        exception.initCause(e);
        throw exception;
    }

    /**
     * The thrown exception reports expected ONLINE against actual STOPPED; e and messageKey reach
     * only the log.
     */
    protected void throwRuntimeStatusException(Exception e, Object[] param, String messageKey)
            throws RuntimeStatusException {
        _logger.error(messageKey, param, e);
        throw new RuntimeStatusException(expectedStatus, RuntimeStatus.STOPPED);
    }

    public RuntimeComponentEx getRuntimeComponent() {
        return runtimeComponent;
    }

    public InterfaceParser getInterfaceParser() {
        return interfaceParser;
    }

}
