package com.zallador.platform.management.nirvana.impl;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.nAdmin.nDriverStatus;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nClusterStatus;
import com.pcbsys.nirvana.nAdminAPI.nClusterStatusEntry;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.AuthenticationType;
import com.zallador.platform.management.common.security.CredentialsService;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link NirvanaInterfaceFactoryServiceImpl} is for creating nRealmNodes for the
 * specified Nirvana servers. Creates the realm nodes and maintained in a cache.
 */
@Component(service = NirvanaInterfaceFactoryService.class, property = {  },
    reference = { @Reference(name = "InventoryExService", service = InventoryExService.class, bind = "setInventoryExService", unbind = "unsetInventoryExService"),
        @Reference(name = "CredentialsService", service = CredentialsService.class, bind = "setCredentialsService", unbind = "unsetCredentialsService") })
public class NirvanaInterfaceFactoryServiceImpl extends NirvanaRealmManager implements NirvanaInterfaceFactoryService {

    /** The logger. */
    private static final Logger _logger =
        LoggerFactory.getLogger(NirvanaInterfaceFactoryServiceImpl.class);

    /**
     * This is the timeout value to check for whether a realmnode is stale or not. Stale realm nodes
     * are closed after 10 mins (600000 ms).
     */
    private static final int STALE_REALM_NODE_TIMEOUT = 600000;

    /**
     * This is the interval between two successive calls to check for whether a realm node has inconsistent cluster
     * realm nodes.
     */
    private static final int INCONSISTENCY_CHECK_INTERVAL = 20000;

    /** The inventory service. */
    private InventoryExService inventoryExService;

    /**
     * ConcurrentHashMap for holding nRealmNodes got with their nirvana runtime id
     */
    private ConcurrentHashMap<String, NirvanaRealmData> componentRealmNodeMap;

    /** The CredentialsService */
    private CredentialsService credentialsService;

    /**
     * The activate()  is called(by framework) to enable the service for components.
     */
    public void activate() {
        componentRealmNodeMap = new ConcurrentHashMap<>();
    }

    /**
     * The deactivate()  is called(by framework)  is called to close the component properly.
     */
    public void deactivate() {
        _logger.debug("NirvanaInterfaceFactoryServiceImpl.deactivate()");
        if (componentRealmNodeMap.isEmpty()) {
            return;
        }

        // Each entry's close is guarded on its own, so one failure does not stop the others from
        // being closed.
        for (Map.Entry<String, NirvanaRealmData> entry : componentRealmNodeMap.entrySet()) {
            try {
                if (entry.getValue().realmNode != null) {
                    closeRealmNamespace(entry.getValue());
                }
            } catch (Exception e) {
            	_logger.warn("NirvanaInterfaceFactoryServiceImpl failed to close gracefully. Runtime Component: " + entry.getKey() + ", nRealmNode: " + entry.getValue().realmNode);
            }
        }
        componentRealmNodeMap.clear();
        // After this, activate must run again before any method that uses the cache.
        componentRealmNodeMap = null;
        _logger.debug("End of NirvanaInterfaceFactoryServiceImpl.deactivate()");
    }

