/*
 * Shared site handling for tasks that create or change a cluster. updateSiteInformation reads each
 * server's siteName properties: an empty value removes that server from every site holding it, and
 * a non-empty value adds it to the named site, creating the site when the cluster lacks it. It
 * then applies the cluster-level primeSite property, making the named site prime, or clearing the
 * prime flag when the value is empty. The update flag marks a change to an existing cluster; only
 * then does a server or cluster with no extended properties have its site membership or prime site
 * cleared.
 */
package com.zallador.platform.management.nirvana.configuration.clusters.tasks;

import com.pcbsys.nirvana.client.nRequestTimedOutException;
import com.pcbsys.nirvana.nAdminAPI.nClusterNode;
import com.pcbsys.nirvana.nAdminAPI.nClusterSite;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings.Servers.Server;
import com.zallador.platform.management.configuration.common.types.clustersettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.clustersettings.Property;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.configuration.impl.InterfaceParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for tasks that create or modify clusters, providing the update of the cluster's
 * sites and prime site from the <code>ClusterSettings</code>.
 */
public abstract class ClusterTask extends ClusterZoneTask
{

	private static final String PRIME_SITE = "primeSite";
	private static final String SITE_NAME = "siteName";
	private NirvanaInterfaceFactoryService nirvanaInterfaceFactory;


	public ClusterTask( final RuntimeComponentEx runtimeComponent, InterfaceParser interfaceParser, NirvanaInterfaceFactoryService nirvanaInterfaceFactory )
	{
		super( runtimeComponent, interfaceParser );
		this.nirvanaInterfaceFactory = nirvanaInterfaceFactory;
	}


	/**
	 * Members are processed before the prime site, so a site created in this same call already
	 * exists when updatePrimeSiteInformation looks it up.
	 */
	protected void updateSiteInformation( final List<Server> clusterSettingsServers, final nClusterNode clusterNode, final ClusterSettings clusterSettings, final boolean update ) throws NirvanaSPMException
	{
		final HashMap<String, nClusterSite> siteMap = new HashMap<String, nClusterSite>();
		// First check the server's extended properties for known sites
		for( Server realmNodeInfo : clusterSettingsServers )
		{
			final String realmName = realmNodeInfo.getName();
			final ExtendedProperties extendedProperties = realmNodeInfo.getExtendedProperties();
			if( extendedProperties != null )
			{
				final List<Property> properties = extendedProperties.getProperty();
				for( Property property : properties )
				{
					// Every siteName property is applied, not just the first, so a server carrying
					// siteName A and siteName B ends up a member of both sites.
					if( SITE_NAME.equals( property.getName() ) )
					{
						// Delete it
						if( property.getValue().isEmpty() )
						{
							deleteMemberFromSite( clusterNode, realmName );
						}
						else
						{
							createOrUpdateSite( clusterNode, siteMap, realmName, property );
						}
					}
				}
			}
			else if( update )
			{
				// If an existing site was removed from a server's extended properties then remove it from the site in the cluster
				deleteMemberFromSite( clusterNode, realmName );
			}
		}
		// Check for the prime site
		updatePrimeSiteInformation( clusterSettings, clusterNode, update );
	}


	/**
	 * Writes the realm node's name into the settings' Server object when its name is null or
	 * empty, so later lookups of servers by name find one.
	 */
	protected void updateServerNameIfNecessary( Server clusterSettingsServer, nRealmNode realmNode )
	{
		String realmName = clusterSettingsServer.getName();
		if( null == realmName || realmName.isEmpty() )
		{
			_logger.debug( "Server {} has no name, so it will be named {}", clusterSettingsServer.getURL(), realmNode.getName() );
			clusterSettingsServer.setName( realmNode.getName() );
		}
	}


	protected NirvanaInterfaceFactoryService getNirvanaInterfaceFactory()
	{
		return nirvanaInterfaceFactory;
	}


	/**
	 * Removes the realm from each site listing it as a member; a cluster without sites is left
	 * untouched.
	 */
	private void deleteMemberFromSite( final nClusterNode clusterNode, final String realmName ) throws NirvanaSPMException
	{
		if( clusterNode.hasSites() )
		{
			final Iterator<nClusterSite> sites = clusterNode.getSites();
			while( sites.hasNext() )
			{
				final nClusterSite site = sites.next();
				if( site != null && site.isMember( realmName ) )
				{
					try
					{
						site.delMember( realmName );
						_logger.debug( "ClusterTask.deleteMemberFromSite() deleted site {} for server {}", site.getName(), realmName );
					}
					catch( Exception e )
					{
						// Any failure of the removal is reported as NUMSPME0050 with the site,
						// server and cluster names.
						throwNirvanaSPMException( e, new Object[] { site.getName(), realmName, clusterNode.getName() }, "NUMSPME0050" );
					}
				}
			}
		}
	}


