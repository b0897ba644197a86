/*
 * Shared steps for zone tasks, built around one admin realm node and the credentials used to open
 * the other servers. getListOfRealms opens a realm node for each server URL in a ZoneBean; the
 * caller must later pass that list to closeRealms. The linking helpers add or remove links between
 * every ordered pair of realms or clusters. The leave helpers take realms or cluster masters out
 * of a zone. getZone works the other way and rebuilds a ZoneBean from the live zone membership
 * seen from the admin realm. Realm link failures are rolled back, while cluster link and close
 * failures are only logged.
 */
package com.zallador.platform.management.nirvana.configuration.zones.tasks;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nRealmAlreadyBoundException;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nZone;
import com.pcbsys.nirvana.nAdminAPI.nZoneManager;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.configuration.clusters.tasks.ClusterZoneTask;
import com.zallador.platform.management.nirvana.configuration.impl.InterfaceParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;
import com.zallador.platform.management.nirvana.zones.ZoneBean;
import com.zallador.platform.management.nirvana.zones.ZoneClusters;
import com.zallador.platform.management.nirvana.zones.ZoneRealms;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Common Zone task class. This is extended by CreateZone and DeleteZone task. It
 * has implementation of common methods used in Zone related tasks
 */
public abstract class ZoneTask extends ClusterZoneTask {
    /**
     * Realm this task was built for; getZone and getCompleteClusterRealmList start from its realm
     * list. closeRealms does not close it unless it appears in the list passed in.
     */
    private nRealmNode realmNode;
    private UserCredentials userCredentials;

    public ZoneTask(RuntimeComponentEx component, InterfaceParser parser, nRealmNode realmNode,
            UserCredentials uCredentials) {
        super(component, parser);
        this.realmNode = realmNode;
        userCredentials = uCredentials;
    }

    protected nRealmNode getRealmNode() {
        return realmNode;
    }

    /**
     * Best effort: a failing close is logged at debug and the loop goes on. This suits finally
     * blocks, because it does not replace an exception already in flight.
     */
    protected void closeRealms(List<nRealmNode> realmNodes) {
        for (nRealmNode node : realmNodes) {
            try {
                node.close();
            } catch (Exception ignore) {
                _logger.debug("ZoneTask.closeRealms() exception: {}", ignore.getLocalizedMessage());
            }
        }
    }

    /**
     * Link the cluster nodes and join the zone on the master of each cluster.
     *
     * @throws nAdminIllegalArgumentException
     * @throws nBaseClientException
     */
    protected void createClusterZone(nZone zone, List<nClusterNode> clusters)
            throws nAdminIllegalArgumentException, nBaseClientException {
        //link cluster nodes
        linkClusterNodes(clusters, true);
        // A cluster with no master, or a master with no zone manager, is skipped without notice.
        // Errors from linkClusterNodes are swallowed, but a joinZone failure propagates to the
        // caller.
        for (nClusterNode cluster : clusters) {
            nRealmNode master = cluster.getMaster();
            //get the master RealmManager
            if (master != null) {
                nZoneManager zoneManager = master.getZoneManager();
                //join Cluster to the zone
                if (zoneManager != null) {
                    zoneManager.joinZone(zone);
                }
            }
        }
    }

    /**
     * Connect all realms.
     * @param listRealmNodes
     * @throws NirvanaSPMException
     *             General NSPM Exception
     */
    protected void linkAllRealms(List<nRealmNode> listRealmNodes) throws NirvanaSPMException {
        // One entry per ordered pair of distinct realms, because addRealm acts on the first
        // realm's session only. For example, 3 realms give 6 links: A→B, A→C, B→A, B→C, C→A, C→B.
        List<Map.Entry<nRealmNode, nRealmNode>> requiredLinks = new ArrayList<>();
        for (nRealmNode realmNode1 : listRealmNodes) {
            for (nRealmNode realmNode2 : listRealmNodes) {
                if (!realmNode1.isMatch(realmNode2)) {
                    Map.Entry<nRealmNode, nRealmNode> requiredLink = new AbstractMap.SimpleEntry<>(realmNode1, realmNode2);
                    requiredLinks.add(requiredLink);
                }
            }
        }
        List<Map.Entry<nRealmNode, nRealmNode>> addedLinks = new ArrayList<>();
        for (Map.Entry<nRealmNode, nRealmNode> newLink : requiredLinks) {
            try {
                // A link is recorded only after addRealm succeeds. An already-bound link is not
                // recorded, so a rollback never removes links that existed before this call.
                newLink.getKey().getSession().addRealm(newLink.getValue().getRealm());
                addedLinks.add(newLink);
            } catch (nRealmAlreadyBoundException ignored) {
                _logger.debug("ZoneTask.linkAllRealms() exception: {}", ignored.getLocalizedMessage());
            } catch (Exception ex) {
                // Undoes the links this call added before the error is reported, then fails with
                // NUMSPME0262 naming the pair that failed.
                rollbackAddedRealmLinks(addedLinks);
                _logger.error(Messages.getMessage("NUMSPME0262", new Object[] {
                                                  newLink.getKey().getName(),
                                                          newLink.getValue().getName() }), ex);
                throw new NirvanaSPMException("NUMSPME0262", new Object[] { newLink.getKey().getName(),
                        newLink.getValue().getName() }, ex);
            }
        }
    }

