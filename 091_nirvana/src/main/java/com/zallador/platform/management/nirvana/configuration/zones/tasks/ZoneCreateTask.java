/*
 * Creates a zone from the settings in zoneBean and puts every server listed in the bean into it.
 * The zone object is made first, then a realm node is opened for each listed URL and checked: it
 * must be in no zone or in one of the same name, and its clustered flag must match the bean type.
 * For a realm zone, each realm not already in a zone joins, and the realms are then linked to each
 * other. For a cluster zone, the clusters are linked and each cluster master joins. The opened
 * nodes are closed in a finally block whatever the outcome.
 */
package com.zallador.platform.management.nirvana.configuration.zones.tasks;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nZone;
import com.pcbsys.nirvana.nAdminAPI.nZoneManager;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.configuration.impl.InterfaceParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.zones.ZoneBean;

import java.io.IOException;
import java.util.List;

/**
 * This class represents functionality used to create a zone. It executes the
 * specific task for creating the Zone described by the given zoneBean Object.
 * For realms, each realm that is not yet in a zone joins the new zone and all
 * realms are linked to each other. For clusters, the cluster nodes are linked
 * and the zone is joined on the master RealmManager of each cluster.
 */
public class ZoneCreateTask extends ZoneTask {

    /**
     * Description of the zone to create; supplies its name, its type ("Cluster" or not) and the
     * server URLs that getListOfRealms opens.
     */
    private ZoneBean zoneBean;

    public ZoneCreateTask(RuntimeComponentEx component, InterfaceParser parser, nRealmNode realmNode,
            UserCredentials uCredentials, ZoneBean zoneBean) {
        super(component, parser, realmNode, uCredentials);
        this.zoneBean = zoneBean;
    }

    @Override
    public boolean execute() throws PlatformManagerException, nSessionNotConnectedException, IOException {
        _logger.debug("ZoneCreateTask.createZone() called for realm: {}", getRealmNode().getName());
        // The zone object is built from the name alone; no realm is part of it until joinZone is
        // called on a realm or cluster master below.
        nZone zone = nZoneManager.createZone(zoneBean.getName());
        // Only the exact string "Cluster" selects the cluster path; any other type, including
        // null, is handled as a realm zone.
        boolean isClustered = "Cluster".equals(zoneBean.getType());
        // Opened before the try, so a failure while opening skips the finally; once the list
        // exists, every node in it is closed at the end.
        List<nRealmNode> realmNodes = getListOfRealms(zoneBean, getUserCredentials());
        try {
        String zoneName = zoneBean.getName();
        for (nRealmNode realmNode : realmNodes) {
            nZoneManager zoneManager = realmNode.getZoneManager();
            nZone realmZone;
            try {
                realmZone = zoneManager.getZone();
                // A realm that is already in a zone of the same name passes this check, so
                // rerunning the task for an existing zone is accepted.
                if (realmZone != null && !zoneName.equals(realmZone.getName())) {
                    _logger.error(Messages.getMessage("NUMSPME0269", new Object[] { realmNode.getName(),
                            realmZone.getName() }));
                    throw new NirvanaSPMException("NUMSPME0269", new Object[] { realmNode.getName(),
                            realmZone.getName() }, this);
                }
                // Every server must match the zone type, for example a clustered realm listed in a
                // "Realm" zone is rejected with NUMSPME0261.
                if (realmNode.isClustered() != isClustered) {
                    _logger.error(Messages.getMessage("NUMSPME0261", new Object[] {}));
                    throw new NirvanaSPMException("NUMSPME0261", this);
                }
                // A realm with no zone makes checkManagerInAZone return false at once and joins. A
                // realm already in the zone keeps the poll busy for about 10 seconds and is then
                // skipped; for example, with three realms of which one is already in the zone, the
                // task waits about 10 seconds in total. Cluster members never join here; only
                // their masters join later.
                if (!isClustered && !checkManagerInAZone(zoneManager)) {
                    zoneManager.joinZone(zone);
                }
            } catch (nAdminIllegalArgumentException | InterruptedException | nBaseClientException e) {
                // Admin and client errors, and an interrupt during the polling wait, are reported
                // with the zone name and the failing realm. Realms earlier in the loop have
                // already joined by this point.
                _logger.error(Messages.getMessage("NUMSPME0249", new Object[] { this.zoneBean.getName(),
                        realmNode.getName() }), e);
                throw new NirvanaSPMException("NUMSPME0249", new Object[] { this.zoneBean.getName(),
                        realmNode.getName() }, e);
            }
        }
        // Linking runs only after every realm has passed the checks and joined.
        if (!isClustered) {
            linkAllRealms(realmNodes);
        }
        //create a zone on the master of the cluster node
        if (isClustered) {
            // One entry per distinct cluster among the opened nodes, so a cluster listed through
            // several of its nodes is linked and joined once.
            List<nClusterNode> clusters = getListOfClusters(realmNodes);
            try {
                createClusterZone(zone, clusters);
            } catch (nAdminIllegalArgumentException | nBaseClientException e) {
                // The error names this task's own realm, because the failure cannot be tied to one
                // listed server.
                _logger.error(Messages.getMessage("NUMSPME0249", new Object[] {this.zoneBean.getName(), getRealmNode().getName() }), e);
                throw new NirvanaSPMException("NUMSPME0249", new Object[] {this.zoneBean.getName(), getRealmNode().getName()}, e);
            }
        }
        } finally {
            // Reached whether or not anything above threw.
            closeRealms(realmNodes);
        }
        // Reached only when no step threw, so a normal return is always true.
        return true;
    }

    @Override
    public String getZoneClusterCreationError() {
        return "NUMSPME0287";
    }

}
