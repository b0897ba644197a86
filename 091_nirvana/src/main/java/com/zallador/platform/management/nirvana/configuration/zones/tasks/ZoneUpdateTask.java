/*
 * Brings a zone's realm membership in line with a requested ZoneBean. execute reads the current
 * members and splits the difference into realms to remove and realms to add. Each side follows one
 * of two paths chosen by the current zone type: for a "Cluster" zone it works on cluster nodes and
 * registers or deregisters them with one another; otherwise each realm leaves or joins the zone
 * itself, and realm-to-realm links are deleted in both directions. Removals run before additions,
 * and the current-member list is trimmed in between, so new links and registrations only reach
 * members that stay.
 */
package com.zallador.platform.management.nirvana.configuration.zones.tasks;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nRealmNotFoundException;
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
import java.util.ArrayList;
import java.util.List;

public class ZoneUpdateTask extends ZoneTask
{
    /**
     * Requested state of the zone; its realm list is the target that execute compares against the
     * realms currently in the zone.
     */
    private ZoneBean    zoneBean;    // zone to update

    public ZoneUpdateTask(RuntimeComponentEx runtimeComponent, InterfaceParser interfaceParser, nRealmNode realmNode, UserCredentials userCredentials, ZoneBean zoneBean)
    {
        super(runtimeComponent, interfaceParser, realmNode, userCredentials);
        this.zoneBean = zoneBean;
    }

