package com.zallador.platform.management.nirvana.configuration.zones.tasks;

import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nZone;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.configuration.impl.InterfaceParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.zones.ZoneBean;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * This class represents functionality used to remove a zone from all Realms or
 * Cluster nodes. All realms that are members of the zone of the current realm
 * are collected. On deleting a zone from clusters, the master of each cluster
 * leaves the zone and the clusters are deregistered as remote clusters of each
 * other. On deleting a zone from realms, every realm leaves the zone and the
 * links between the realms are removed.
 */
public class ZoneDeleteTask extends ZoneTask {


    public ZoneDeleteTask(RuntimeComponentEx component, InterfaceParser parser, nRealmNode realmNode,
            UserCredentials uCredentials) {
        super(component, parser, realmNode, uCredentials);
    }

    @Override
    public boolean execute() throws PlatformManagerException, nSessionNotConnectedException, IOException {
        boolean isDeleted = false;
        // The zone and its members are taken from the realm this task was built with, not from a
        // caller-supplied bean.
        ZoneBean zb = getZone();
        boolean isClustered = "Cluster".equals(zb.getType());
        List<nRealmNode> currZoneMem = getListOfRealms(zb, getUserCredentials());
        try {
        nZone realmZone = getRealmNode().getZoneManager().getZone();
        Vector<nRealmNode> realmsList = null;
        // This is the same list object as currZoneMem, so nodes appended in the loop below are
        // closed at the end as well.
        List<nRealmNode> nodesToClose = currZoneMem;
        if (isClustered) {
            realmsList = getCompleteClusterRealmList();
        } else {
            realmsList = getRealmNode().getRealmList();
        }
        // Adds realms that report the same zone but were not in the bean. Duplicates are detected
        // with isMatch, so each realm is added once.
        for (nRealmNode node : realmsList) {
            if (!nodeExists(node, currZoneMem) && node.getZoneManager() != null && realmZone.equals(node.getZoneManager().getZone())) {
                currZoneMem.add(node);
            }
        }
        //delete zone from cluster
        if (isClustered) {
            List<nClusterNode> clusters = getListOfClusters(currZoneMem);
            // Masters leave the zone before the clusters are deregistered from each other.
            // Deregistration errors are only logged.
            deleteClusterZone(realmZone, clusters);
            linkClusterNodes(clusters, false);
            isDeleted = true;
        } else { //delete zone from realms
            // A failed leave throws and stops the loop, so later realms stay in the zone and no
            // links are removed.
            deleteRealmZone(realmZone, currZoneMem);
            removeAllRealmLinks(currZoneMem);
            isDeleted = true;
        }
        } finally {
        //close realms, whether or not anything above threw
        closeRealms(currZoneMem);
        }
        // Always true when no exception was thrown.
        return isDeleted;
    }

    @Override
    public String getZoneClusterCreationError() {
        return "NUMSPME0287";
    }

    /**
     * Remove links between all the given realms.
     * @param listRealms
     */
    private void removeAllRealmLinks(List<nRealmNode> listRealms) throws NirvanaSPMException {
        // Visits every ordered pair, so each link is removed in both directions: 3 realms give 6
        // delete calls. Failures are logged at debug level and the remaining pairs are still
        // attempted.
        for (nRealmNode realmNode1 : listRealms) {
            for (nRealmNode realmNode2 : listRealms) {
                if (!realmNode1.isMatch(realmNode2)) {
                    try {
                        realmNode1.getSession().deleteRealm(realmNode2.getRealm());
                    } catch (Exception ignore) {
                        _logger.debug("ZoneManager.removeAllRealmLinks() exception: {}", ignore.getLocalizedMessage());
                    }
                }
            }
        }
    }

}
