/*
 * Converts between queue leaf nodes and QueueBean. getQueue reads a node's attributes, dead event
 * store path, storage properties and first protobuf descriptor name, and builds its ACLs and joins
 * through QueueACLHandler and ChannelJoinsHandler. retrieveQueueAttributes goes the other way and
 * builds nChannelAttributes from a bean. It maps the type string to a numeric channel type and
 * resolves the dead event store first as a queue, then as a channel. It also loads a protobuf
 * descriptor from a file path. Both methods share the realm and a CommonHelperUtils that wraps
 * library exceptions into NirvanaSPMException.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.base.nConstants;
import com.pcbsys.nirvana.client.nAbstractChannel;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nChannelNotFoundException;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * QueueHandler is responsible for all the queue operations. e.g. get and create
 * queue with given queue properties specified by QueueBean object.
 */

public class QueueHandler {

	private nRealmNode realm = null;
	/**
	 * Built from the same realm and used to turn library exceptions into NirvanaSPMException.
	 */
	private CommonHelperUtils utilHelper = null;
	private static final Logger _logger = LoggerFactory
			.getLogger(ChannelHandler.class);

	public QueueHandler(nRealmNode realm) {
		this.realm = realm;
		this.utilHelper = new CommonHelperUtils(realm);
	}

	public QueueBean getQueue(nLeafNode leafNode) throws NirvanaSPMException {
		QueueBean queue = new QueueBean();
		nChannelAttributes nchannelAttr = leafNode.getAttributes();
		queue.setName(nchannelAttr.getName());
		// The numeric channel type is used as an index into the library's type-name table.
		queue.setType(nConstants.CHAN_TYPES[nchannelAttr.getType()]);
		queue.setTtl(nchannelAttr.getTTL());
		queue.setCapacity(nchannelAttr.getMaxEvents());
		nLeafNode deadEventStore = leafNode.findDeadEventStore();
		if (deadEventStore != null) {
			queue.setDeadEventStore(deadEventStore.getAbsolutePath());
		} else {
			// An empty string rather than null marks "no dead event store";
			// retrieveQueueAttributes also treats empty as none.
			queue.setDeadEventStore("");
		}

		queue.setClusterWide(nchannelAttr.isClusterWide());
		nStoreProperties storageProps = nchannelAttr.getProperties();
		StoragePropertiesHandler storPropsHandler = new StoragePropertiesHandler(
				realm);
		queue.setStorageProperties(storPropsHandler
				.getStorageProperties(storageProps));
		try {
			// Only the first descriptor name is kept, even when several descriptor sets exist.
			if (nchannelAttr.getProtobufDescriptorNames() != null
					&& nchannelAttr.getProtobufDescriptorSets() != null
					&& nchannelAttr.getProtobufDescriptorSets().length > 0) {

				queue.setProtoBufDescriptor(nchannelAttr
						.getProtobufDescriptorNames()[0]);

			} else {
				queue.setProtoBufDescriptor("");
			}
		} catch (nIllegalArgumentException e) {
			// Continue without a descriptor if no protobuf definitions are found.
			queue.setProtoBufDescriptor("");
		}

		// ACL and join reading can throw NirvanaSPMException, which aborts the whole read.
		QueueACLHandler aclHandler = new QueueACLHandler(realm, leafNode);
		queue.setQueueACLs(aclHandler.getQueueACLs());

		ChannelJoinsHandler joinHandler = new ChannelJoinsHandler(realm,
				leafNode);
		queue.setJoins(joinHandler.getChannelJoinInfo());

		return queue;
	}

