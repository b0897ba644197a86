package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.client.nChannelAlreadyExistsException;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nRequestTimedOutException;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.client.nSessionPausedException;
import com.pcbsys.nirvana.client.nUnexpectedResponseException;
import com.pcbsys.nirvana.client.nUnknownRemoteRealmException;
import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the operations on channels for a given repository
 * 
 */
public class ChannelsManager
{
	private static final Logger _logger = LoggerFactory.getLogger( ChannelsManager.class );
	private nRealmNode realm = null;
	private CommonHelperUtils utilHelper = null;
	ChannelHandler channelHandler = null;

	public ChannelsManager( nRealmNode currentRealm )
	{
		realm = currentRealm;
		utilHelper = new CommonHelperUtils( realm );
		channelHandler = new ChannelHandler( realm );
	}

	/**
	 * Returns a list of the channels configured against the repository
	 * 
	 * @return a list of {@link ChannelBean}
	 */
	public List<ChannelBean> listChannels() throws NirvanaSPMException
	{
		_logger.debug( "ChannelsManager.listChannels() called." );
		List<ChannelBean> channelList = new ArrayList<ChannelBean>();
		List<nLeafNode> leafNodeList = utilHelper.listNodes();
		// An empty node list is only logged at debug level; the caller gets an empty list, not an
		// error.
		if( leafNodeList.isEmpty() )
		{
			_logger.debug( Messages.getMessage( "NUMSPME0121", new Object[] { realm.getName() } ) );
		}
		else
		{
			for( nLeafNode leafNode : leafNodeList )
			{
				// Nodes that are not channels are skipped, so the result holds channels only.
				if( leafNode.isChannel() )
				{
					ChannelBean channel = channelHandler.getChannel( leafNode );
					channelList.add( channel );
				}
			}
		}

		return channelList;
	}

	/**
	 * Returns a single channel by its name
	 * 
	 * @param channelName
	 *            name of the channel requested
	 * @return {@link ChannelBean}
	 */
	public ChannelBean getChannelByName( String channelName ) throws NirvanaSPMException
	{
		_logger.debug( "ChannelsManager.getChannelByName() called." + channelName );
		ChannelBean channel = null;
		nLeafNode leafNode = utilHelper.getLeafNodeByName( channelName );
		// An unknown name is logged as an error and gives null. A node that exists but is not a
		// channel also gives null, with no log entry.
		if( leafNode != null )
		{
			if( leafNode.isChannel() )
			{
				channel = channelHandler.getChannel( leafNode );
			}
		}
		else
		{
			Object[] param = new Object[] { channelName, realm.getName() };
			_logger.error( Messages.getMessage( "NUMSPME0122", param ) );
		}
		return channel;
	}

	/**
	 * Creates a channel on the repository represented by the input
	 * {@link ChannelBean} object to be created
	 * 
	 * @param channel
	 *            {@link ChannelBean} object for channel creation
	 * @return true on successful creation of the channel
	 */
	public boolean createChannel( ChannelBean channel ) throws NirvanaSPMException
	{
		boolean created = false;
		// A null bean or a null name returns false without contacting the realm.
		if( channel != null && channel.getName() != null )
		{
			nChannelAttributes cattrib = null;
			cattrib = channelHandler.retrieveChannelAttributes( channel, false );
			// If no attributes can be built from the bean, nothing is created and the method
			// returns false.
			if( cattrib != null )
			{
				try
				{
					nLeafNode leafnode = realm.createChannel( cattrib );
					if( leafnode != null )
					{
						// ACL and join failures are only logged as warnings. The channel already
						// exists at this point, so the method still returns true.
						try
						{
							ChannelACLHandler aclHandler = new ChannelACLHandler( realm, leafnode );
							aclHandler.setACLEntriesOnChannelCreate( channel );
						}
						catch( NirvanaSPMException e )
						{
							_logger.warn( e.getMessage() );
						}
						try
						{
							ChannelJoinsHandler joinHandler = new ChannelJoinsHandler( realm, leafnode );
							joinHandler.createJoinEntries( channel );
						}
						catch( NirvanaSPMException e )
						{
							_logger.warn( e.getMessage() );
						}
						created = true;
					}
				}
				catch( nChannelAlreadyExistsException ex )
				{
					Object[] param = new Object[] { channel.getName(), realm.getName() };
					_logger.error( Messages.getMessage( "NUMSPME0140", param ) );
					utilHelper.throwNirvanaSPMException( "NUMSPME0140", param, ex );
				}
				catch( nUnknownRemoteRealmException | nSecurityException | nSessionPausedException | nSessionNotConnectedException | nUnexpectedResponseException | nRequestTimedOutException
						| nIllegalArgumentException e )
				{
					Object[] param = new Object[] { channel.getName(), realm.getName() };
					_logger.error( Messages.getMessage( "NUMSPME0137", param ) );
					utilHelper.throwNirvanaSPMException( "NUMSPME0137", param, e );
				}
			}
		}
		return created;
	}

	/**
	 * Deletes the specified channel with its name from the repository
	 * 
	 * @param name
	 *            name of the channel to delete
	 * @return true on successful deletion of the channel
	 */
	public boolean deleteChannel( String name ) throws NirvanaSPMException
	{
		boolean deleted = false;
		// A null name returns false and does nothing else.
		if( name != null )
		{
			nLeafNode leafNode = utilHelper.getLeafNodeByName( name );
			// Only channels are deleted; a name that resolves to any other node type returns
			// false.
			if( leafNode != null && leafNode.isChannel() )
			{
				deleted = utilHelper.deleteNode( leafNode );
			}
		}
		return deleted;
	}

	/**
	 * Updates a channel of a given name on the repository with the channel
	 * information provided in the {@link ChannelBean} object
	 * 
	 * @param name
	 *            name of the channel of which the information is updated
	 * @param channel
	 *            new channel information to be updated
	 * @return true on successful update of the channel
	 */
	public boolean updateChannel( String name, ChannelBean channel ) throws NirvanaSPMException
	{
		boolean updated = false;
		if( name != null && channel != null )
		{
			nLeafNode origNode = utilHelper.getLeafNodeByName( name );
			if( origNode != null && origNode.isChannel() )
			{
				nLeafNode newNode = null;
				boolean isEdited = false;
				ChannelBean origChannel = channelHandler.getChannel( origNode );
				// If the bean equals the current channel, the node is reused unchanged and
				// isEdited stays false. ACL and join entries are still updated afterwards.
				if( channel.equals( origChannel ) )
				{
					newNode = origNode;
				}
				else
				{
					nChannelAttributes newAttr = channelHandler.retrieveChannelAttributes( channel, false );
					// Two attribute sets are built from the same bean, one with the flag false and
					// one with it true, and both go to updateNode.
					nChannelAttributes tempAttr = channelHandler.retrieveChannelAttributes( channel, true );
					newNode = utilHelper.updateNode( origNode, newAttr, tempAttr );
					isEdited = true;
				}
				// If updateNode returns null, ACLs and joins are left untouched and the method
				// returns false.
				if( newNode != null )
				{
					ChannelACLHandler aclHandler = new ChannelACLHandler( realm, newNode );
					aclHandler.updateACLEntries( channel );
					ChannelJoinsHandler joinHandler = new ChannelJoinsHandler( realm, newNode );
					joinHandler.updateJoinEntries( channel, isEdited );
					updated = true;
				}
			}
		}
		return updated;
	}
}
