/*
 * Converts between a live channel leaf node and a ChannelBean, in both directions. getChannel
 * reads the node's attributes into a bean and fills storage properties, publish keys, ACLs and
 * joins through helper handlers built on the same realm. retrieveChannelAttributes goes the other
 * way: it builds an nChannelAttributes from a bean, looks up the dead event store through the
 * realm session and loads a protobuf descriptor from a local file. Errors raised by the library
 * are logged and passed on with a message key.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.base.nConstants;
import com.pcbsys.nirvana.client.nAbstractChannel;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nChannelNotFoundException;
import com.pcbsys.nirvana.client.nChannelPublishKeys;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nIllegalChannelMode;
import com.pcbsys.nirvana.client.nRequestTimedOutException;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.client.nSessionPausedException;
import com.pcbsys.nirvana.client.nStoreProperties;
import com.pcbsys.nirvana.client.nUnexpectedResponseException;
import com.pcbsys.nirvana.client.nUnknownRemoteRealmException;
import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelHandler 
{
    /**
     * Realm shared by both directions: its session resolves dead event stores, its cluster state
     * decides cluster-wide, and it is handed to every sub-handler.
     */
    private nRealmNode realm = null;
    /**
     * Built on the same realm; each library error caught here is passed to its
     * throwNirvanaSPMException with a message key and the cause.
     */
    private CommonHelperUtils utilHelper = null;
    private static final Logger _logger = LoggerFactory.getLogger(ChannelHandler.class);

    /**
     * Engine labels: getChannel writes these strings and retrieveChannelAttributes compares
     * against the same strings, so renaming a label stops older beans from matching.
     */
    public static enum EngineTypes
    {
        JMS_ENGINE ("JMS Engine"),
        MERGE_ENGINE ("Merge Engine"),
        DEFAULT("Default");

        private final String text;

        private EngineTypes(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public ChannelHandler(nRealmNode realm)
    {
        this.realm = realm;
        this.utilHelper = new CommonHelperUtils(realm);
    }

    /**
     * Each optional part falls back to an empty string rather than null, so the bean always
     * carries a value for dead event store and descriptor.
     */
    public ChannelBean getChannel (nLeafNode leafNode) throws NirvanaSPMException
    { 
        ChannelBean channel = new ChannelBean();       
        nChannelAttributes nchannelAttr = leafNode.getAttributes();

        channel.setName(nchannelAttr.getName());
        // The numeric channel type is used as an index into nConstants.CHAN_TYPES to get its name.
        channel.setType(nConstants.CHAN_TYPES[nchannelAttr.getType()]);
        channel.setTtl(nchannelAttr.getTTL());
        channel.setCapacity(nchannelAttr.getMaxEvents());

        // JMS wins if both flags are set; if neither is set the label is Default.
        if (nchannelAttr.isJMSEngine())
            channel.setEngine(EngineTypes.JMS_ENGINE.toString());
        else if(nchannelAttr.isMergeEngine())
            channel.setEngine(EngineTypes.MERGE_ENGINE.toString());
        else
            channel.setEngine(EngineTypes.DEFAULT.toString());

        // Stored as an absolute path, which retrieveChannelAttributes later uses as the name to
        // look up.
        nLeafNode deadEventStore = leafNode.findDeadEventStore();
        if (deadEventStore != null)
            channel.setDeadEventStore(deadEventStore.getAbsolutePath());
        else
            channel.setDeadEventStore("");

        channel.setClusterWide(nchannelAttr.isClusterWide());

        nStoreProperties storageProps = nchannelAttr.getProperties();
        StoragePropertiesHandler storPropsHandler = new StoragePropertiesHandler(realm);
        channel.setStorageProperties(storPropsHandler.getStorageProperties(storageProps));
        try
        {
            // Only the first descriptor name is kept, and only when names and sets are both
            // present and the sets are non-empty; with names [a.proto, b.proto], a.proto is kept.
            if(nchannelAttr.getProtobufDescriptorNames()!= null && nchannelAttr.getProtobufDescriptorSets() != null && nchannelAttr.getProtobufDescriptorSets().length > 0)
                channel.setProtoBufDescriptor(nchannelAttr.getProtobufDescriptorNames()[0]);
            else
                channel.setProtoBufDescriptor("");                
        }
        catch(nIllegalArgumentException ex)
        {
            // A getter that throws is treated the same as having no descriptor.
            channel.setProtoBufDescriptor("");
        }
        nChannelPublishKeys[] publishKeys = nchannelAttr.getPublishKeys();
        channel.setChannelKeys(ChannelKeysHandler.getChannelPublishKeys(publishKeys));

        // ACLs and joins are read from the leaf node itself, not from its attributes.
        ChannelACLHandler aclHandler = new ChannelACLHandler(realm, leafNode);
        channel.setChannelACLs(aclHandler.getChannelACLs());

        ChannelJoinsHandler joinHandler = new ChannelJoinsHandler(realm, leafNode);
        channel.setChannelJoins(joinHandler.getChannelJoinInfo());
        	
        return channel;
    }
    /**
     * Builds attributes from the bean. When isTemp is set, the name gets a "tmp" suffix, so orders
     * becomes orderstmp, and everything else is built the same way. Any nIllegalArgumentException
     * from the attribute calls reaches the final catch and is reported as NUMSPME0138.
     */
    public nChannelAttributes retrieveChannelAttributes(ChannelBean channel,boolean isTemp) throws NirvanaSPMException
    { 
        nChannelAttributes cattrib = null;
        try
        {
            String name = channel.getName();       
            long ttl = channel.getTtl(); 
            int capacity = channel.getCapacity();
            String ctype = channel.getType();
            // channel type codes: 1 reliable, 2 persistent, 3 mixed
            int type = 2;	
            // A null type, or one matching none of the three NodeTypes labels, leaves type at 2.
            if(ctype != null)
            {
                if(ctype.equals(CommonHelperUtils.NodeTypes.RELIABLE.toString()))
                    type = 1;
                else if(ctype.equals(CommonHelperUtils.NodeTypes.PERSISTENT.toString()))
                    type = 2;
                else if(ctype.equals(CommonHelperUtils.NodeTypes.MIXED.toString()))
                    type = 3;
                else
                    type = 2;
            }
            if (isTemp)
            {
                String tmpname = name + "tmp";
                cattrib = new nChannelAttributes(tmpname,capacity,ttl,type);
            }
            else
                cattrib = new nChannelAttributes(name, capacity, ttl, type);

            // Store properties
            StoragePropertiesBean storProps = channel.getStorageProperties();
            // The properties built from the bean are passed to copy on the properties object the
            // attributes already hold, rather than set directly.
            if (storProps != null)
            {               
                StoragePropertiesHandler storPropsHandler = new StoragePropertiesHandler(realm);
                nStoreProperties nstorprops = storPropsHandler.retrieveNStoreProperties(storProps,cattrib);
                nStoreProperties nprops = cattrib.getProperties();    
                nprops.copy(nstorprops);
            }
            // A label matching neither JMS nor Merge, Default included, leaves the engine flags as
            // the constructor set them.
            if (channel.getEngine() != null)
            {
                if (channel.getEngine().equals(EngineTypes.JMS_ENGINE.toString()))
                {
                    cattrib.useJMSEngine(true);
                    cattrib.useMergeEngine(false);
                }
                else if(channel.getEngine().equals(EngineTypes.MERGE_ENGINE.toString()))
                {
                    cattrib.useJMSEngine(false);
                    cattrib.useMergeEngine(true);
                }
            }
            // Cluster-wide is decided by the realm, not the bean: it is set whenever the realm has
            // a cluster, and the bean's cluster-wide value is not read here.
            if (realm.getCluster() != null)
            {
                cattrib.setClusterWide(true);
            }
            if (channel.getChannelKeys() != null)
            {
                ChannelKeysBean channelKeys = channel.getChannelKeys();
                // An empty key list leaves publish keys unset; otherwise each key keeps its list
                // position in the array.
                if (! channelKeys.getChannelKeys().isEmpty())
                {
                    List<ChannelKeyPropertiesBean> channelKeyList = channelKeys.getChannelKeys();
                    int size = channelKeyList.size();
                    nChannelPublishKeys[] keys = new nChannelPublishKeys[size];
                    for(int i=0;i<size;i++)
                    {
                        ChannelKeyPropertiesBean channelKey = channelKeyList.get(i);
                        String pubkey = channelKey.getName();
                        int depth = channelKey.getDepth();
                        keys[i] = new nChannelPublishKeys(pubkey,depth);
                    }
                    cattrib.setPublishKeys(keys);
                }
            }
            // The store name is first looked up as a channel. If the session reports the wrong
            // mode or no such channel, it is looked up as a queue. If that second lookup also
            // fails, the outer catch reports NUMSPME0139.
            if ((channel.getDeadEventStore() != null) && (! channel.getDeadEventStore().isEmpty()))
            {
                nAbstractChannel abstractChannel = null;
                try
                {
                    try
                    {
                        nChannelAttributes attr = new nChannelAttributes();
                        attr.setName(channel.getDeadEventStore());
                        abstractChannel = realm.getSession().findChannel(attr);
                    }
                    catch(nIllegalChannelMode ex)
                    {
                        nChannelAttributes attr = new nChannelAttributes();
                        attr.setName(channel.getDeadEventStore());
                        abstractChannel = realm.getSession().findQueue(attr);
                    }
                    catch(nChannelNotFoundException ex)
                    {
                        nChannelAttributes attr = new nChannelAttributes();
                        attr.setName(channel.getDeadEventStore());
                        abstractChannel = realm.getSession().findQueue(attr);
                        //Caught also by catch(ex) down
                    }
                    
                }
                catch(nChannelNotFoundException | nSessionPausedException| nUnknownRemoteRealmException|
                        nSecurityException| nSessionNotConnectedException| nUnexpectedResponseException|
                        nRequestTimedOutException|nIllegalChannelMode ex)
                {
                    _logger.error(Messages.getMessage("NUMSPME0139", new Object[0]));
                    utilHelper.throwNirvanaSPMException("NUMSPME0139",ex);
                }
                // The dead event handler is set only when one of the lookups returned a node.
                if (abstractChannel != null)
                    cattrib.setDeadEventHandler(abstractChannel);
            }

            // The descriptor value is treated as a local file path. A path that does not exist is
            // skipped without error; otherwise the path becomes the single descriptor name, paired
            // with the file's bytes.
            String protobufFileName = channel.getProtoBufDescriptor();
            if ((protobufFileName != null) && ! protobufFileName.isEmpty())
            {
                try
                {
                    File protobufFile = new File(protobufFileName);
                    if (protobufFile.exists())
                    {
                        byte[] data = CommonHelperUtils.readAllBytes(protobufFile);
                        // A one-element array of descriptor sets, matching the one-element names
                        // array set next.
                        byte[][] listOfData = new byte[1][data.length];
                        listOfData[0]= data;
                        cattrib.setProtobufDescriptorNames(new String[] {protobufFileName});
                        cattrib.setProtobufDescriptorSets(listOfData);
                        try
                        {
                            // The sets are read back after being set; a null result or a getter
                            // exception is reported as NUMSPME0191.
                            byte[][] protobufData = cattrib.getProtobufDescriptorSets();
                            if(protobufData == null || protobufData.length < 0)
                            {
                                _logger.error(Messages.getMessage("NUMSPME0191", new Object[0]));
                                throw new NirvanaSPMException("NUMSPME0191",this);
                            }
                        }
                        catch(nIllegalArgumentException ex)
                        {
                            _logger.error(Messages.getMessage("NUMSPME0191", new Object[0]));
                            utilHelper.throwNirvanaSPMException("NUMSPME0191", ex);
                        }
                    }
                }
                catch (IOException ex)
                {
                    // A file read failure is reported under the same key, NUMSPME0191, as a
                    // rejected descriptor.
                    _logger.error(Messages.getMessage("NUMSPME0191", new Object[0]));
                    utilHelper.throwNirvanaSPMException("NUMSPME0191", ex);
                }

            }
        }
        catch(nIllegalArgumentException ex)
        {
            _logger.error(Messages.getMessage("NUMSPME0138", new Object[0]));
            utilHelper.throwNirvanaSPMException("NUMSPME0138", ex);
        }
        return cattrib;
    }
}
