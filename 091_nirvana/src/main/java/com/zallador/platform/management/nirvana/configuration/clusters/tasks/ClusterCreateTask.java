/*
 * Creates a new cluster from the servers in a ClusterSettings. execute first rejects an empty
 * cluster name. attemptToCreateClusterMemberConfiguration then opens one nRealmNode per server,
 * keeps them in the realmNodes field and wraps each in an nClusterMemberConfiguration. The cluster
 * is created from those configurations, and its sites are set through the inherited
 * updateSiteInformation with update set to false. The member configurations are then closed in a
 * finally block: if creation or site setup failed, every opened realm node is also closed, and on
 * success only the nodes whose realm the interface factory already holds are closed.
 */
package com.zallador.platform.management.nirvana.configuration.clusters.tasks;

import com.pcbsys.foundation.drivers.configuration.fDriverConfig;
import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nClusterMemberConfiguration;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings.Servers.Server;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.configuration.impl.InterfaceParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.IOException;
import java.util.List;

/**
 * Executes the tasks necessary to create a new cluster from the configured servers.
 */

public class ClusterCreateTask extends ClusterTask
{

	private ClusterSettings clusterSettings;
	private UserCredentials userCredentials;
	/**
	 * Realm nodes opened for the servers, indexed like the server list; a slot goes back to null
	 * once its node has been dealt with.
	 */
	private nRealmNode[] realmNodes;


	public ClusterCreateTask( RuntimeComponentEx runtimeComponent, InterfaceParser interfaceParser, NirvanaInterfaceFactoryService nirvanaInterfaceFactory, ClusterSettings clusterSettings, UserCredentials userCredentials )
	{
		super( runtimeComponent, interfaceParser, nirvanaInterfaceFactory );
		this.clusterSettings = clusterSettings;
		this.userCredentials = userCredentials;
	}


	/**
	 * Docs inherited from superclass.
	 */
	@Override
	public boolean execute() throws PlatformManagerException, nSessionNotConnectedException,IOException, nSecurityException, nBaseClientException, nIllegalArgumentException
	{
		if( clusterSettings.getName().isEmpty() )
		{
			_logger.error( Messages.getMessage( "NUMSPME0055", this ) );
			throw new NirvanaSPMException( "NUMSPME0055", this );
		}

		final List<Server> clusterSettingsServers = clusterSettings.getServers().getServer();
		nClusterMemberConfiguration[] clusterNodeArray;
		try
		{
			// A malformed server URL surfaces as nIllegalArgumentException and is reported as
			// NUMSPME0265. Connection failures arrive instead as a NirvanaSPMException carrying
			// NUMSPME0053.
			clusterNodeArray = attemptToCreateClusterMemberConfiguration( clusterSettingsServers );
		}
		catch( nIllegalArgumentException e )
		{
			_logger.error( Messages.getMessage( "NUMSPME0265", e.getLocalizedMessage(), e ) );
			throw new NirvanaSPMException( "NUMSPME0265", e, this );
		}
		// Set only after both the create call and the site update succeed, so the finally block
		// can tell whether all opened realm nodes must be closed.
		boolean clusterCreated = false;
		try
		{
			nClusterNode cluster = nClusterNode.create( clusterSettings.getName(), clusterNodeArray, true );
			updateSiteInformation( clusterSettingsServers, cluster, clusterSettings, false );
			clusterCreated = true;
		}
		finally
		{
			// close the nClusterMemberConfiguration RealmNodes to prevent connections within the cluster being left open
			for( int i = 0; i < clusterNodeArray.length; i++ )
			{
				// Every slot is filled here because the array is returned only after the whole
				// server loop has completed.
				clusterNodeArray[i].close();
			}
			if( !clusterCreated )
			{
				closeCreatedRealms();
			}
		}
		// On success each realm node is closed if the factory already holds a node of that name,
		// or left open otherwise, and its slot is cleared either way.
		closeDuplicatedRealms();
		return true;
	}


	/**
	 * Docs inherited from superclass.
	 */
	@Override
	public String getZoneClusterCreationError()
	{
		return "NUMSPME0265";
	}

	private nClusterMemberConfiguration[] attemptToCreateClusterMemberConfiguration( List<Server> clusterSettingsServers ) throws NirvanaSPMException, nIllegalArgumentException, IOException
	{
		nClusterMemberConfiguration[] clusterNodeArray = new nClusterMemberConfiguration[clusterSettingsServers.size()];
		realmNodes = new nRealmNode[clusterSettingsServers.size()];
		nBaseAdminException notAbleToConnect = null;
		List<fDriverConfig> interfaceConfigs = getInterfaceParser().parseAllAvailableInterfaces();
		// Interface configurations are tried in order until one connects to every server. For
		// example, with interfaces A and B, if the second server fails on A with
		// nBaseAdminException, the node already opened for the first server is closed and all
		// servers are tried again over B.
		for( fDriverConfig interfaceConfig : interfaceConfigs )
		{
			try
			{
				for( int i = 0; i < clusterSettingsServers.size(); i++ )
				{
					nRealmNode realmNode = createRealmNode( interfaceConfig, clusterSettingsServers.get( i ).getURL() );
					realmNodes[i] = realmNode;
					// A server without a name takes the realm node's name here, so the later site
					// update can refer to it by name.
					updateServerNameIfNecessary( clusterSettingsServers.get( i ), realmNode );
					clusterNodeArray[i] = new nClusterMemberConfiguration( realmNode );
				}
				return clusterNodeArray;
			}
			catch( nBaseAdminException e )
			{
				_logger.error( Messages.getMessage( "NUMSPME0053", e.getLocalizedMessage(), e ) );
				closeCreatedRealms();
				notAbleToConnect = e;
			}
			catch( nIllegalArgumentException e )
			{
				// A bad URL is not retried over the remaining interfaces. The opened nodes are
				// closed and the exception passes up to execute.
				closeCreatedRealms();
				throw e;
			}
		}
		// Reached when every interface failed, or when the parser returned no interfaces, in which
		// case the cause is null.
		throw new NirvanaSPMException( "NUMSPME0053", notAbleToConnect, this );
	}

	private nRealmNode createRealmNode( fDriverConfig interfaceConfig, String serverUrl ) throws nBaseAdminException, nIllegalArgumentException
	{
		nSessionAttributes clusterMemberSessionAttributes = CommonUtil.createSessionAttributes( interfaceConfig, serverUrl );
		// Only pass in the user credentials when necessary
		if( userCredentials != null )
		{
			return new nRealmNode( clusterMemberSessionAttributes, userCredentials.getUserName(), userCredentials.getPassword() );
		}
		else
		{
			return new nRealmNode( clusterMemberSessionAttributes );
		}
	}

	private void closeCreatedRealms()
	{
		// Setting each slot to null makes a later call skip nodes that are already closed.
		for( int i = 0; i < realmNodes.length; i++ )
		{
			if( realmNodes[i] != null )
			{
				realmNodes[i].close();
				realmNodes[i] = null;
			}
		}
	}

	private void closeDuplicatedRealms() throws NirvanaSPMException
	{
		for( int i = 0; i < realmNodes.length; i++ )
		{
			if( realmNodes[i] != null )
			{
				if( getNirvanaInterfaceFactory().existsRealmNode( new NirvanaRealmServer( null, realmNodes[i].getName() ) ) )
				{
					_logger.debug( realmNodes[i].getName() + " exists in the hash - closing it" );
					realmNodes[i].close();
				}
				else
				{
					_logger.debug( realmNodes[i].getName() + " does not exist in the hash - leaving it open" );
				}
				realmNodes[i] = null;
			}
		}
	}

}
