/*
 * Reads and changes the joins of one leaf node in a realm. getChannelJoinInfo turns the node's
 * outbound and inbound joins into beans. createJoinEntries creates every join listed in a bean.
 * updateJoinEntries compares the bean's joins with the node's live ones: it deletes live joins the
 * bean lacks, rejects any whose settings differ and creates the ones not yet present. Every path
 * uses the realm and leaf node given to the constructor. Failures are logged and raised with a
 * message key that depends on whether the call creates or edits.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nJoinDetails;
import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nUnsupportedJoinException;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelJoinsHandler 
{
    private nRealmNode realm = null;
    private nLeafNode leafNode = null;
    private CommonHelperUtils utilHelper = null;
    private static final Logger _logger = LoggerFactory.getLogger(ChannelJoinsHandler.class);

    /**
     * Labels stored in the bean's type field; createChannelJoin and updateJoinEntries treat any
     * value other than Outgoing as incoming.
     */
    public static enum JoinTypes
    {
        OUTGOING ("Outgoing"),
        INCOMING ("Incoming");

        private final String text;

        private JoinTypes(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public ChannelJoinsHandler(nRealmNode realm, nLeafNode leafNode)
    {
        this.realm = realm;
        this.leafNode = leafNode;
        this.utilHelper = new CommonHelperUtils(realm);
    }

    /**
     * Outbound joins are added before inbound ones, so outgoing entries come first in the list.
     */
    public ChannelJoinsBean getChannelJoinInfo()
    {
        ChannelJoinsBean joins = new ChannelJoinsBean();
        List<ChannelJoinInfoBean> joinsList = new ArrayList<>();

        addJoinsToList(joinsList,leafNode.getOutboundJoins());
        addJoinsToList(joinsList,leafNode.getInboundJoins());

        joins.setChannelJoins(joinsList);
        return joins;
    }

    /**
     * A null enumeration adds nothing. A join whose bean equals one already in the list is
     * dropped.
     */
    private void addJoinsToList(List<ChannelJoinInfoBean> joinsList,Enumeration<nJoinDetails> joins)
    {
        if (joins != null)
        {
            while(joins.hasMoreElements())
            {
                nJoinDetails join = joins.nextElement();
                ChannelJoinInfoBean joinInfo = getChannelJoinInfoBean(join);
                if (! joinsList.contains(joinInfo))
                    joinsList.add(joinInfo);
            }
        }
    }

    /**
     * A null join gives an empty bean rather than null.
     */
    private ChannelJoinInfoBean getChannelJoinInfoBean(nJoinDetails join)
    {
        ChannelJoinInfoBean joinInfo = new ChannelJoinInfoBean();
        if (join != null)
        {
            // isSource means this node is the source of the join, so the join is labelled
            // outgoing.
            if(join.isSource())
                joinInfo.setType(JoinTypes.OUTGOING.toString());
            else
                joinInfo.setType(JoinTypes.INCOMING.toString());

            try
            {
                // Path of the remote node relative to its own realm; it is left empty if the admin
                // API rejects the argument.
                joinInfo.setRemoteNode(join.getRemoteNode().getRelativePath(join.getRemoteNode().getRealm()));
            }
            catch(nAdminIllegalArgumentException ex)
            {
                joinInfo.setRemoteNode("");
            }
            nNode parent = join.getRemoteNode().getParent();

            // Walks up the remote node's parents until it reaches a realm node, which supplies the
            // remote realm's name and session id.
            while(!(parent instanceof nRealmNode))
            {
                parent = parent.getParent();
            }

            nRealmNode destRealm = (nRealmNode) parent;
            joinInfo.setParent(destRealm.getName());
            try
            {
                // createChannelJoin later uses this remote id as the single connection URL when it
                // resolves a remote node in another realm.
                joinInfo.setParentUrl(destRealm.getSession().getRemoteId());
            }
            catch(nSessionNotConnectedException ex)
            {
                joinInfo.setParentUrl("");
            }
            joinInfo.setHopCount(join.getHopCount());

            if(join.getSelector() != null)
                joinInfo.setFilter(join.getSelector());
            else
                joinInfo.setFilter("");

            joinInfo.setEventID(join.getLastEID());
            joinInfo.setAllowPurge(join.allowPurgeRequests());
            joinInfo.setArchival(join.isArchival());
        }
        return joinInfo;
    }

    /**
     * Creates the listed joins in list order, using the create message keys; a remote node that
     * cannot be found throws and stops the loop, and joins created before it stay in place.
     */
    public void createJoinEntries(ChannelBean channel) throws NirvanaSPMException
    {
        ChannelJoinsBean joins = channel.getChannelJoins();
        if (joins != null)
        {
            List<ChannelJoinInfoBean> joinsList = joins.getChannelJoins();

            for(int i=0; i<joinsList.size();i++)
            {
                ChannelJoinInfoBean joinBean = joinsList.get(i);
                createChannelJoin(joinBean, true, false);
            }
        }
    }

    /**
     * The remote node is resolved locally when the bean's parent is empty or equals this realm's
     * name. Otherwise it is resolved through the named realm, with parentUrl as the only
     * connection. isCreate selects the create message keys; failing that, isEdited selects the
     * edit keys; otherwise a third set is used.
     */
    private void createChannelJoin(ChannelJoinInfoBean joinBean, boolean isCreate, boolean isEdited) throws NirvanaSPMException
    {
        if(joinBean != null)
        {
            nLeafNode remoteNode = null;
            if ((joinBean.getParent().isEmpty()) || (joinBean.getParent().equals(realm.getName())))
            {
                remoteNode = utilHelper.getLeafNodeByName(joinBean.getRemoteNode());
            }
            else
            {
                String[] conns= new String[1];
                conns[0]= joinBean.getParentUrl();
                remoteNode = utilHelper.getLeafNodeByName(joinBean.getRemoteNode(), joinBean.getParent(), conns);
            }

            if (remoteNode == null)
            {
                Object[] param = new Object[]{leafNode.getName(), joinBean.getRemoteNode()};            		
                _logger.error(Messages.getMessage("NUMSPME0197", param));
                throw new NirvanaSPMException("NUMSPME0197", param, this);
            }

            try
            {
                // For an outgoing join, this node joins to the remote node; an archival outgoing
                // join uses archiveJoin with only the filter.
                if(joinBean.getType().equals(JoinTypes.OUTGOING.toString()))
                {
                    if(joinBean.getArchival())
                        leafNode.archiveJoin(remoteNode, joinBean.getFilter());
                    else
                        leafNode.join(remoteNode,true,joinBean.getHopCount(),joinBean.getFilter(),joinBean.getAllowPurge());
                }
                else
                {
                    // An incoming join is made by having the remote node join to this node, with
                    // the hop count one higher than the stored value, so a stored 2 is requested
                    // as 3. Incoming archival joins are not recreated.
                    if(!joinBean.getArchival())
                        remoteNode.join(leafNode,true,joinBean.getHopCount()+1, joinBean.getFilter(),joinBean.getAllowPurge());
                }
            }
            catch (nUnsupportedJoinException ex)
            {
                // Unsupported joins get their own message keys, separate from the other admin
                // errors handled below.
                final Object[] param = new Object[]{leafNode.getName(), joinBean.getRemoteNode()}; 
                if(isCreate)
                {
                    _logger.error(Messages.getMessage("NUMSPME0183",param));
                    utilHelper.throwNirvanaSPMException("NUMSPME0183",param,ex);
                }
                else if (isEdited)
                {
                    _logger.error(Messages.getMessage("NUMSPME0185",param));
                    utilHelper.throwNirvanaSPMException("NUMSPME0185",param,ex);
                }
                else
                {
                    _logger.error(Messages.getMessage("NUMSPME0170",param));
                    utilHelper.throwNirvanaSPMException("NUMSPME0170",param,ex);
                }
            }
            catch(nBaseAdminException ex)
            {
                final Object[] param = new Object[]{leafNode.getName(), joinBean.getRemoteNode()};
                if(isCreate)
                {
                    _logger.error(Messages.getMessage("NUMSPME0184",param));
                    utilHelper.throwNirvanaSPMException("NUMSPME0184",param,ex);	
                }
                else if (isEdited)
                {
                    _logger.error(Messages.getMessage("NUMSPME0186",param));
                    utilHelper.throwNirvanaSPMException("NUMSPME0186",param,ex);
                }
                else
                {
                    _logger.error(Messages.getMessage("NUMSPME0171",param));
                    utilHelper.throwNirvanaSPMException("NUMSPME0171",param,ex);
                }

            }
        }        
    }
    
    /**
     * Makes the node's joins match the bean. The bean's joins are split by direction into two maps
     * keyed by remote node path, and a later entry with the same path and direction replaces an
     * earlier one. Each live join is then checked against the maps; afterwards, unmatched live
     * joins are deleted and unmatched bean joins are created.
     */
    public void updateJoinEntries(ChannelBean channel, boolean isEdited) throws NirvanaSPMException
    {
        ChannelJoinsBean joins = channel.getChannelJoins();
        if (joins != null)
        {
            List<ChannelJoinInfoBean> joinsList = joins.getChannelJoins();
            List<nJoinDetails> removeList = new ArrayList<>();
            Map<String,ChannelJoinInfoBean> outgoingTempMap = new HashMap<>();
            Map<String,ChannelJoinInfoBean> incomingTempMap = new HashMap<>();
            for (ChannelJoinInfoBean entry : joinsList)
            {
                if (entry.getType().equals(JoinTypes.OUTGOING.toString()))
                    outgoingTempMap.put(entry.getRemoteNode(),entry);
                else
                    incomingTempMap.put(entry.getRemoteNode(),entry);
            }
            Enumeration<nJoinDetails> outboundEnum = leafNode.getOutboundJoins();
            Enumeration<nJoinDetails> inboundEnum = leafNode.getInboundJoins();

            while(outboundEnum.hasMoreElements())
            {
                nJoinDetails join = outboundEnum.nextElement();
                // Live joins are looked up by the remote node's absolute path; a live join the
                // bean does not list is queued for deletion.
                if (!outgoingTempMap.containsKey(join.getRemoteNode().getAbsolutePath()))
                    removeList.add(join);
                else
                {
                    ChannelJoinInfoBean existingConfig = outgoingTempMap.get(join.getRemoteNode().getAbsolutePath());
                    ChannelJoinInfoBean newConfig = getChannelJoinInfoBean(join);
                    // A join present on both sides must be equal to the bean entry; any difference
                    // throws NUMSPME0198 before anything is deleted or created, because changes
                    // happen only after both loops.
                    if (! newConfig.equals(existingConfig))
                    {
                        _logger.error(Messages.getMessage("NUMSPME0198", new Object[0]));
                        throw new NirvanaSPMException("NUMSPME0198",this);
                    }
                }
                // Removing each matched path leaves only the bean joins that do not exist yet,
                // which are created at the end.
                outgoingTempMap.remove(join.getRemoteNode().getAbsolutePath());
            }
            while(inboundEnum.hasMoreElements())
            {
                nJoinDetails join = inboundEnum.nextElement();
                if (!incomingTempMap.containsKey(join.getRemoteNode().getAbsolutePath()))
                    removeList.add(join);
                else
                {
                    ChannelJoinInfoBean existingConfig = incomingTempMap.get(join.getRemoteNode().getAbsolutePath());
                    ChannelJoinInfoBean newConfig = getChannelJoinInfoBean(join);
                    if (! newConfig.equals(existingConfig))
                    {
                        _logger.error(Messages.getMessage("NUMSPME0198", new Object[0]));
                        throw new NirvanaSPMException("NUMSPME0198",this);
                    }
                }
                incomingTempMap.remove(join.getRemoteNode().getAbsolutePath());
            }

            // Deletions run before creations. An outgoing join is deleted from this node; an
            // incoming one is deleted from the remote node.
            for (nJoinDetails item : removeList)
            {
                _logger.debug("ChannelJoinsHandler.updateJoinEntries(), removing Join with remoteNode: " + item.getRemoteNode().getAbsolutePath());
                try
                {
                    nLeafNode remoteNode = item.getRemoteNode();
                    if(item.isSource())
                        leafNode.deleteJoin(remoteNode);
                    else
                        remoteNode.deleteJoin(leafNode);
                }
                catch (nUnsupportedJoinException ex)
                {
                    final Object[] param = new Object[]{leafNode.getName(), item.getRemoteNode().getAbsolutePath()};
                    if (isEdited)
                    {
                        _logger.error(Messages.getMessage("NUMSPME0187", param));
                        utilHelper.throwNirvanaSPMException("NUMSPME0187",param,ex);
                    }
                    else
                    {
                        _logger.error(Messages.getMessage("NUMSPME0172", param));
                        utilHelper.throwNirvanaSPMException("NUMSPME0172",param,ex);
                    }
                }
                catch(nBaseAdminException ex)
                {
                    final Object[] param = new Object[]{leafNode.getName(), item.getRemoteNode().getAbsolutePath()};
                    if (isEdited)
                    {
                        _logger.error(Messages.getMessage("NUMSPME0188", param));
                        utilHelper.throwNirvanaSPMException("NUMSPME0188",param,ex);	
                    }
                    else
                    {
                        _logger.error(Messages.getMessage("NUMSPME0173",param));
                        utilHelper.throwNirvanaSPMException("NUMSPME0173",param,ex);
                    }
                }
            }

            // Leftover map entries are created in no fixed order, with isCreate false, so errors
            // use the edit or update keys according to isEdited.
            for (Map.Entry<String, ChannelJoinInfoBean> entry : outgoingTempMap.entrySet())
            {
                _logger.debug("ChannelJoinsHandler.updateJoinEntries(), adding Join with remoteNode: " + entry.getKey());
                createChannelJoin(entry.getValue(), false, isEdited);
            }
            for (Map.Entry<String, ChannelJoinInfoBean> entry : incomingTempMap.entrySet())
            {
                _logger.debug("ChannelJoinsHandler.updateJoinEntries(), adding Join with remoteNode: " + entry.getKey());
                createChannelJoin(entry.getValue(), false, isEdited);
            }
        }
    }
}