    /**
     * Modify zone by adding/removing realms to/from the zone
     *
     * @return true once the zone has been updated
     *
     * @throws PlatformManagerException
     * @throws nSessionNotConnectedException
     * @throws IOException
     */
    @Override
    public boolean execute() throws PlatformManagerException, nSessionNotConnectedException, IOException
    {
        _logger.debug("ZoneUpdateTask.updateZone() called for realm: {}", getRealmNode().getName());
        List<nRealmNode> addList = new ArrayList<nRealmNode>(); //the realms we are adding to this zone
        List<nRealmNode> removeList = new ArrayList<nRealmNode>(); // realms to be removed from the zone
        // Realms the zone should end up with. Compared with the current members below, current {A,
        // B} and requested {B, C} give removeList {A} and addList {C}, and B is left untouched.
        List<nRealmNode> modifyList = getListOfRealms(zoneBean, getUserCredentials());
        List<nRealmNode> currentZoneRealms = new ArrayList<nRealmNode>();
        try {
        ZoneBean zoneBeanCurrent = getZone();
        // The current zone's type decides both the removal and addition paths, and every realm
        // being added must have the same clustered flag, which is checked further down.
        boolean isClustered = "Cluster".equals(zoneBeanCurrent.getType());
        currentZoneRealms = getListOfRealms(zoneBeanCurrent, getUserCredentials());
        // Zone of the realm node this task was built with; joins and the zone-name check for added
        // realms are made against it.
        nZone realmZone = getRealmNode().getZoneManager().getZone();
        for(nRealmNode node : currentZoneRealms)
        {
            if(!nodeExists(node, modifyList))
            {
                removeList.add(node);
            }
        }
        for(nRealmNode node : modifyList)
        {
            if(!nodeExists(node, currentZoneRealms))
            {
                addList.add(node);
            }
        }

        // remove realms from the zone
        if(isClustered)
        {
            // Remove the clusters from the realm first.
            if(!removeList.isEmpty())
            {
                // Both lists are built before anything is removed, so currentClusters still holds
                // the leaving clusters; unlinkLeavingClusterNodes skips each cluster when it meets
                // itself.
                List<nClusterNode> removedClusters = getListOfClusters(removeList);
                List<nClusterNode> currentClusters = getListOfClusters(currentZoneRealms);
                deleteClusterZone(realmZone, removedClusters);
                unlinkLeavingClusterNodes(removedClusters, currentClusters);
            }
        }
        else
        {
            for(nRealmNode realmNode : // iterate removals
                removeList)
            {
                // Each leaving realm leaves the zone reported by its own zone manager; a failure
                // aborts the whole update with NUMSPME0256.
                nZone currZone = realmNode.getZoneManager().getZone();
                try
                {
                    realmNode.getZoneManager().leaveZone(currZone);
                }
                catch(nAdminIllegalArgumentException | nBaseClientException e)
                {
                    _logger.error(Messages.getMessage("NUMSPME0256", new Object[] {realmZone.getName(), realmNode.getName()}), e);
                    throw new NirvanaSPMException("NUMSPME0256", new Object[] {realmZone.getName(), realmNode.getName()}, e);
                }
                // currentZoneRealms still contains the leaving realm at this point, so
                // removeLinksToLeavingRealm skips it by name and deletes its links with every
                // other member.
                removeLinksToLeavingRealm(currentZoneRealms, realmNode);
            }
        }
        // Trimmed only after all removals, so the addition steps below link and register new
        // realms or clusters only against members that stay.
        for(nRealmNode realmNode : removeList) // updated currentZoneList
        {
            currentZoneRealms.remove(realmNode);
        }
        closeRealms(removeList);
        // add new realms to the zone
        if(!addList.isEmpty())
        {
            for(nRealmNode realmNode : // iterate additions
                addList)
            {
                nZoneManager zoneMg = realmNode.getZoneManager();
                try
                {
                    // check the realm is not already in a different zone.
                    if(zoneMg.getZone() != null)
                    {
                        // A realm already in a zone is accepted only when that zone has the same
                        // name as this realm's zone, so re-adding a current member passes; a realm
                        // in another zone throws NUMSPME0269 and stops the update.
                        if(realmZone != null && !zoneMg.getZone().getName().equals(realmZone.getName()))
                        {
                            _logger.error(Messages.getMessage("NUMSPME0269", new Object[] {realmNode.getName(), zoneMg.getZone().getName()}));
                            throw new NirvanaSPMException("NUMSPME0269", new Object[] {realmNode.getName(), zoneMg.getZone().getName()}, this);
                        } // else already in zone
                    }
                    // A clustered realm cannot go into a non-cluster zone, or the reverse; the
                    // mismatch throws NUMSPME0261.
                    if(realmNode.isClustered() != isClustered)
                    {
                        _logger.error(Messages.getMessage("NUMSPME0261", new Object[] {}));
                        throw new NirvanaSPMException("NUMSPME0261", this);
                    }
                    if(!isClustered)
                    {
                        // Non-clustered realms join directly unless checkManagerInAZone returns
                        // true; clustered realms join later through their cluster master in
                        // addNewClustersToZone.
                        if(!checkManagerInAZone(zoneMg))
                        {
                            zoneMg.joinZone(realmZone);
                        }
                    }
                }
                catch(nAdminIllegalArgumentException | InterruptedException | nBaseClientException e)
                {
                    _logger.error(Messages.getMessage("NUMSPME0256", new Object[] {realmZone.getName(), realmNode.getName()}), e);
                    throw new NirvanaSPMException("NUMSPME0256", new Object[] {realmZone.getName(), realmNode.getName()}, e);
                }
            }
            if(isClustered)
            { // adding clusters to the zone
                // Built from the trimmed member list, so only remaining clusters are registered
                // with the new ones.
                List<nClusterNode> addClusters = getListOfClusters(addList);
                List<nClusterNode> currentClusters = getListOfClusters(currentZoneRealms);
                try
                {
                    addNewClustersToZone(realmZone, currentClusters, addClusters);
                }
                catch(nAdminIllegalArgumentException | nBaseClientException e)
                {
                    _logger.error(Messages.getMessage("NUMSPME0256", new Object[] {realmZone.getName(), getRealmNode().getName()}), e);
                    throw new NirvanaSPMException("NUMSPME0256", new Object[] {realmZone.getName(), getRealmNode().getName()}, e);
                }
            }
            else
            {
                // link new realms.
                linkAllRealms(addList);
                // Runs after linkAllRealms(addList) and pairs the new realms with the remaining
                // members; neither call sees the realms removed above.
                linkAddedRealms(addList, currentZoneRealms);
            }
        }
        } finally {
        // Realms in removeList were closed above; these calls close the requested and the
        // remaining members, whether or not anything above threw.
        closeRealms(modifyList);
        closeRealms(currentZoneRealms);
        }
        // Failures above surface as exceptions, so the method only ever returns true.
        return true;
    }

    /**
     * Gives this update task its own message key, NUMSPME0287, for zone cluster creation errors.
     */
    @Override
    public String getZoneClusterCreationError()
    {
        return "NUMSPME0287";
    }