    /**
     * Connect all nodes in the cluster and does unlink too, depending in flag passed.
     * @param clusters
     * @param link - true-link the clusters
     * false-unlink the clusters
     */
    protected void linkClusterNodes(List<nClusterNode> clusters, boolean link) {
        // Visits every ordered pair of distinct clusters, for example 3 clusters give 6 register
        // or deregister calls. Each failure is logged at debug and ignored, so the method returns
        // normally even when some pairs were not changed.
        for (nClusterNode cluster : clusters) {
            for (nClusterNode cluster1 : clusters) {
                if (!cluster.isMatch(cluster1)) {
                    try {
                        if (link) {
                            cluster.registerRemoteCluster(cluster1);
                        } else {
                            cluster.deregisterRemoteCluster(cluster1);
                        }
                    } catch (Exception e) {
                        _logger.debug("ZoneTask.linkClusterNodes() exception: {}", e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * Removes all links that has added earlier.
     * @param undoLinks
     */
    protected void rollbackAddedRealmLinks(List<Map.Entry<nRealmNode, nRealmNode>> undoLinks) {
        // Each removal is tried independently; a failure is logged and the remaining links are
        // still removed.
        for (Map.Entry<nRealmNode, nRealmNode> newLink : undoLinks) {
            try {
                newLink.getKey().getSession().deleteRealm(newLink.getValue().getRealm());
            } catch (Exception ex) {
                _logger.debug("ZoneTask.rollbackAddedRealmLinks() exception: {}", ex.getLocalizedMessage());
            }
        }
    }

    /**
     *
     * @param realmNodes
     *            List of realm nodes
     * @return List of cluster nodes from the passed list of realm nodes
     */
    protected List<nClusterNode> getListOfClusters(List<nRealmNode> realmNodes) {
        // Keeps the first cluster seen for each distinct cluster and drops realms that are not
        // clustered. For example, realms A1 and A2 of cluster A plus B1 of cluster B give [A, B].
        List<nClusterNode> clusters = new ArrayList<>();
        for (nRealmNode tempRealmNode : realmNodes) {
            nClusterNode cluster = tempRealmNode.getCluster();
            if (cluster != null && !clusterNodeExists(cluster, clusters)) {
                clusters.add(cluster);
            }
        }
        return clusters;
    }

    /**
     * Compares with isMatch rather than equals, so two node objects for the same cluster count as
     * one.
     */
    private boolean clusterNodeExists(nClusterNode node, List<nClusterNode> list) {
        for (nClusterNode node1 : list) {
            if (node.isMatch(node1)) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param zone
     *            The zone bean
     * @param userCredentials
     *            Credentials used to connect to the realms
     * @return List of realm nodes
     * @throws PlatformManagerException
     *             Common PlatformManager Exception
     * @throws IOException
     *             IO exception
     */
    protected List<nRealmNode> getListOfRealms(ZoneBean zone, UserCredentials userCredentials) throws PlatformManagerException, IOException {

        // Opens one realm node per server entry using the inherited getRealmNode(url,
        // credentials). Entries are not deduplicated, and every returned node must be closed by
        // the caller.
        List<nRealmNode> realmNodes = new ArrayList<>();
        boolean isClustered = "Cluster".equals(zone.getType());

        if (isClustered) {
            List<ZoneClusters.Server> zoneClusters = zone.getClusters().getServer();
            for (ZoneClusters.Server node : zoneClusters) {
                nRealmNode temp = getRealmNode(node.getUrl(), userCredentials);
                realmNodes.add(temp);
            }
        } else {
            List<ZoneRealms.Server> realms = zone.getRealms().getServer();
            for (ZoneRealms.Server node : realms) {
                nRealmNode temp = getRealmNode(node.getUrl(), userCredentials);
                realmNodes.add(temp);
            }
        }
        return realmNodes;
    }

    /**
     * Matching uses isMatch, the same test used when building realm links.
     */
    protected boolean nodeExists(nRealmNode node, List<nRealmNode> currentZoneMembers) {
        for (nRealmNode zoneMember : currentZoneMembers) {
            if (node.isMatch(zoneMember)) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @return The zone bean of the zone the realm belongs to
     * @throws nSessionNotConnectedException
     */
    public ZoneBean getZone() throws nSessionNotConnectedException {
        // When the realm is in no zone, a fresh bean with no name, type or server lists is
        // returned.
        _logger.debug("ZoneTask.getZone() called for realm: {}", realmNode.getName());
        ZoneBean zone = new ZoneBean();
        Vector<nRealmNode> realmsList = null;
        boolean isClustered = realmNode.isClustered();
        nZone realmZone = realmNode.getZoneManager().getZone();
        ArrayList<nRealmNode> nodesList = new ArrayList<>();
        if (realmZone == null) {
            return zone;
        }
        // For a clustered realm, every node of every known cluster is scanned. For a plain realm,
        // the realm itself is added first and then scanning starts over its realm list.
        if (isClustered) {
            realmsList = getCompleteClusterRealmList();
        } else {
            realmsList = realmNode.getRealmList();
            nodesList.add(realmNode);
        }
        for (nRealmNode node : realmsList) {
            if ((node.getZoneManager() != null) && realmZone.equals(node.getZoneManager().getZone())) {
                nodesList.add(node);
            }
        }
        if(isClustered) {
            zone = getClusteredZoneBean(nodesList);
        }
        else {
            zone = getRealmsZoneBean(nodesList);
        }
        // The name is set last because both helpers return a new bean; the type is set by the
        // helper.
        zone.setName(realmZone.getName());
        return zone;
    }

    /**
     * @param realmNodes
     * @return
     * @throws nSessionNotConnectedException
     */
    private ZoneBean getClusteredZoneBean(List<nRealmNode> realmNodes) throws nSessionNotConnectedException {
        // Only connected nodes are listed, with the URL taken from the session's remote id through
        // CommonUtil.resolveHost. The realms list is set to an empty list so that both lists of
        // the bean are non-null.
        ZoneBean zb = new ZoneBean();
        ZoneClusters clusters =  new ZoneClusters();
        List<ZoneClusters.Server> zoneClusterServers = new ArrayList<> ();
        ZoneRealms realms = new ZoneRealms();
        List<ZoneRealms.Server> zoneRealmsServers = new ArrayList<> ();
        realms.setServer(zoneRealmsServers);
        zb.setRealms(realms);
        zb.setType("Cluster");
        for (nRealmNode node : realmNodes) {
            if(node.isConnected()) {
             ZoneClusters.Server server = createServerBean(node.getName(), CommonUtil.resolveHost(node.getSession().getRemoteId()));
             // Each server records its cluster name, which lets one bean hold nodes from several
             // clusters.
             server.setClusterName(node.getCluster().getName());
             zoneClusterServers.add(server);
            }
        }
        clusters.setServer(zoneClusterServers);
        zb.setClusters(clusters);
        return zb;
    }


    /**
     * @param nodesList
     * @return
     * @throws nSessionNotConnectedException
     */
    private ZoneBean getRealmsZoneBean(ArrayList<nRealmNode> nodesList) throws nSessionNotConnectedException {
        // Every node gets an entry. If its session is not connected, the entry keeps its name
        // without a URL and the error is only logged.
        ZoneBean zb = new ZoneBean();
        ZoneRealms realms = new ZoneRealms();
        List<ZoneRealms.Server> zoneRealmsServers = new ArrayList<> ();
        ZoneClusters clusters = new ZoneClusters();
        List<ZoneClusters.Server> zoneClusterServers = new ArrayList<> ();
        clusters.setServer(zoneClusterServers);
        zb.setClusters(clusters);
        zb.setType("Realm");
        for (nRealmNode node : nodesList) {
            ZoneRealms.Server server = new ZoneRealms.Server();
            zoneRealmsServers.add(server);
            server.setName(node.getName());
            try {
                server.setUrl(CommonUtil.resolveHost(node.getSession().getRemoteId()));
            } catch (nSessionNotConnectedException e) {
                _logger.error(Messages.getMessage("NUMSPME0260", node.getName()), e);
            }
        }
        realms.setServer(zoneRealmsServers);
        zb.setRealms(realms);
        return zb;
    }
    /**
     * Expands each clustered realm in the admin realm's list into all nodes of its cluster.
     * Non-clustered realms are dropped, and Vector.contains removes repeats. For example, A1 and
     * A2 of a cluster with nodes A1, A2 and A3 give A1, A2, A3 once each.
     */
    protected Vector<nRealmNode> getCompleteClusterRealmList() {
        Vector<nRealmNode> realmsList = realmNode.getRealmList();
        Vector<nRealmNode> finalList = new Vector<>();
        for (nRealmNode node : realmsList) {
            if(node.isClustered()) {
                Enumeration<?> nodeEnum = node.getCluster().getNodes();
                while(nodeEnum.hasMoreElements()) {
                    nRealmNode temp = (nRealmNode) nodeEnum.nextElement();
                    if(!finalList.contains(temp)) {
                        finalList.add(temp);
                    }
                }
            }
        }
        return finalList;
    }

    /**
     * A null URL leaves the url property unset instead of storing null.
     */
    private ZoneClusters.Server createServerBean(String name, String url) {
        ZoneClusters.Server server = new ZoneClusters.Server();
        server.setName(name);
        if (url != null) {
            server.setUrl(url);
        }
        return server;
    }

    /**
     * The first failing realm stops the loop with NUMSPME0264; realms earlier in the list have
     * already left the zone.
     */
    protected void deleteRealmZone(nZone realmZone, List<nRealmNode> currZoneMem) throws NirvanaSPMException {
        for (nRealmNode tempRealmNode : currZoneMem) {
            leaveZone(tempRealmNode, realmZone);
        }
    }

    /**
     * Only each cluster's master leaves the zone. A cluster with no master is skipped.
     */
    protected void deleteClusterZone(nZone realmZone, List<nClusterNode> clusters)
            throws NirvanaSPMException {
        for (nClusterNode clusterNode : clusters) {
            nRealmNode master = clusterNode.getMaster();
            if (master != null) {
                leaveZone(master, realmZone);
            }
        }
    }

    /**
     * Make the realm leave the passed zone.
     * @param node
     * @param zone
     * @throws NirvanaSPMException
     */
    private void leaveZone(nRealmNode node, nZone zone) throws NirvanaSPMException {
        // A node without a zone manager is skipped silently. Client and admin errors become
        // NUMSPME0264 with the zone and node names.
        try {
            nZoneManager zoneManager = node.getZoneManager();
            if(zoneManager!=null) {
                zoneManager.leaveZone(zone);
            }
        } catch (nBaseClientException | nAdminIllegalArgumentException e) {
            _logger.error(Messages.getMessage("NUMSPME0264", new Object[] { zone.getName(), node.getName() }), e);
            throw new NirvanaSPMException("NUMSPME0264", new Object[] { zone.getName(), node.getName() }, e);
        }
    }

    /**
     * Link newly added realms with the previously configured realms in both
     * directions.
     * @param addedRealms
     * @param listRealmNodes
     * @throws NirvanaSPMException
     *             General NSPM Exception
     */
    protected void linkAddedRealms(List<nRealmNode> addedRealms, List<nRealmNode> listRealmNodes)
            throws NirvanaSPMException {
        // Queues both directions for each added realm against each listed realm. For example, 1
        // added realm and 2 existing ones give 4 links. A pair of added realms that are both in
        // listRealmNodes is queued twice.
        List<Map.Entry<nRealmNode, nRealmNode>> requiredLinks = new ArrayList<>();
        for (nRealmNode realmNode1 : addedRealms) {
            for (nRealmNode realmNode2 : listRealmNodes) {
                if (!realmNode1.isMatch(realmNode2)) {
                    requiredLinks.add(new AbstractMap.SimpleEntry<nRealmNode, nRealmNode>(realmNode1, realmNode2));
                    requiredLinks.add(new AbstractMap.SimpleEntry<nRealmNode, nRealmNode>(realmNode2, realmNode1));
                }
            }
        }
        List<Map.Entry<nRealmNode, nRealmNode>> addedLinks = new ArrayList<>();
        for (Map.Entry<nRealmNode, nRealmNode> newLink : requiredLinks) {
            try {
                newLink.getKey().getSession().addRealm(newLink.getValue().getRealm());
                addedLinks.add(newLink);
            } catch (nRealmAlreadyBoundException ignore) {
                _logger.debug("ZoneTask.linkAddedRealms() exception: {}", ignore.getLocalizedMessage());
            } catch (Exception ex) {
                rollbackAddedRealmLinks(addedLinks);
                _logger.error(Messages.getMessage("NUMSPME0262", new Object[] {
                                                  newLink.getKey().getName(),
                                                          newLink.getValue().getName() }), ex);
                throw new NirvanaSPMException("NUMSPME0262", new Object[] { newLink.getKey().getName(),
                                              newLink.getValue().getName() }, ex);
            }
        }
    }

    // Polls for up to 10 seconds; returns false as soon as the manager is not in a zone.
    protected boolean checkManagerInAZone(nZoneManager zoneManager) throws InterruptedException, nSessionNotConnectedException{
        // Returns true only if getZone is non-null at every poll, about one poll per second,
        // across the full window. An interrupt during sleep propagates as InterruptedException.
        long startTime = System.currentTimeMillis();
        long endTime = startTime + 10000;
        while(endTime > System.currentTimeMillis()){
            nZone zoneObject =zoneManager.getZone();
            if(zoneObject == null){
                return false;
            }
            Thread.sleep(1000);
        }
        return true;
    }

    /**
     * Credentials passed to getListOfRealms to open each server.
     */
    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

}
