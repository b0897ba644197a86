package com.zallador.platform.management.nirvana.administration.channels.impl;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.pcbsys.foundation.base.fProtobufCache;
import com.pcbsys.foundation.collections.ByteArrayWrapper;
import com.pcbsys.foundation.threads.fScheduledTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a fProtobufCache class with limited scope to retrieve the binary blobs of data stores in the Attributes ChannelAttribute.
 * All types that are used on a specific channel will be decoded.
 *
 */
public class ChannelLevelProtobufCache extends fProtobufCache {
    private static final Logger _logger = LoggerFactory.getLogger(ChannelLevelProtobufCache.class);
    /**
     * Per-channel caches keyed by channel name. Entries are only added, in getInstance, and never
     * replaced or removed here.
     */
    private static Map<String, ChannelLevelProtobufCache> myInstances = new LinkedHashMap<>();
    private byte[][] protobufDescriptors;
    private Map<String, ArrayList<Long>> attributes;

    /**
     * Creates a fProtobufCache class
     * @param protobufDescriptors The binary blobs of data stores in the Attributes ChannelAttribute.
     */
    private ChannelLevelProtobufCache(byte[][] protobufDescriptors){
        // Starts with an empty lookup, so a cache built from null descriptors, or whose build
        // throws, still has a non-null map.
        setLookup(new HashMap<>());
        try {
            // Runs the checker's task once, synchronously, in the constructor. After this first
            // build the call on the next line stops at the equality check.
            RemoteDescriptorChecker checker = new RemoteDescriptorChecker(protobufDescriptors, this);
            checker.execute();
            buildDescriptors(protobufDescriptors);
        }catch(NullPointerException ex){
            _logger.warn("Event type not found.");
        }
    }

    /**
     * Gets the currently running fProtobufCache
     * @param channelName The name of the channel
     * @param attributes The binary blobs of data stores in the Attributes ChannelAttribute.
     * @return The currently running fProtobufCache object.
     */
    public static ChannelLevelProtobufCache getInstance(String channelName, byte[][] attributes) {
        // Later calls for a channel name rebuild the stored cache when the descriptors changed. If
        // construction throws, the map still has no entry, so null is returned.
        if (myInstances.get(channelName) != null)
            myInstances.get(channelName).buildDescriptors(attributes);
        else
            try {
                ChannelLevelProtobufCache cache = new ChannelLevelProtobufCache(attributes);
                myInstances.put(channelName, cache);
                return cache;
            } catch (Exception ex) {
                _logger.warn("Unable to create protobuf cache object");
            }
        return myInstances.get(channelName);
    }

    /**
     * This cache does not supply builders: allocation always returns null and deallocation does
     * nothing.
     */
    @Override
    public DynamicMessage.Builder allocateProtobufBuilder(byte[] typeHash) {
        return null;
    }

    @Override
    public void deallocateProtobufBuilder(byte[] typeHash, DynamicMessage.Builder builder) {
    }

    /**
     * Goes through binary data stores and updates all the data types for which this channel uses
     * @param protobufDescriptors binary data stores
     */
    private synchronized void buildDescriptors(byte[][] protobufDescriptors){
        this.protobufDescriptors = protobufDescriptors;

        DescriptorProtos.FileDescriptorSet.Builder fdbuilder = DescriptorProtos.FileDescriptorSet.newBuilder();
        if (null == this.protobufDescriptors)
            return;

        // Merges every blob into fdbuilder as a side effect; blobs that fail to parse are logged
        // and skipped.
        Map<String, ArrayList<Long>> newAttributes = collectDescriptors(fdbuilder);
        _logger.debug("Finished checking Protocol Buffer descriptor files for changes");
        if (attributes != null && newAttributes.equals(attributes))
            return;

        this.attributes = newAttributes;

        DescriptorProtos.FileDescriptorSet fdSet = fdbuilder.build();

        // Index of file descriptors by file name, used to resolve dependencies. For a duplicate
        // name, the last file wins.
        HashMap<String, DescriptorProtos.FileDescriptorProto> temp = new HashMap<String, DescriptorProtos.FileDescriptorProto>();

        for (DescriptorProtos.FileDescriptorProto fdp : fdSet.getFileList()) {
            temp.put(fdp.getName(), fdp);

        }

        Map<ByteArrayWrapper, Descriptors.Descriptor> result = new LinkedHashMap<ByteArrayWrapper, Descriptors.Descriptor>();

        for (DescriptorProtos.FileDescriptorProto fdp : fdSet.getFileList()) {

            // A failure in one file is logged and does not stop the others from being built.
            try {
                buildWithDependencies(fdp, temp, result);
            } catch (NullPointerException e) {
                _logger.warn("Protocol buffer dependency for" + fdp.getName()
                        + " could not be found");
            } catch (Descriptors.DescriptorValidationException e) {
                _logger.warn("Could not parse Protobuf descriptor file");
            }
        }

        // The new map replaces lookup in a single assignment after all files are processed.
        lookup = result;
    }

    private Map<String, ArrayList<Long>> collectDescriptors(DescriptorProtos.FileDescriptorSet.Builder fdbuilder){
        HashMap<String,ArrayList<Long>> attributesMap = new HashMap<>();
        if (null == protobufDescriptors)
            return attributesMap;
        for (byte[] descriptor : protobufDescriptors) {
            try {
                fdbuilder.mergeFrom(descriptor);
            } catch (Exception ex) {
                // Logs the raw bytes decoded with the platform default charset.
                _logger.warn("Non-descriptor file: " + new String(descriptor));
            }
        }
        // Per file name, the hashes of its merged descriptors: a changed descriptor changes the map.
        for (DescriptorProtos.FileDescriptorProto fdp : fdbuilder.getFileList())
            attributesMap.computeIfAbsent(fdp.getName(), k -> new ArrayList<>()).add((long) fdp.hashCode());
        return attributesMap;
    }

    void setLookup(Map<ByteArrayWrapper, Descriptors.Descriptor> lookup)
    {
        this.lookup = lookup;
    }

    private static class RemoteDescriptorChecker extends fScheduledTask {
        private final ChannelLevelProtobufCache pbCache;

        /**
         * 60 * 1000 = 60000, returned by reSchedule as the interval.
         */
        private static final int POLLING_TIME = 60*1000;

        final private byte[][] descriptors;

        RemoteDescriptorChecker(byte[][] descriptors, ChannelLevelProtobufCache pbCache)
        {
            this.pbCache = pbCache;
            this.descriptors = descriptors;
        }

        public long reSchedule()
        {
            return POLLING_TIME;
        }

        public void execute()
        {
            // Always rebuilds from the same array captured when the checker was created.
            pbCache.buildDescriptors(descriptors);
        }
    }

}
