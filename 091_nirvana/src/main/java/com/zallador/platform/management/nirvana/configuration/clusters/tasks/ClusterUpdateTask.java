/*
 * Brings an existing cluster's membership in line with the server list in ClusterSettings. execute
 * connects to each listed server that has a URL to learn its realm name, then sorts it as new,
 * present, or offline. A present server is offline when its "status" property is neither MASTER
 * nor SLAVE; a server with no URL but a name also counts as offline. New realms are added, then
 * members that are neither reachable nor offline are deleted, but only while no node is offline;
 * otherwise NUMSPME0229 is thrown. Site information is updated last.
 */
package com.zallador.platform.management.nirvana.configuration.clusters.tasks;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nClusterMemberConfiguration;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings;
import com.zallador.platform.management.configuration.common.types.clustersettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.clustersettings.Property;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.configuration.clusters.CommonClusterConfigurationManager;
import com.zallador.platform.management.nirvana.configuration.impl.InterfaceParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClusterUpdateTask extends ClusterTask {

    /**
     * Polling budget in milliseconds for waitForRealmNodeAddition: with its 50 ms pause this
     * allows at most 400 sleeps.
     */
    private static final int NODE_WAIT_TIME = 20000;

    private ClusterSettings clusterSettings;

    private UserCredentials userCredentials;

    private nClusterNode clusterNode;

    /**
     * Extended property read only for servers that are already members; any value other than
     * MASTER or SLAVE (ignoring case) marks the server offline.
     */
    private static final String STATUS = "status";

    public ClusterUpdateTask(RuntimeComponentEx runtimeComponent, InterfaceParser interfaceParser,
            NirvanaInterfaceFactoryService nirvanaInterfaceFactory,
            ClusterSettings clusterSettings, UserCredentials userCredentials, nClusterNode clusterNode) {
        super(runtimeComponent, interfaceParser, nirvanaInterfaceFactory);
        this.clusterSettings = clusterSettings;
        this.userCredentials = userCredentials;
        this.clusterNode = clusterNode;
    }

    @Override
    public boolean execute() throws PlatformManagerException, IOException, nBaseClientException {

        // A null cluster node aborts with NUMSPMI0048 before any connection is made; the realm
        // name comes from casting the runtime component to NirvanaRealmServer.
        if (clusterNode == null) {
            Object param[] = new Object[] { ((NirvanaRealmServer) getRuntimeComponent())
                    .getRealmName() };
            throw new NirvanaSPMException("NUMSPMI0048", param, this);
        }

        // the name of the current zone should be the same as cluster node name
        if (!clusterSettings.getName().equals(clusterNode.getName())) {
            throw new NirvanaSPMException("NUMSPME0057", new Object[] { clusterNode.getName(),
                    clusterSettings.getName() }, this);
        }

        List<ClusterSettings.Servers.Server> servers = clusterSettings.getServers().getServer();

        // The three collections hold different keys: offlineNodes holds server names,
        // newlyAddedNodes holds URLs, and currentClusterNodes holds realm names reported by live
        // connections.
        List<String> offlineNodes = new ArrayList<>();
        List<String> newlyAddedNodes = new ArrayList<>();
        Set<String> currentClusterNodes = new HashSet<>();

        for (ClusterSettings.Servers.Server server : servers) {
            String url = server.getURL();
            if (url != null && !url.isEmpty()) {
                nRealmNode currentRealm = null;
                try {
                    // getRealmNode returns an open node or throws, so one unreachable listed
                    // server aborts the whole update before any membership change.
                    currentRealm = getRealmNode(server.getURL(), userCredentials);
                    updateServerNameIfNecessary(server, currentRealm);
                    // New members are only queued here, so they can be added after the scan, once
                    // the offline state of every server is known.
                    if (!clusterNode.hasMember(currentRealm)) {
                        newlyAddedNodes.add(server.getURL());
                    } else {

                        // check if the node is offline
                        ExtendedProperties extendedProperties = server.getExtendedProperties();
                        if (extendedProperties != null) {
                            List<Property> properties = extendedProperties.getProperty();
                            for (Property property : properties) {
                                // Only the first "status" property counts, because of the break
                                // below; a member with no such property is treated as online.
                                if (STATUS.equals(property.getName())) {
                                    if (!property.getValue().equalsIgnoreCase(
                                            CommonClusterConfigurationManager.ClusterNodeStates.MASTER
                                                    .toString())
                                            && !property
                                                    .getValue()
                                                    .equalsIgnoreCase(
                                                            CommonClusterConfigurationManager.ClusterNodeStates.SLAVE
                                                                    .toString())) {
                                        // this node is offline
                                        offlineNodes.add(server.getName());
                                    }
                                    break;
                                }

                            }
                        }
                    }
                    // Recorded for both new and existing servers, so the deletion pass keeps every
                    // realm that answered.
                    currentClusterNodes.add(currentRealm.getName());
                } finally {
                    if (currentRealm != null) {
                        // Closed in finally so each scan connection is released even when
                        // hasMember or updateServerNameIfNecessary throws.
                        currentRealm.close();
                    }
                }

            } else {
                // we have to consider cluster nodes without url
                if (server.getName() != null && !server.getName().isEmpty()) {
                    offlineNodes.add(server.getName());
                }
            }
        }

        // Example: A is a member with status MASTER, B is a new URL, and C has no URL but the name
        // "C". Then offlineNodes=[C] and NUMSPME0229 is thrown on B before anything is added. If
        // newlyAddedNodes is empty, this loop raises nothing even with nodes offline.
        for (String nodeURL : newlyAddedNodes) {
            if (offlineNodes.isEmpty()) {
                // A secure URL may yield several session attribute sets; the member is added
                // through the first one that works.
                tryToAddClusterNodeMember(clusterNode, createSessionAttributes(nodeURL));

            } else {
                _logger.error(Messages.getMessage("NUMSPME0229", this));
                throw new NirvanaSPMException("NUMSPME0229", new Object[] { ((NirvanaRealmServer) getRuntimeComponent())
                        .getRealmName() }, this);
            }
        }

        // remove nodes from cluster
        Enumeration<nRealmNode> nodes = clusterNode.getNodes();
        while (nodes.hasMoreElements()) {
            nRealmNode realmNode = nodes.nextElement();
            String name = realmNode.getName();
            if (!currentClusterNodes.contains(name) && !offlineNodes.contains(name)) {
                // Deletion is refused while any node is offline, so an incomplete view of the
                // cluster never shrinks it.
                if (offlineNodes.isEmpty()) {
                    clusterNode.deleteMember(realmNode, true);
                } else {
                    _logger.error(Messages.getMessage("NUMSPME0229", this));
                    throw new NirvanaSPMException("NUMSPME0229",
                            new Object[] { ((NirvanaRealmServer) getRuntimeComponent()).getRealmName() }, this);
                }

            }
        }

        // Reached only after every add and delete has succeeded.
        updateSiteInformation(servers, clusterNode, clusterSettings, true);

        // Every normal completion returns true; failures surface as exceptions.
        return true;
    }

    /**
     * Tries each session attribute set in order and stops at the first successful addMember. An
     * nBaseAdminException moves on to the next set. An nBaseClientException aborts with
     * NUMSPME0044. If no set works, nothing is added and NUMSPME0044 is thrown with the last
     * nBaseAdminException as its cause.
     */
    private void tryToAddClusterNodeMember(nClusterNode clusterNode,
            List<nSessionAttributes> generatedSessionAttributes) throws NirvanaSPMException {
        // Keeps the name of the last realm connected, which is the one waited for after a
        // successful add.
        String realmName = null;
        nBaseAdminException addMemberFailure = null;
        for (nSessionAttributes attributes : generatedSessionAttributes) {
            nClusterMemberConfiguration newMemberConfig = null;
            nRealmNode realmNode = null;
            try {
                realmNode = new nRealmNode(attributes);
                realmName = realmNode.getName();
                newMemberConfig = new nClusterMemberConfiguration(realmNode);
                clusterNode.addMember(newMemberConfig);
                _logger.debug("Requested adding realm {} to cluster {}", realmNode.getName(),
                        clusterNode.getName());
                // Clearing the failure stops an earlier attempt's admin exception from being
                // thrown after a later success.
                addMemberFailure = null;
                break;
            } catch (nBaseAdminException neException) {
                // we try until one of the URLS works
                addMemberFailure = neException;
            } catch (nBaseClientException ex) {
                throwNirvanaSPMException(ex, null, "NUMSPME0044");
            } finally {
                if (realmNode != null) {
                    // Each attempt's connection is closed whether addMember succeeded or not.
                    realmNode.close();
                }
            }
        }
        if (addMemberFailure != null) {
            throwNirvanaSPMException(addMemberFailure, null, "NUMSPME0044");
        }
        // With an empty attribute list nothing is added, realmName stays null and the method
        // returns without error.
        if (realmName != null) {
            waitForRealmNodeAddition(clusterNode, realmName);
        }
    }

    /**
     * Polls hasMember every 50 ms until the realm appears or NODE_WAIT_TIME is spent, and never
     * throws. A timeout or client exception only logs a warning. The budget counts sleeps rather
     * than clock time, so real elapsed time can exceed 20 s when hasMember is slow.
     */
    private void waitForRealmNodeAddition(nClusterNode clusterNode, String realmName) {
        _logger.debug("Waiting for the added realm node {} to appear in the cluster {}", realmName,
                clusterNode.getName());
        final int PAUSE = 50;
        int nodeWaitTime = NODE_WAIT_TIME;
        try {
            long startTime = System.currentTimeMillis();
            while (!clusterNode.hasMember(realmName) && nodeWaitTime > 0) {
                Thread.sleep(PAUSE);
                nodeWaitTime -= PAUSE;
            }
            _logger.debug("Waited for realm node {} to appear in cluster {} for {} ms",
                    realmName, clusterNode.getName(), System.currentTimeMillis() - startTime);
            if (!clusterNode.hasMember(realmName)) {
                _logger.warn("Realm {} was not added to the cluster within the exected time interval. "
                        + "This may result in not establishing some of the inter-realm connections from this realm to the other realms.",
                        realmName);
            }
        } catch (nBaseClientException e) {
            _logger.warn("Exception has been thrown while waiting for {} to be added to cluster members",
                    realmName);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it; the wait ends early without a
            // warning.
            Thread.currentThread().interrupt();
        }

    }

    @Override
    public String getZoneClusterCreationError() {
        return "NUMSPME0265";
    }

}