	private void createOrUpdateSite( final nClusterNode clusterNode, final HashMap<String, nClusterSite> siteMap, final String realmName, final Property property ) throws NirvanaSPMException
	{
		// Update member
		final String siteName = property.getValue();
		nClusterSite site = clusterNode.getSite( siteName );
		if( site != null )
		{
			try
			{
				// Adding only when the server is not yet a member means applying the same settings
				// again makes no addMember call.
				if( !site.isMember( realmName ) )
				{
					site.addMember( realmName );
					_logger.debug( "ClusterTask.createOrUpdateSite() updated site {}  for server {}", siteName, realmName );
				}
			}
			catch( Exception e )
			{
				throwNirvanaSPMException( e, new Object[] { site.getName(), realmName, clusterNode.getName() }, "NUMSPME0050" );
			}
		}
		else
		{
			// Create site
			try
			{
				// A missing site is created with this server as its member. A timeout is reported
				// as NUMSPME0065, and any other failure as NUMSPME0052.
				site = clusterNode.createSite( siteName, realmName, true );
				_logger.debug( "ClusterTask.createOrUpdateSite() Created Site {} for server {}", siteName, realmName );
			}
			catch( nRequestTimedOutException ex )
			{
				throwNirvanaSPMException( ex, new Object[] { siteName, realmName, clusterNode.getName() }, "NUMSPME0065" );
			}
			catch( Exception e )
			{
				throwNirvanaSPMException( e, new Object[] { siteName, realmName, clusterNode.getName() }, "NUMSPME0052" );
			}
		}
		siteMap.put( siteName, site );
	}


	/**
	 * Every primeSite property is processed in order, so when several are given the last one
	 * decides. An empty value clears the prime flag on all sites. With no extended properties at
	 * all, the flag is cleared only when updating.
	 */
	private void updatePrimeSiteInformation( final ClusterSettings clusterSettings, final nClusterNode clusterNode, final boolean update ) throws NirvanaSPMException
	{
		final ExtendedProperties extendedProperties = clusterSettings.getExtendedProperties();
		if( extendedProperties != null )
		{
			final List<Property> properties = extendedProperties.getProperty();
			for( Property property : properties )
			{
				if( PRIME_SITE.equals( property.getName() ) )
				{
					final String primeSiteVal = property.getValue();
					if( !primeSiteVal.isEmpty() )
					{
						final nClusterSite site = clusterNode.getSite( primeSiteVal );
						if( site != null )
						{
							_logger.debug( "ClusterTask.updatePrimeSiteInformation() updated prime site for {}", site.getName() );
							try
							{
								// The switch happens only when the site is not yet prime: the
								// flags on all prime sites are cleared first, and then this site
								// is set.
								if( !site.isPrime() )
								{
									unsetPrimeSite( clusterSettings.getName(), clusterNode );
									site.setPrime( true );
								}
							}
							catch( Exception e )
							{
								throwNirvanaSPMException( e, new Object[] { site.getName(), clusterSettings.getName() }, "NUMSPME0051" );
							}
						}
						else
						{
							// The configured prime site does not exist in the cluster
							final Object[] param = new Object[] { primeSiteVal, clusterSettings.getName() };
							// A non-empty prime site that the cluster does not have is an error.
							// It is raised after the member sites have already been applied.
							_logger.error( Messages.getMessage( "NUMSPME0051", param ) );
							throw new NirvanaSPMException( "NUMSPME0051", param, this );
						}
					}
					else
					{
						unsetPrimeSite( clusterSettings.getName(), clusterNode );
					}
				}
			}
		}
		else if( update )
		{
			unsetPrimeSite( clusterSettings.getName(), clusterNode );
		}
	}


	/**
	 * Clears the prime flag on each site that has it; a failure is reported as NUMSPME0051 with
	 * the site and cluster names.
	 */
	private void unsetPrimeSite( final String clusterName, final nClusterNode clusterNode ) throws NirvanaSPMException
	{
		if( clusterNode.hasSites() )
		{
			final Iterator<nClusterSite> sites = clusterNode.getSites();
			while( sites.hasNext() )
			{
				final nClusterSite site = sites.next();
				if( site.isPrime() )
				{
					try
					{
						site.setPrime( false );
					}
					catch( Exception e )
					{
						throwNirvanaSPMException( e, new Object[] { site.getName(), clusterName }, "NUMSPME0051" );
					}

				}
			}
		}
	}
}
