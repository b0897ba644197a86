/*
 * Deletes a cluster by destroying the nClusterNode passed to the constructor, and returns true
 * once destroy returns. If no node was supplied, it throws NUMSPMI0048 naming the realm of the
 * runtime component.
 */
package com.zallador.platform.management.nirvana.configuration.clusters.tasks;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.configuration.impl.InterfaceParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;

import java.io.IOException;

/**
 * Implementation of  {@link ClusterZoneTask} that executes the tasks necessary
 * to delete a cluster.
 */
public class ClusterDeleteTask extends ClusterZoneTask
{

	private nClusterNode clusterNode;


	public ClusterDeleteTask( final RuntimeComponentEx runtimeComponent, InterfaceParser interfaceParser, nClusterNode clusterNode )
	{
		super( runtimeComponent, interfaceParser );
		this.clusterNode = clusterNode;
	}


	/**
	 * Docs inherited from superclass.
	 */
	@Override
	public boolean execute() throws PlatformManagerException, IOException, nBaseClientException
	{
		if( clusterNode == null )
		{
			// The cast requires the runtime component to be a NirvanaRealmServer; its realm name
			// fills the message parameter.
			Object[] param = { ( (NirvanaRealmServer)getRuntimeComponent() ).getRealmName() };
			throw new NirvanaSPMException( "NUMSPMI0048", param, this );
		}
		clusterNode.destroy( false );
		return true;
	}


	/**
	 * Docs inherited from superclass.
	 */
	@Override
	public String getZoneClusterCreationError()
	{
		// Same message id as the create task returns.
		return "NUMSPME0265";
	}

}
