package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.client.nChannelPublishKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to retrieve the publish keys of a channel
 *
 */
public class ChannelKeysHandler
{
	/**
	 * Returns publisher keys for a channel
	 * @param keys retrieved the array of keys
	 * @return A {@link ChannelKeysBean} which contains the array of publish keys of the channel endpoint
	 */
	public static ChannelKeysBean getChannelPublishKeys(nChannelPublishKeys[] keys)
	{
		// A null keys array still produces a bean, holding an empty list rather than null.
		ChannelKeysBean channelkeys = new ChannelKeysBean();
		List<ChannelKeyPropertiesBean> publishKeys = new ArrayList<ChannelKeyPropertiesBean>();
		int size;
		if(keys != null)
		{
			size = keys.length;
			// Publish keys are copied in array order, keeping only each key's name and depth.
			for(int i=0;i<size;i++)
			{
				ChannelKeyPropertiesBean channelKey = new ChannelKeyPropertiesBean();
				channelKey.setName(keys[i].getName());
				channelKey.setDepth(keys[i].getDepth());
				publishKeys.add(channelKey);
			}

		}
		channelkeys.setChannelKeys(publishKeys);
		return channelkeys;
	}
}