	public nChannelAttributes retrieveQueueAttributes(QueueBean queue,
			boolean isTemp) throws NirvanaSPMException {
		nChannelAttributes cattrib = null;
		try {
			String name = queue.getName();
			long ttl = queue.getTtl();
			int capacity = queue.getCapacity();
			String ctype = queue.getType();
			// channel type: 1 = reliable, 2 = persistent, 3 = mixed
			int type = 2;

			// Defaults to 2 (persistent) for a null or unrecognised type. For example, a type
			// equal to NodeTypes.MIXED's string gives 3 and RELIABLE gives 1.
			if(ctype!=null)
			{
				if (ctype.equals(
						CommonHelperUtils.NodeTypes.RELIABLE.toString())) {
					type = 1;
				} 
				else if (ctype.equals(
						CommonHelperUtils.NodeTypes.PERSISTENT.toString())) {
					type = 2;
				} 
				else if (ctype.equals(
						CommonHelperUtils.NodeTypes.MIXED.toString())) {
					type = 3;
				} else {
					type = 2;
				}
				
			}
			
			

			if (isTemp) {
				// For example, a queue named "orders" gets attributes named "orderstmp".
				String tmpname = name + "tmp";
				cattrib = new nChannelAttributes(tmpname, 
						capacity, ttl, type);
			} else {
				cattrib = new nChannelAttributes(name, capacity, ttl, type);
			}
			StoragePropertiesBean storProps = queue.getStorageProperties();
			if (storProps != null) {
				StoragePropertiesHandler storPropsHandler = new StoragePropertiesHandler(
						realm);
				nStoreProperties nstorprops = storPropsHandler
						.retrieveNStoreProperties(storProps, cattrib);
				nStoreProperties nprops = cattrib.getProperties();
				// The converted values are copied into the attributes' own store-properties object
				// instead of replacing it.
				nprops.copy(nstorprops);
			}
			// Any cluster on the realm makes the queue cluster-wide, whatever clusterWide the bean
			// holds.
			if (realm.getCluster() != null) {
				cattrib.setClusterWide(true);
			}

			String deadEventStore = queue.getDeadEventStore();
			if (deadEventStore != null && !deadEventStore.isEmpty()) {
				nAbstractChannel abstractChannel = null;
				try {
					// The name is first tried as a queue; a wrong mode or not-found falls back to
					// a channel lookup, and a failure there is reported as NUMSPME0154.
					try {
						nChannelAttributes attr = new nChannelAttributes();
						attr.setName(deadEventStore);
						abstractChannel = realm.getSession()
								.findQueue(attr);

					} catch (nIllegalChannelMode | nChannelNotFoundException e) {
						// not a queue finding channel instead
						nChannelAttributes attr = new nChannelAttributes();
						attr.setName(deadEventStore);
						abstractChannel = realm.getSession()
								.findChannel(attr);

					}
				} catch (nChannelNotFoundException | nSessionPausedException
						| nUnknownRemoteRealmException | nSecurityException
						| nSessionNotConnectedException
						| nUnexpectedResponseException | nRequestTimedOutException
						| nIllegalChannelMode e) {
					_logger.error(Messages.getMessage("NUMSPME0154", new Object[] {  }));
					utilHelper.throwNirvanaSPMException(
							("NUMSPME0154"), e);
				}
				// The handler is set only when a lookup returned a node; a name that cannot be
				// found has already thrown.
				if (abstractChannel != null) {
					cattrib.setDeadEventHandler(abstractChannel);
				}

			}
			String protobufFileName = queue.getProtoBufDescriptor();
			if (protobufFileName != null && !protobufFileName.isEmpty()) {
				try {
					File protobufFile = new File(protobufFileName);
					// A path that does not exist is passed over without error, and the queue gets
					// no descriptor.
					if (protobufFile.exists()) {
						byte[] data = CommonHelperUtils.readAllBytes(protobufFile);
						// One descriptor set holding the file's bytes, paired by index with the
						// single name set next.
						byte[][] listOfData = new byte[1][data.length];
						listOfData[0] = data;
						cattrib.setProtobufDescriptorNames(new String[] {protobufFileName});
						cattrib.setProtobufDescriptorSets(listOfData);
						try {
							// The sets are read back from the attributes; a library rejection here
							// becomes NUMSPME0193.
							byte[][] protobufData = cattrib.getProtobufDescriptorSets();
							if(protobufData==null || protobufData.length<0)
							{
								_logger.error(Messages.getMessage("NUMSPME0193", new Object[] {  }));
								throw new NirvanaSPMException("NUMSPME0193", this);								
							}							
						} catch (nIllegalArgumentException e) {
							_logger.error(Messages.getMessage("NUMSPME0193", new Object[] {  }));
							utilHelper.throwNirvanaSPMException(
									("NUMSPME0193"), e);
						}
					}

				} catch (IOException ex) {
					_logger.error(Messages.getMessage("NUMSPME0193", new Object[] {  }));
					utilHelper.throwNirvanaSPMException(
							("NUMSPME0193"), ex);
				}
			}

		} catch (nIllegalArgumentException e) {
			// Failures while building the attributes themselves are reported as NUMSPME0153.
			_logger.error(Messages.getMessage("NUMSPME0153", new Object[] {  }));
			this.utilHelper.throwNirvanaSPMException(
					("NUMSPME0153"), e);

		}
		// Null only if an exception escaped, which the helpers prevent by always throwing.
		return cattrib;
	}
}