    /**
     * The getUserCredentials returns UserCredentials object from CredentialService for runtime id.
     *
     * @param   runtimeComponent
     *            Nirvana runtime component.
     * @return
     *            UserCredentials speficied to connect to Nirvana server
     * @throws NirvanaSPMException
     *            if an error occurs while retrieving the credentials.
     */
    @Override
    public UserCredentials getUserCredentials(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException {

        _logger.debug("NirvanaInterfaceFactoryServiceImpl.getUserCredentials() method called for runtime component: "
            + runtimeComponent.getId());

        UserCredentials userCredentials = null;

        try {
            // With no credentials service bound, null is returned and realm nodes are keyed and
            // created without credentials.
            if (credentialsService == null) {
                return userCredentials;
            }
            // The lookup key is the runtime id placed between two wildcards.
            userCredentials =
                credentialsService.getCredentials(new String[] { "*", runtimeComponent.getId(), "*" });
            // Only BASIC credentials are returned. DELEGATED and any other type yield null, so the
            // caller connects without a user id.
            if (userCredentials.getAuthenticationType() == AuthenticationType.BASIC) {
                _logger.debug("NirvanaInterfaceFactoryServiceImpl.getUserCredentials(), basic auth credentials retreived.");
            } else if (userCredentials.getAuthenticationType() == AuthenticationType.DELEGATED) {
                _logger.error("NirvanaInterfaceFactoryServiceImpl.getUserCredentials(), Credentials not supported for AuthenticationType: "
                    + userCredentials.getAuthenticationType());
                userCredentials = null; // Can't use this type of credentials to  connect to realm.
            } else {
                // NONE is the expected "no credentials" case, so only other unknown types are
                // logged as errors.
                if (userCredentials.getAuthenticationType() != AuthenticationType.NONE) {
                    _logger.error("NirvanaInterfaceFactoryServiceImpl.getUserCredentials() unknown AuthenticationType: "
                        + userCredentials.getAuthenticationType());
                }
                userCredentials = null; // No credentials retrieved for the runtime id
            }

        } catch (PlatformManagerException e) {
            _logger.error(Messages.getMessage("NUMSPME0001", new Object[] { e.getLocalizedMessage(), e }));
            throw new NirvanaSPMException("NUMSPME0001", e, this);
        }

        return userCredentials;
    }

    /**
     * The getRealmNode() returns a nRealmNode for the runtime component.
     *
     * @param   runtimeComponent
     *            Nirvana runtime component.
     * @return
     *            nRealmNode of the corresponding runtime component
     * @throws IOException
     *            if an I/O error occurs during creation of RealmNode
     * @throws NirvanaSPMException
     *            if an error occurs during creation of RealmNode.
     */
    @Override
    public nRealmNode getRealmNode(RuntimeComponentEx runtimeComponent) throws IOException, NirvanaSPMException {

        _logger.debug("NirvanaInterfaceFactoryServiceImpl.getRealmNode() method called for runtime component: "
            + runtimeComponent.getId());
        // check if we have UserCredentials stored for the runtime id and get the userid.
        String userid =  null;
        UserCredentials  userCredentials = getUserCredentials(runtimeComponent);
        if (userCredentials != null) {
            userid = userCredentials.getUserName();
            _logger.debug("NirvanaInterfaceFactoryServiceImpl.getRealmNode(), User credentials retrieved.");
        } else {
            _logger.debug("NirvanaInterfaceFactoryServiceImpl.getRealmNode(), No user credentials  retrieved.");
        }
        nRealmNode  realmNode = null;
        // The key includes the user id, so one component gets a separate cached node for each
        // credential set. With no usable credentials the id is null.
        String realmKey = ((NirvanaRealmServer) runtimeComponent).getIdForCache(userid);
        // Lookup, reconnect and insertion run under a single lock, so concurrent callers with the
        // same key create one node. Because createRealmNode runs inside the lock, connection
        // attempts for all components run one at a time.
        synchronized (this) {
            NirvanaRealmData realmData = componentRealmNodeMap.get(realmKey);
            if (realmData != null) {
                // A cached node is reused only if it is still connected and has no inconsistent
                // peer. Otherwise it is closed and evicted, and a new node is created below.
                if (realmData.realmNode.isConnected() && checkForInconsistentClusterRealmNodes(realmData)) {
                    realmData.lastAccessedTime = System.currentTimeMillis();
                    // The entry's access time was refreshed just above, so this sweep cannot evict
                    // the node about to be returned.
                    clearStaleNodes();
                    return realmData.realmNode;
                } else {
                    realmData.realmNode.close();
                    componentRealmNodeMap.remove(realmKey);
                    _logger.debug("NirvanaInterfaceFactoryServiceImpl.getRealmNode() removed node from cache for runtime component: "
                        + realmKey);
                }
            }

            // This may return null, for example while the adapter file is not yet valid or when no
            // interface connects. Then nothing is cached, the caller gets null, and the next call
            // tries again.
            realmNode = createRealmNode(runtimeComponent, userCredentials);
            if (realmNode != null) {
                NirvanaRealmData newRealmData = new NirvanaRealmData();
                newRealmData.realmNode = realmNode;
                newRealmData.lastAccessedTime = System.currentTimeMillis();
                if (realmData != null) {
                    // Carrying the timestamp over keeps the replacement node inside the 20 s
                    // window. Without it, the replacement would be rechecked at once and could be
                    // dropped again straight away.
                    newRealmData.lastInconsistencyCheck = realmData.lastInconsistencyCheck;
                }
                componentRealmNodeMap.put(realmKey, newRealmData);
                _logger.debug("NirvanaInterfaceFactoryServiceImpl.getRealmNode() Added a node for runtime component: "
                    + realmKey);
            }
            clearStaleNodes();
        }

        // This runs outside the lock, so the dump may differ from the cache state at return.
        // ConcurrentHashMap iteration does not throw on concurrent changes.
        if (_logger.isDebugEnabled()) {
            for (Map.Entry<String, NirvanaRealmData> entry : componentRealmNodeMap.entrySet()) {
                _logger.debug("NirvanaInterfaceFactoryServiceImpl.getRealmNode() componentRealmNodeMap entry: "
                    + entry.getKey() + "=" + entry.getValue().realmNode);
            }
        }
        return realmNode;
    }

    /**
     * The method verifies if a nRealmNode exists for the specified runtime component.
     *
     * @param runtimeComponent
     *            Nirvana runtime component.
     * @return
     *            true or false representing the existence of the nRealmNode
     * @throws NirvanaSPMException
     *            if an error occurs while retrieving the credentials.
     */
    @Override
    public boolean existsRealmNode(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException {

        _logger.debug("NirvanaInterfaceFactoryServiceImpl.existsRealmNode() method called for runtime component: "
            + runtimeComponent.getId());

        // check if we have UserCredentials stored for the runtime id and get the userid.
        String userid =  null;
        UserCredentials  userCredentials = getUserCredentials(runtimeComponent);
        if (userCredentials != null) {
            userid = userCredentials.getUserName();
            _logger.debug("NirvanaInterfaceFactoryServiceImpl.existsRealmNode(), User credentials retrieved.");
        } else {
            _logger.debug("NirvanaInterfaceFactoryServiceImpl.existsRealmNode(), No user credentials  retrieved.");
        }
        boolean exists;
        String realmKey = ((NirvanaRealmServer) runtimeComponent).getIdForCache(userid);

        synchronized (this) {
            // This reports only whether a node is cached under the key, not whether it is
            // connected.
            exists = componentRealmNodeMap.containsKey(realmKey);
        }

        return exists;
    }

    /**
     * Clears the stale nodes when no object has been accessed in last STALE_REALM_NODE_TIMEOUT time. Returns
     * immediately if no entries is available in componentRealmNodeMap.
     */
    private void clearStaleNodes() {
        if (componentRealmNodeMap.isEmpty()) {
            return;
        }

        long curTime = System.currentTimeMillis();
        Iterator<Map.Entry<String, NirvanaRealmData>> iter = componentRealmNodeMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, NirvanaRealmData> entry = iter.next();
            // Math.abs also treats an entry as stale when the clock has moved back by 10 min or
            // more. Entries idle for 600000 ms or longer are closed.
            if (Math.abs(curTime - entry.getValue().lastAccessedTime) >= STALE_REALM_NODE_TIMEOUT) {
                try {
                    if (entry.getValue().realmNode != null) {
                    	entry.getValue().realmNode.close();
                        _logger.debug("NirvanaInterfaceFactoryServiceImpl.clearStaleNodes() closed entry: "
                            + entry.getKey() + "=" + entry.getValue().realmNode);
                    }
                } catch (Exception e) {
                	_logger.warn("NirvanaInterfaceFactoryServiceImpl.clearStaleNodes() failed to close gracefully. Runtime Component: "
                        + entry.getKey() + ", nRealmNode: " + entry.getValue().realmNode);
                }
                // The entry is removed even when close failed, so a broken node is never handed
                // out again.
                iter.remove();
            }
        }

    }

    /**
     * This method will close all the nRealmNodes under cluster(to maintain namespace)
     * for the given realm node.
     *
     * @param realmData
     *            nRealm object
     */
    private void closeRealmNamespace(NirvanaRealmData realmData) {

        nClusterNode clusterNode = realmData.realmNode.getCluster();
        if (clusterNode != null)  {
            // Every cluster member is closed, then the cluster node, and only then the realm node
            // itself.
            Enumeration<?> realmNodes = clusterNode.getNodes();
            while (realmNodes.hasMoreElements()) {
                ((nRealmNode) realmNodes.nextElement()).close();
            }
            clusterNode.close();
        }
        realmData.realmNode.close();

    }
    /**
     * Creates nRealmNode for the specified runtimeComponent
     *
     * @param  runtimeComponent
     *            Nirvana runtime component
     * @param  userCredentials
     * 			UserCredentials for realm access.
     * @return
     *            nRealmNode for the corresponding runtime component
     * @throws IOException
     *            if an I/O error occurs during creation of RealmNode
     * @throws NirvanaSPMException
     *            if an error occurs during creation of RealmNode.
     */
    public nRealmNode createRealmNode(RuntimeComponentEx runtimeComponent, UserCredentials userCredentials) throws IOException,
        NirvanaSPMException {

        String componentId = ((NirvanaRealmServer) runtimeComponent).getId();
        _logger.debug("NirvanaInterfaceFactoryServiceImpl.createRealmNode() method called for runtime component: "
            + componentId);

        nRealmNode myNode = null;

        // get the realm connection from default interface directly
        myNode = createRealmNodeFromDefaultInterface((NirvanaRealmServer) runtimeComponent, userCredentials);
        // The default interface is tried first. When it connects, the adapter file is never read.
        if (myNode != null) {
            return myNode;
        }

        File adapterFile = new File(CommonUtil.getAdapterFileName((NirvanaRealmServer) runtimeComponent));
        // First check if adapters.nst file exists or not
        if (!adapterFile.exists()) {
            _logger.error(Messages.getMessage("NUMSPME0003", new Object[0]));
            throw new NirvanaSPMException("NUMSPME0003", this);
        }

        // Check if timestamp of adapters.nst file has been update by UM after its
        // last start
        // This check is done to avoid SPM's wrong attempts to connect to
        // interfaces in adapters.nst until UM has stabilized the file
        // It allows us to wait for UM to update adapters.nst file first.
        if (!CommonUtil.isAdapterFileValid((NirvanaRealmServer) runtimeComponent)) {
            _logger.debug("NirvanaInterfaceFactoryServiceImpl can't establish connection until UM has updated adapters.nst file");
            // This returns null instead of throwing, so nothing is cached and a later call can
            // connect once the file is valid.
            return myNode;
        }

        // Get all the interfaces defined in adapters.nst file and sort them according to
        // priority
        List<nDriverStatus>  myDriverConfig = CommonUtil.getAllInterfaces(adapterFile);
        // interfaceComparator decides the order in which interfaces are tried. The first one that
        // connects wins.
        Collections.sort(myDriverConfig, interfaceComparator);

        // For each interface defined in adapters.nst file in priority order
        for (nDriverStatus driverStatus : myDriverConfig) {
            _logger.debug("NirvanaInterfaceFactoryServiceImpl.createRealmNode() for runtime component "
                + componentId + " trying the interface: " + driverStatus.getConfig().getName() + " with rname: "
                + driverStatus.getConfig().getURL());

            // Try to create a new realm node
            try {
            	// An nBaseAdminException moves on to the next interface, while an
            	// nIllegalArgumentException aborts the whole search. Each failed attempt leaves
            	// myNode null, so an empty list or all failures return null.
            	myNode = createRealmNodeFromDriver(driverStatus, userCredentials);
                // If realm node can't be initialized then close it and try next one
                if (!myNode.isConnected())  {
                	myNode.close();
                    myNode = null;
                    continue;
                }
                _logger.debug("NirvanaInterfaceFactoryServiceImpl.createRealmNode() for runtime component "
                    + componentId + " connected the interface: " + driverStatus.getConfig().getName());
                break;
            } catch (nBaseAdminException e) {
                _logger.debug("NirvanaInterfaceFactoryServiceImpl.createRealmNode() for runtime component "
                    + componentId + " failed for " + driverStatus.getConfig().getName() + "; exception: "
                    + e.getMessage());
            } catch (nIllegalArgumentException ex) {
                _logger.error(Messages.getMessage("NUMSPME0001", new Object[] { ex.getLocalizedMessage(), ex }));
                throw new NirvanaSPMException("NUMSPME0001", ex, this);
            }
        }
        return myNode;
    }

    /**
     * @return true if there are no inconsistent cluster realm nodes found for the given realmData, false otherwise.
     * Returning false causes the cached node to be dropped and a new connection to be established.
     *
     * @throws NirvanaSPMException
     *            if an error occurs while checking the cache.
     */
    private boolean checkForInconsistentClusterRealmNodes(NirvanaRealmData realmData) throws NirvanaSPMException {
        // The check runs when lastInconsistencyCheck is 0, meaning the last check found no
        // inconsistent peer, or when at least INCONSISTENCY_CHECK_INTERVAL has passed since one
        // was found. A clean node is therefore rechecked on every call, while a node that just had
        // a finding is rechecked at most every 20 s. For example, a finding at t=100000 ms skips
        // checks until t=120000 ms.
        if (realmData.lastInconsistencyCheck == 0 || (System.currentTimeMillis() - realmData.lastInconsistencyCheck) >= INCONSISTENCY_CHECK_INTERVAL) {
            List<nRealmNode> inconsistentRemoteRealmNodes = getInconsistentRemoteClusterNodes(realmData);
            if (!inconsistentRemoteRealmNodes.isEmpty()) {
                for (nRealmNode inconsistentNode : inconsistentRemoteRealmNodes) {
                    // Closing the stale peer nodes before returning false lets the cluster view be
                    // rebuilt when the node is recreated.
                    inconsistentNode.close();
                }
                // The timestamp is set only on a finding, which starts the 20 s back-off.
                realmData.lastInconsistencyCheck = System.currentTimeMillis();
                _logger.debug("lastInconsistencyCheck was set to " + realmData.lastInconsistencyCheck);
                return false;
            } else {
                // Resetting to 0 makes the next call check again right away.
                realmData.lastInconsistencyCheck = 0;
            }
        }
        return true;
    }

    /**
     * This method will return the list of inconsistent cluster realm nodes for the
     * given realm.
     * A realm node, referred here as the remote realm node, is considered an inconsistent remote cluster realm if:
     * -    it is not cached by this service,
     * -    {@link nClusterStatus} reports it as online and
     * -    the related {@link nRealmNode} is NOT connected
     */
    private List<nRealmNode> getInconsistentRemoteClusterNodes(NirvanaRealmData realmData) throws NirvanaSPMException {
        nClusterNode clusterNode = realmData.realmNode.getCluster();
        // A realm that is not clustered has no peers to check.
        if (clusterNode == null) {
            //can't find any inconsistent cluster realm nodes
            return Collections.emptyList();
        }

        nClusterStatus realmStatus = findClusterStatusForRealm(clusterNode, realmData.realmNode.getName());
        // If the realm's name is missing from the cluster connection status, there is nothing to
        // compare against.
        if (realmStatus == null) {
            //can't find any inconsistent cluster realm nodes
            return Collections.emptyList();
        }

        List<nRealmNode> inconsistentRemoteNode = new ArrayList<nRealmNode>();
        for (int i = 0; i < realmStatus.size(); i++) {
            nClusterStatusEntry statusEntry = realmStatus.getStatus(i);
            // The realm's own status entry is skipped, so only other cluster members can be
            // reported.
            if (!realmData.realmNode.getName().equals(statusEntry.getName())) {
                nRealmNode otherRealmNode = findClusterRealmNodeForRealm(clusterNode, statusEntry.getName());
                // existsRealmNode locks on this again. Java monitors are reentrant, so calling it
                // from inside getRealmNode's synchronized block does not block. A peer that is
                // cached under its own key is left to its own entry and is not closed here.
                if (otherRealmNode != null && !existsRealmNode(new NirvanaRealmServer(null, otherRealmNode.getName()))
                    && statusEntry.isOnline() && !otherRealmNode.isConnected()) {
                    inconsistentRemoteNode.add(otherRealmNode);
                }
            }
        }

        return inconsistentRemoteNode;
    }

    private nClusterStatus findClusterStatusForRealm(nClusterNode clusterNode, String realmName) {
        Vector<nClusterStatus> statuses = clusterNode.getClusterConnectionStatus();
        for (nClusterStatus status : statuses) {
            if (realmName.equals(status.getName())) {
                return status;
            }
        }
        return null;
    }

    private nRealmNode findClusterRealmNodeForRealm(nClusterNode clusterNode, String realmName) {
        Enumeration<?> realmNodes = clusterNode.getNodes();
        while (realmNodes.hasMoreElements()) {
            Object node = realmNodes.nextElement();
            // Elements that are not realm nodes are skipped, and matching is done by realm name.
            if (node instanceof nRealmNode && realmName.equals(((nRealmNode) node).getName())) {
                return (nRealmNode) node;
            }
        }
        return null;
    }

    /**
     * Creates nRealmNode for the specified NirvanaRealmServer
     *
     * @param  nirvanaRealmServer
     *            NirvanaRealmServer
     * @param  userCredentials
     *            UserCredentials for realm access.
     * @return
     *            nRealmNode for the corresponding runtime component
     */
    private nRealmNode createRealmNodeFromDefaultInterface(NirvanaRealmServer nirvanaRealmServer,
        UserCredentials userCredentials) {
        nRealmNode     myNode = null;
        File         binDir = new File(nirvanaRealmServer.getBinDir());
        // A null or empty DEFAULT_INTERFACE setting skips this path and returns null.
        String     defaultInterfaceURL = CommonUtil.readPropertyFromConfig(binDir.toString(), "-DDEFAULT_INTERFACE");

        if (defaultInterfaceURL == null || defaultInterfaceURL.isEmpty()) {
            return myNode;
        }

        try {
        	// Connection failures here are logged as warnings and yield null, never an exception,
        	// so the caller can fall back to the adapter file.
        	myNode = createRealmNodeFromInterface(defaultInterfaceURL, userCredentials);
            // If realm node is not initialized then close it and return null
            if (myNode == null || !myNode.isConnected()) {
            	 _logger.warn("NirvanaInterfaceFactoryServiceImpl.createRealmNodeFromDefaultInterface() for runtime component  id"
                     + nirvanaRealmServer.getId() + " failed to connect to the default interface: "
                     + defaultInterfaceURL);
                 if (myNode != null) {
                	 myNode.close();
                     myNode = null;
                 }
            } else {
                _logger.debug("NirvanaInterfaceFactoryServiceImpl.createRealmNodeFromDefaultInterface() for runtime component id"
                    + nirvanaRealmServer.getId() + " connected the default interface: "
                    + defaultInterfaceURL);
            }

        } catch (nIllegalArgumentException | nBaseAdminException e) {

            _logger.warn("NirvanaInterfaceFactoryServiceImpl.createRealmNodeFromDefaultInterface() for runtime component  id"
                + nirvanaRealmServer.getId() + " failed for " + defaultInterfaceURL + "; exception: "
                + e.getMessage());
        }

        return myNode;
    }

    /**
     * The  closeRealmNode() closes a nRealmNode for the runtime component.
     * If we don't have realm node for the corresponding runtime component then we will print log info and return
     * silently.
     *
     * @param   runtimeComponent
     *            The runtime component for which we should close realm node
     * @throws IOException
     *            if an I/O error occurs while closing the RealmNode
     * @throws NirvanaSPMException
     *            if an error occurs while retrieving the credentials.
     */
    public void closeRealmNode(RuntimeComponentEx runtimeComponent) throws IOException, NirvanaSPMException {
        _logger.debug("NirvanaInterfaceFactoryServiceImpl.closeRealmNode() method called for runtime component: "
            + runtimeComponent.getId());

        UserCredentials userCredentials = getUserCredentials(runtimeComponent);
        String userid =  null;
        if (userCredentials != null) {
            userid = userCredentials.getUserName();
        }
        String realmCacheKey = ((NirvanaRealmServer) runtimeComponent).getIdForCache(userid);
        // The entry is removed before close, so it leaves the cache even if close throws.
        NirvanaRealmData  realmData = componentRealmNodeMap.remove(realmCacheKey);
        if (realmData != null && realmData.realmNode != null) {
        	realmData.realmNode.close();
        } else {
            _logger.debug("NirvanaInterfaceFactoryServiceImpl.closeRealmNode() failed to close node, cache key : "
                + realmCacheKey);
        }
    }

    /**
     * Gets the inventory service.
     *
     * @return the inventory service.
     */
    protected InventoryExService getInventoryExService() {
        return inventoryExService;
    }

    /**
     * The setter injection method used by DS to inject Inventory service.
     *
     * @param inventoryExService
     *            the inventory service.
     */
    public void setInventoryExService(InventoryExService inventoryExService) {
        this.inventoryExService = inventoryExService;
    }

    /**
     * The method used by DS to remove the Inventory service.
     *
     * @param inventoryExService
     *            the inventory service.
     */
    public void unsetInventoryExService(InventoryExService inventoryExService) {
        this.inventoryExService = null;
    }

    public void setCredentialsService(CredentialsService credentialsService) {
        _logger.debug("Setting credentials service " + credentialsService);
        this.credentialsService = credentialsService;
    }

    public void unsetCredentialsService(CredentialsService credentialsService) {
        _logger.debug("Unsetting credentials service " + credentialsService);
        this.credentialsService = null;
    }

}
