package com.zallador.platform.management.nirvana.jndi.impl;

import com.pcbsys.nirvana.client.nChannelAlreadyExistsException;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nJMS.Constants;
import com.pcbsys.nirvana.nJMS.QueueImpl;
import com.pcbsys.nirvana.nJMS.TopicImpl;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.configuration.custom.jndi.JNDIDestinationBean;
import com.zallador.platform.management.nirvana.configuration.impl.AbstractTypeManager;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.RefAddr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation class implements the methods related to the back end Universal Messaging JNDI destinations.
 *
 */
public class JNDIDestAdminImpl {

    private static final Logger _logger = LoggerFactory.getLogger(JNDIDestAdminImpl.class);

    private AbstractTypeManager typeManager = null;

    /**
     * Public constructor
     *
     * @param typeManager
     */
    public JNDIDestAdminImpl(final AbstractTypeManager typeManager) {
        // The type manager is used only to supply credentials when opening JNDI contexts.
        this.typeManager = typeManager;
    }

    /**
     * Create a JNDI destination
     *
     * @param runtimeComponent   Runtime component
     * @param interfaceFactoryService Nirvana interface factory service
     * @param destType      Destination type (Queue | Topic)
     * @param destName      Destination name
     * @param storeName     Name of the Universal Messaging channel/queue
     * @param autoCreateDest Does our store need auto create
     * @return true if operation is successful
     * @throws PlatformManagerException
     * @throws IOException
     * @throws NirvanaSPMException
     */
    public boolean createDestination(final RuntimeComponentEx runtimeComponent,
                                     final NirvanaInterfaceFactoryService interfaceFactoryService,
                                     final String destType,
                                     final String destName,
                                     final String storeName,
                                     final String autoCreateDest)
            throws PlatformManagerException, IOException {

        _logger.debug("JNDIDestAdminImpl.createDestination() method called. " +
                "runtimeComponent: " + runtimeComponent.getId()
                + ", destType: " + destType + ", destName:" + destName + ", autoCreateDest: " + autoCreateDest);

        // Invalid input returns false before any realm or context is touched. An unknown type is
        // only rejected after the context has been obtained.
        if (destName == null || destName.isEmpty() || destType == null || destType.isEmpty()) {
            return false;
        }

        // The destination that we will bind to the context
        Destination dest  = null;

        // realm and UM server properties
        final nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);

        // JNDI Context - create the initial context if needed
        final Context umJndiContext = getUMContext(runtimeComponent, realm, true);

