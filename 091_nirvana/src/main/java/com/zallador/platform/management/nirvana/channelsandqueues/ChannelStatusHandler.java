/*
 * Reads the live statistics of one named channel in a realm through the admin API and packs them
 * into a ChannelStatusBean. The public method resolves the name to a leaf node through
 * CommonHelperUtils and rejects a node that is missing or is not a channel. Only after that does
 * the private overload copy each statistic across.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelStatusHandler
{

    private CommonHelperUtils utilHelper = null;
    private nRealmNode realm = null;
    private static final Logger _logger = LoggerFactory.getLogger(ChannelStatusHandler.class);

    /**
     * The helper is built from the same realm, so lookups always run against the realm passed
     * here.
     */
    public ChannelStatusHandler(nRealmNode realm)
    {
        this.realm = realm;
        utilHelper = new CommonHelperUtils(realm);
    }

    public ChannelStatusBean getChannelStatus(String channelName) throws NirvanaSPMException
    {
        nLeafNode leafNode = utilHelper.getLeafNodeByName(channelName);
        // A name that resolves to a node that is not a channel fails the same way as a name that
        // is not found.
        if (leafNode != null && leafNode.isChannel())
        {
            return getChannelStatus(channelName, leafNode);
        }
        else
        {
            Object[] param = new Object[]
            { channelName, realm.getName() };
            // Logs and throws with the same message key and parameters: the channel name, then the
            // realm name.
            _logger.error(Messages.getMessage("NUMSPME0157", param));
            throw new NirvanaSPMException("NUMSPME0157", param, this);
        }

    }

    private ChannelStatusBean getChannelStatus(String name, nLeafNode leafNode)
    {
        ChannelStatusBean channelstatus = new ChannelStatusBean();
        channelstatus.setName(name);
        channelstatus.setTotalPublished(leafNode.getTotalPublished());
        channelstatus.setTotalConsumed(leafNode.getTotalConsumed());
        channelstatus.setEventID(leafNode.getLastEID());
        channelstatus.setCurrentConnections(leafNode.getCurrentNoOfConnections());
        channelstatus.setTotalConnections(leafNode.getTotalNoOfConnections());
        // Rounds to one decimal by formatting and parsing again, so 12.36 becomes "12.4" and then
        // 12.4f. Locale.US forces a '.' separator, because a locale that writes "12,4" would make
        // parseFloat throw NumberFormatException.
        channelstatus.setPublishedRate(Float.parseFloat(String.format(Locale.US, "%.1f", leafNode.getPublishRate())));
        channelstatus.setConsumedRate(Float.parseFloat(String.format(Locale.US, "%.1f", leafNode.getConsumedRate())));
        // Connection rate and fanout time are copied without rounding.
        channelstatus.setConnectionRate(leafNode.getConnectionRate());
        channelstatus.setFanoutTime(leafNode.getFanoutTime());
        // Long division by the KB factor drops any remainder, so a channel using less than one
        // unit reports 0.
        channelstatus.setUsedSpace(leafNode.getUsedSpace() / CommonHelperUtils.KB);
        channelstatus.setNumEvents(leafNode.getCurrentNumberOfEvents());
        channelstatus.setMemoryUsage(leafNode.getMemoryUsage());
        channelstatus.setPercentFree(leafNode.getPercentageFreeInStore());
        channelstatus.setCacheHitRatio(leafNode.getCacheHitRatio());
        return channelstatus;
    }

}
