/*
 * Checks that a cluster update task fails with NirvanaSPMException when its settings list a server
 * that cannot join the cluster. Two realm nodes at local nsp URLs are put into separate clusters,
 * c1 and c2. Settings for c1 then name both realms, so the task has to try adding c2's realm to
 * c1.
 */
package com.zallador.platform.management.nirvana.configuration.clusters.tasks;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.nAdminAPI.nClusterMemberConfiguration;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Bringing a cluster's members in line with its settings. */
class ClusterUpdateTaskTest {

    /**
     * Builds a settings server entry that carries only its URL, which is how members are named in
     * the settings.
     */
    private static ClusterSettings.Servers.Server server(String url) {
        ClusterSettings.Servers.Server server = new ClusterSettings.Servers.Server();
        server.setURL(url);
        return server;
    }

    @Test
    void aNewServerThatCannotBeAddedFailsTheUpdate() throws Exception {
        nRealmNode member = new nRealmNode(new nSessionAttributes("nsp://localhost:19005"));
        nRealmNode elsewhere = new nRealmNode(new nSessionAttributes("nsp://localhost:19006"));
        nClusterNode cluster = nClusterNode.create("c1",
                new nClusterMemberConfiguration[] { new nClusterMemberConfiguration(member) }, false);
        // a realm of another cluster cannot be added: addMember fails with an admin error
        nClusterNode.create("c2", new nClusterMemberConfiguration[] { new nClusterMemberConfiguration(elsewhere) },
                false);
        ClusterSettings settings = new ClusterSettings();
        settings.setName("c1");
        settings.setServers(new ClusterSettings.Servers());
        // 19005 is already in c1, so only 19006 is new to the cluster.
        settings.getServers().getServer().add(server("nsp://localhost:19005"));
        settings.getServers().getServer().add(server("nsp://localhost:19006"));

        // The task receives the realm server, the c1 settings and the c1 cluster node directly.
        // The other arguments are an empty-list method reference and nulls.
        ClusterUpdateTask task = new ClusterUpdateTask(new NirvanaRealmServer(null, "realm19005"), List::of, null,
                settings, null, cluster);
        // The failed addMember for 19006 is expected to come out of execute as
        // NirvanaSPMException.
        assertThrows(NirvanaSPMException.class, task::execute);
    }
}