        try {
        // get the destination
        if ("Topic".equalsIgnoreCase(destType)) {
            dest = new TopicImpl(storeName);
            // Boolean.valueOf is true only for "true" in any letter case, so null, empty or any
            // other text skips store creation. The store is created before the bind, so a failed
            // bind leaves a newly created store in place.
            if (Boolean.valueOf(autoCreateDest)) {
                createChannel(realm, storeName);
            }
        } else if ("Queue".equalsIgnoreCase(destType)) {
            dest = new QueueImpl(storeName);
            if (Boolean.valueOf(autoCreateDest)) {
                createQueue(realm, storeName);
            }
        } else {
            return false;
        }

        // NameAlreadyBoundException is a subclass of NamingException, so its catch must stay
        // first. A duplicate name is then reported as NUMSPME0109, and every other naming failure
        // as NUMSPME0080. The finally block closes the context on every path once the context is
        // obtained.
            // bind Admin object
            umJndiContext.bind(destName, dest);

        } catch (NameAlreadyBoundException e) {
            _logger.error(Messages.getMessage("NUMSPME0108", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0109", destName, runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0109", new Object[] {destName, runtimeComponent.getId()}, e, this);
        }
        catch (NamingException e) {
            _logger.error(Messages.getMessage("NUMSPME0079", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0080", destName, runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0080", new Object[] {destName, runtimeComponent.getId()}, e, this);
        }
        finally {
            // close the context
            CommonUtil.closeUMContext(umJndiContext);
        }
        // true is returned only after the bind succeeded and the context was closed.
        return true;
    }

    /**
     * Get all of the destination objects bound to Universal Messaging JNDI context
     *
     * @param runtimeComponent   Runtime component
     * @return list of JNDIDestinationBean objects
     * @throws PlatformManagerException
     * @throws IOException
     * @throws NirvanaSPMException
     */
    public List<JNDIDestinationBean> getDestinations(final RuntimeComponentEx runtimeComponent,
                                                     final NirvanaInterfaceFactoryService interfaceFactoryService)
            throws PlatformManagerException, IOException {

        _logger.debug("JNDIDestAdminImpl.getDestinations() method called. " +
                "runtimeComponent: " + runtimeComponent.getId());

        final List<JNDIDestinationBean> destinationList = new ArrayList<>();

        // realm and UM server properties
        final nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);

        // Unlike the single-item methods, listing treats a missing or disconnected realm as "no
        // destinations" and returns an empty list instead of throwing.
        if ((realm == null) || !realm.isConnected()) {
            return destinationList;
        }

        // JNDI Context
        final Context umJndiContext = getUMContext(runtimeComponent, realm, false);
        // With createCtx false, no context is created, so a realm with no JNDI context yields an
        // empty list.
        if (umJndiContext == null) {
            return destinationList;
        }

        NamingEnumeration<NameClassPair> listing = null;
        try {    // Go through all entries bound to the context and collect the topic and queue destinations.
            // An empty name lists the root of the context. NameClassPair carries only the name and
            // class, so each entry is looked up to read its reference. Bound objects that are
            // neither TopicImpl nor QueueImpl are skipped.
            listing = umJndiContext.list("");

            JNDIDestinationBean destBean;
            while (listing.hasMore()) {
                final Object obj;
                final NameClassPair ctxEntry = listing.next();
                obj = umJndiContext.lookup(ctxEntry.getName());
                if (obj instanceof TopicImpl) {
                    destBean = getDestBean((TopicImpl) obj, ctxEntry.getName());
                    destinationList.add(destBean);
                } else if (obj instanceof QueueImpl) {
                    destBean = getDestBean((QueueImpl) obj, ctxEntry.getName());
                    destinationList.add(destBean);
                }
            }
            listing.close();
            listing = null;
        } catch (NamingException e) {
            _logger.error(Messages.getMessage("NUMSPME0081", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0082", runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0082", new Object[] {runtimeComponent.getId()}, e, this);
        } catch (JMSException e) {
            _logger.error(Messages.getMessage("NUMSPME0081", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0082", runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0082", new Object[] {runtimeComponent.getId()}, e, this);
        } finally {
            if (listing != null) {
                try {
                    listing.close();
                } catch (NamingException e) {
                    _logger.debug("Unable to close the JNDI listing", e);
                }
            }
            // close the context
            CommonUtil.closeUMContext(umJndiContext);
        }
         return destinationList;
    }

    /**
     * Delete a JNDI destination
     *
     * @param runtimeComponent
     * @param destName
     * @throws PlatformManagerException
     * @throws IOException
     * @throws NirvanaSPMException
     */
    public boolean deleteDestination(final RuntimeComponentEx runtimeComponent,
                                     final NirvanaInterfaceFactoryService interfaceFactoryService,
                                     final String destName)
            throws PlatformManagerException, IOException {

        _logger.debug("JNDIDestAdminImpl.deleteDestination() method called. " +
                "runtimeComponent: " + runtimeComponent.getId()
                + ", destName: " + destName);

        if (destName == null || destName.isEmpty()) {
            return false;
        }

        // realm and UM server properties
        final nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);

        // JNDI Context
        final Context umJndiContext = getUMContext(runtimeComponent, realm, false);
        if (umJndiContext == null) {
            // realm is non-null here, because getUMContext throws for a null or disconnected
            // realm. A missing context is an error for delete and single lookup, unlike in
            // getDestinations.
            _logger.error(Messages.getMessage("NUMSPME0067", realm.getName()));
            throw new NirvanaSPMException("NUMSPME0067", new Object[] {realm.getName()}, this);
        }

        try {
            // remove the Admin Object
            umJndiContext.unbind(destName);

        } catch (NamingException e) {
            _logger.error(Messages.getMessage("NUMSPME0084", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0085", destName, runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0085", new Object[] {destName, runtimeComponent.getId()}, e, this);
        }
        finally {
            // close the context
            CommonUtil.closeUMContext(umJndiContext);
        }
        // true means unbind raised no NamingException.
        return true;
    }

    /**
     * Get a destination Bean
     *
     * @param runtimeComponent
     * @return JNDIDestinationBean
     * @throws IOException
     * @throws NirvanaSPMException
     */
    public JNDIDestinationBean getDestination(final RuntimeComponentEx runtimeComponent,
                                              final NirvanaInterfaceFactoryService interfaceFactoryService,
                                              final String destName)
            throws NirvanaSPMException, IOException {

        _logger.debug("JNDIDestAdminImpl.getDestination() method called. " +
                "runtimeComponent: " + runtimeComponent.getId()
                + ", destName: " + destName);

        // Returns null both for an empty name and, below, for a bound object that is not a topic
        // or queue. An unbound name surfaces as a NamingException and is rethrown as NUMSPME0083.
        if (destName == null || destName.isEmpty()) {
            return null;
        }

        // JNDI Context
        Context umJndiContext;

        // realm and UM server properties
        final nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);

        umJndiContext = getUMContext(runtimeComponent,realm, false);
        if (umJndiContext == null) {
            _logger.error(Messages.getMessage("NUMSPME0067", realm.getName()));
            throw new NirvanaSPMException("NUMSPME0067", new Object[] {realm.getName()}, this);
        }

        try {
            // Get object from context
            final Object obj = umJndiContext.lookup(destName);

            if (obj instanceof TopicImpl) {
                return getDestBean((TopicImpl)obj, destName);
            }
            else if (obj instanceof QueueImpl) {
                return getDestBean((QueueImpl)obj, destName);
            }
            else {
                return null;
            }

        } catch (NamingException e) {
            _logger.error(Messages.getMessage("NUMSPME0081", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0083", destName, runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0083", new Object[] {destName, runtimeComponent.getId()}, e, this);
        } catch (JMSException e) {
            _logger.error(Messages.getMessage("NUMSPME0081", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0083", destName, runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0083", new Object[] {destName, runtimeComponent.getId()}, e, this);
        }
        finally {
            // close the context
            CommonUtil.closeUMContext(umJndiContext);
        }
    }

    /**
     * Create Admin Bean from Queue object
     *
     * @param queueImpl
     * @param queueName
     * @return JNDIDestinationBean
     * @throws JMSException
     */
    private JNDIDestinationBean getDestBean(final QueueImpl queueImpl, final String queueName) throws JMSException {
        final JNDIDestinationBean queueDest = new JNDIDestinationBean();
        // Reference.get looks up the address by type, so refAddr.getType() is always "Queue" here.
        // Its content is the store name given at creation, e.g. binding "orders" to store
        // "ordersQ" yields name "orders", type "Queue", store "ordersQ".
        final RefAddr refAddr = queueImpl.getReference().get("Queue");
        queueDest.setName(queueName);
        queueDest.setType(refAddr.getType());
        queueDest.setStoreName(refAddr.getContent().toString());

        // Unable to retrieve AutoCreateDest from Reference so set it to false
        queueDest.setAutoCreateDest("false");
        return queueDest;
    }

    /**
     * Create Admin Bean from Topic object
     *
     * @param topicImpl
     * @param topicName
     * @return JNDIDestinationBean
     * @throws JMSException
     */
    private JNDIDestinationBean getDestBean(final TopicImpl topicImpl, final String topicName) throws JMSException {
        final JNDIDestinationBean topicDest = new JNDIDestinationBean();
        final RefAddr refAddr = topicImpl.getReference().get("Topic");
        topicDest.setName(topicName);
        topicDest.setType(refAddr.getType());
        topicDest.setStoreName(refAddr.getContent().toString());

        // Unable to retrieve AutoCreateDest from Reference so set it to false
        topicDest.setAutoCreateDest("false");
        return topicDest;
    }

    /**
     * Gets the credential details of the specified realm
     *
     * @param runtimeComponent
     * @return UserCredentials
     * @throws NirvanaSPMException
     */
    private UserCredentials getCredentials(final RuntimeComponentEx runtimeComponent) throws NirvanaSPMException {
         // Credentials come from the type manager for each call, so every context opened here uses
         // the runtime component's current credentials.
         return typeManager.getCredentials(runtimeComponent);
    }

    /**
     * Thin layer to UMContext creation for Credentials checking and error handling
     *
     * @param runtimeComponent
     * @param createCtx
     * @throws IOException
     * @throws NirvanaSPMException
     */
    private Context getUMContext(final RuntimeComponentEx runtimeComponent, final nRealmNode realm, final boolean createCtx)
            throws IOException, NirvanaSPMException {

        // Every public path that opens a context depends on this check to throw NUMSPME0089 before
        // any use of realm.
        if (realm == null || !realm.isConnected()) {
            _logger.error(Messages.getMessage("NUMSPME0089", runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0089", new Object[] {runtimeComponent.getId()}, this);
        }

        // JNDI Context - create the initial context if needed
        return CommonUtil.getUmContext(realm,
                        getCredentials(runtimeComponent), createCtx, runtimeComponent);
    }

    /**
     * Creates a Channel for the given user session
     *
     * @param channelName
     * @throws NirvanaSPMException
     */
    private void createChannel(final nRealmNode realm, final String channelName) throws NirvanaSPMException {

        // This check repeats the one in getUMContext because this method takes the realm directly,
        // and its message names the realm by its own name, not by the component id.
        if (realm == null || !realm.isConnected()) {
            _logger.error(Messages.getMessage("NUMSPME0089", realm == null ? null : realm.getName()));
            throw new NirvanaSPMException("NUMSPME0089", new Object[] {realm == null ? null : realm.getName()}, this);
        }

        final nChannelAttributes channelAttr = new nChannelAttributes();
        try {
            channelAttr.setName(channelName);
            // Channels and queues are given the same type value here and differ only in the
            // session call that creates them.
            channelAttr.setType(3);
            channelAttr.getProperties().setPerformAutomaticMaintenance(Constants.enableAutoMaintenance());
            channelAttr.useJMSEngine(Constants.useJMSEngine());
            final int globalCapacity = Constants.getGlobalStoreCapacity();
            // A capacity of zero or less leaves maxEvents and honor-capacity unset. A positive
            // value caps the store and turns on honoring that cap when full.
            if (globalCapacity > 0) {
                channelAttr.setMaxEvents(globalCapacity);
                channelAttr.getProperties().setHonorCapacityWhenFull(true);
            }

            // Stores are made cluster-wide whenever the realm belongs to a cluster, so the store
            // exists across the cluster and not only on one node.
            if (realm.getCluster() != null) {
                channelAttr.setClusterWide(true);
            }

            realm.getSession().createChannel(channelAttr);

        } catch (nChannelAlreadyExistsException e) {
            _logger.info("Channel " + channelName + " already exists on the Universal Messaging server: " + realm.getName());
        } catch (Exception e) {
            _logger.error(Messages.getMessage("NUMSPME0102", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0103", channelName, realm.getName()));
            throw new NirvanaSPMException("NUMSPME0103", new Object[] {channelName, realm.getName()}, e, this);
        }
    }

    /**
     * Creates a Queue for the given user session
     *
     * @param queueName
     * @throws NirvanaSPMException
     */
    private void createQueue(final nRealmNode realm, final String queueName)
            throws PlatformManagerException {

        if (realm == null || !realm.isConnected()) {
            _logger.error(Messages.getMessage("NUMSPME0089", realm == null ? null : realm.getName()));
            throw new NirvanaSPMException("NUMSPME0089", new Object[] {realm == null ? null : realm.getName()}, this);
        }

        // Unlike createChannel, this does not set useJMSEngine on the attributes.
        final nChannelAttributes channelAttr = new nChannelAttributes();
        try {
            channelAttr.setName(queueName);
            channelAttr.setType(3);
            channelAttr.getProperties().setPerformAutomaticMaintenance(Constants.enableAutoMaintenance());
            final int globalCapacity = Constants.getGlobalStoreCapacity();
            if (globalCapacity > 0) {
                channelAttr.setMaxEvents(globalCapacity);
                channelAttr.getProperties().setHonorCapacityWhenFull(true);
            }

            if (realm.getCluster() != null) {
                channelAttr.setClusterWide(true);
            }

            realm.getSession().createQueue(channelAttr);

        } catch (nChannelAlreadyExistsException e) {
            _logger.info("Queue " + queueName + " already exists on the Universal Messaging server: " + realm.getName());
        } catch (Exception e) {
            _logger.error(Messages.getMessage("NUMSPME0104", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0105", queueName, realm.getName()));
            throw new NirvanaSPMException("NUMSPME0105", new Object[] {queueName, realm.getName()}, e, this);
        }
    }
}