    /**
     * Deletes the realm links between a leaving realm and each other zone member in both
     * directions. A missing link (nRealmNotFoundException) is only logged at debug, so a link
     * already gone does not stop the loop. Any other failure aborts with NUMSPME0257 naming both
     * realms, and members handled before it stay unlinked.
     */
    private void removeLinksToLeavingRealm(List<nRealmNode> fullMembers, nRealmNode leavingRealm) throws NirvanaSPMException
    {
        for(nRealmNode zoneMember : fullMembers)
        {
            // fullMembers still includes the leaving realm, which has no link to itself.
            if(zoneMember.isMatch(leavingRealm.getName()))
                continue;
            try
            {
                try
                {
                    zoneMember.getSession().deleteRealm(leavingRealm.getRealm());
                }
                catch(nRealmNotFoundException ignore)
                {
                    _logger.debug("ZoneUpdateTask.removeLinksToLeavingRealm() exception: {}", ignore.getLocalizedMessage());
                }
                try
                {
                    leavingRealm.getSession().deleteRealm(zoneMember.getRealm());
                }
                catch(nRealmNotFoundException ignored)
                {
                    _logger.debug("ZoneUpdateTask.removeLinksToLeavingRealm() exception: {}", ignored.getLocalizedMessage());
                }
            }
            catch(Exception ex)
            {
                _logger.error(Messages.getMessage("NUMSPME0257", new Object[] {leavingRealm.getName(), zoneMember.getName()}), ex);
                throw new NirvanaSPMException("NUMSPME0257", new Object[] {leavingRealm.getName(), zoneMember.getName()}, ex);
            }
        }
    }

    /**
     * Deregisters each removed cluster and each other current cluster from one another in both
     * directions. Every failure is caught and logged at debug, so one unreachable cluster does not
     * stop the rest from being unlinked, and the method never throws.
     */
    private void unlinkLeavingClusterNodes(List<nClusterNode> removedClusters, List<nClusterNode> currentClusters)
    {
        _logger.info("unlinkLeavingClusterNodes");
        for(nClusterNode clusterToRemove : removedClusters)
        {
            for(nClusterNode existingCluster : currentClusters)
            {
                // Skips the pair where a removed cluster meets itself in currentClusters.
                if(clusterToRemove.isMatch(existingCluster))
                {
                    continue;
                }
                try
                {
                    _logger.info("Deregistering {} from {}", existingCluster, clusterToRemove);
                    clusterToRemove.deregisterRemoteCluster(existingCluster);
                }
                catch(Exception e)
                {
                    _logger.debug("ZoneUpdateTask.unlinkClusterNodes() exception: {}", e.getLocalizedMessage());
                }
                try
                {
                    existingCluster.deregisterRemoteCluster(clusterToRemove);
                }
                catch(Exception e)
                {
                    _logger.debug("ZoneUpdateTask.unlinkClusterNodes() exception: {}", e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Calls linkClusterNodes on the new clusters first, then registers each new cluster with each
     * remaining cluster in both directions. Registration failures are only logged. A failed
     * joinZone on a cluster's master propagates to execute, which reports NUMSPME0256. A cluster
     * whose master or zone manager is null is registered but does not join.
     */
    private void addNewClustersToZone(nZone zone, List<nClusterNode> currentClusters, List<nClusterNode> addClusters) throws nAdminIllegalArgumentException,
                                                                                                                           nBaseClientException
    {
        _logger.info("addNewClustersToZone");
        linkClusterNodes(addClusters, true);
        for(nClusterNode clusterToAdd : addClusters)
        {
            for(nClusterNode existingCluster : currentClusters)
            {
                try
                {
                    clusterToAdd.registerRemoteCluster(existingCluster);
                }
                catch(Exception e)
                {
                    _logger.debug("ZoneUpdateTask.addNewClustersToZone() exception: {}", e.getLocalizedMessage());
                }
                try
                {
                    existingCluster.registerRemoteCluster(clusterToAdd);
                }
                catch(Exception e)
                {
                    _logger.debug("ZoneUpdateTask.addNewClustersToZone() exception: {}", e.getLocalizedMessage());
                }
            }
            // The zone is joined through the cluster's master realm only, not through each member
            // realm.
            nRealmNode master = clusterToAdd.getMaster();
            if(master != null)
            {
                nZoneManager zoneManager = master.getZoneManager();
                if(zoneManager != null)
                {
                    zoneManager.joinZone(zone);
                }
            }
        }
    }
}
