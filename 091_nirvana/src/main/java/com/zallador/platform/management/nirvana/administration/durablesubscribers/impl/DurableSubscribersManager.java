/*
 * Reads, looks up and deletes durable subscriptions on a Nirvana realm, and turns consumed durable
 * events into display objects. Read-only lookups walk the admin node tree through the
 * CommonHelperUtils built from the realm, casting channel leaf nodes to nTopicNode and mapping
 * each durable through DurableSubscriberBeanHandler. Deletion and event conversion instead go
 * through the client session captured at construction, resolving an nChannel by name in
 * getChannel. Event conversion runs processEvent per event, which fills body, headers and then
 * properties in that order, all headers and properties being appended into one eventProperties
 * string.
 */
package com.zallador.platform.management.nirvana.administration.durablesubscribers.impl;

import com.pcbsys.foundation.base.fStringEntry;
import com.pcbsys.foundation.utils.fStringByteConverter;
import com.pcbsys.nirvana.base.nHeader;
import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nChannel;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nChannelNotFoundException;
import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nDurable;
import com.pcbsys.nirvana.client.nDurableManager;
import com.pcbsys.nirvana.client.nEventProperties;
import com.pcbsys.nirvana.client.nEventPropertiesHelper;
import com.pcbsys.nirvana.client.nEventPropertiesIterator;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nIllegalChannelMode;
import com.pcbsys.nirvana.client.nNameDoesNotExistException;
import com.pcbsys.nirvana.client.nRequestTimedOutException;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.client.nSessionPausedException;
import com.pcbsys.nirvana.client.nUnexpectedResponseException;
import com.pcbsys.nirvana.client.nUnknownRemoteRealmException;
import com.pcbsys.nirvana.nAdminAPI.nDurableNode;
import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nTopicNode;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaConstants;
import com.zallador.platform.management.nirvana.administration.durablesubscibers.event.viewer.DurableEventDTO;
import com.zallador.platform.management.nirvana.administration.durablesubscibers.event.viewer.DurableEventListDTO;
import com.zallador.platform.management.nirvana.administration.events.EventDetailsDTO;
import com.zallador.platform.management.nirvana.administration.events.EventPropertyDTO;
import com.zallador.platform.management.nirvana.administration.events.EventUtils;
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements all the operations done for fetch the Durable subscribers information.
 * 
 */
public class DurableSubscribersManager {
	
	 /** Class logger. */
	private static final Logger _logger = LoggerFactory.getLogger(DurableSubscribersManager.class);
	
	/**
	 * Built from the realm and used for every node-tree lookup; it is created even when the realm
	 * is null.
	 */
	private CommonHelperUtils utilHelper = null;
	/**
	 * Stays null unless the realm was non-null and connected at construction, in which case
	 * getChannel finds no channel and returns null.
	 */
	private nSession session=null;
	
	/**
	 * constructor to initialise the object
	 *@param currentRealm
	 */
	public DurableSubscribersManager(nRealmNode currentRealm)
	{
		// The helper receives the realm unconditionally, so only the session depends on the null
		// and connection checks below.
		final nRealmNode realm = currentRealm;
		utilHelper = new CommonHelperUtils(realm);

		if (currentRealm != null)
			if (currentRealm.isConnected())
				session = currentRealm.getSession();
	}
	
	/**
	 * This method gets the list of all durables
	 * @return ArrayList
	 * @throws NirvanaSPMException 
	 */
	public List<DurableSubscriberBean> getAllDurableSubscribers() throws NirvanaSPMException
	{
		// Only channel leaf nodes contribute; null durable entries are skipped, so an empty realm
		// or one with no channels yields an empty list.
		final List<DurableSubscriberBean> dsList = new ArrayList<>();
		final List<nLeafNode> leafNodeList = utilHelper.listNodes();
		
		for (nLeafNode leafNode : leafNodeList) {
			if (leafNode.isChannel()) {
				final nTopicNode channelNode = (nTopicNode) leafNode;
				final Collection<nDurableNode> durables = channelNode.getDurableList();
				for (nDurableNode durableNode : durables) {
					if (durableNode != null) {
						// Each bean records the owning channel's absolute path, so durables with
						// the same name on different channels stay distinguishable.
						DurableSubscriberBean durableSubscriber = DurableSubscriberBeanHandler.getDurableSubscriber(durableNode, channelNode.getAbsolutePath());
						dsList.add(durableSubscriber);
					}
				}

			}
		}

		return dsList;
	}
	
	/**
	 * This method gets the Durable subscriber 
	 * @param name
	 * @param channelName
	 * @return - represents a durable 
	 * @throws NirvanaSPMException
	 */
	public DurableSubscriberBean getDurableSubscriberByName(String name,String channelName) throws NirvanaSPMException {
		// Either a bean is returned or an exception is thrown; the null initial value is never
		// returned.
		DurableSubscriberBean durableSubscriber = null;
		final nLeafNode leafNode = utilHelper.getLeafNodeByName(channelName);
		// A missing name and a leaf that is not a channel are both reported as NUMSPME0113, while
		// a channel lacking the durable is NUMSPME0114.
		if (leafNode != null && leafNode.isChannel()) {
			final nTopicNode topicNode = (nTopicNode)leafNode;
			final nDurableNode durableNode = topicNode.getDurable(name);
			if(durableNode != null)
			{
				durableSubscriber = DurableSubscriberBeanHandler.getDurableSubscriber(durableNode, topicNode.getAbsolutePath());
			}
			else
			{
				_logger.error(Messages.getMessage("NUMSPME0114", name, channelName));
				throw new NirvanaSPMException("NUMSPME0114", new Object[] {name, channelName}, this);
			}
		} else  {
			_logger.error(Messages.getMessage("NUMSPME0113"));
			throw new NirvanaSPMException("NUMSPME0113", this);
		}
		return durableSubscriber;
	}
	
	/**
	 * This method deletes the durable subscriber with the name specified
	 * @param name
	 * @param channelName
	 * @return boolean
	 * @throws NirvanaSPMException
	 * @throws IOException
	 */
	public boolean deleteDurableSubscriber(String name,String channelName) throws NirvanaSPMException, IOException {
		// deleted becomes true once the scan below finishes, whether or not a durable with that
		// name was found; only the caught client exceptions skip that assignment.
		boolean deleted = false;
		nChannel channel = null;
		try 
		{
			// A null channel here means either no session or findChannel returned null, and both
			// are reported as NUMSPME0111.
			channel = getChannel(channelName);
			if (channel == null)
				throw new NirvanaSPMException("NUMSPME0111", this);
			nDurableManager durableManager = channel.getDurableManager();
			nDurable durables[] = durableManager.getAll();
			// Names are compared exactly, and the break stops after the first match.
			for (int i = 0; i < durables.length; i++) {
				if(durables[i].getName().equals(name))
				{
					durableManager.delete(durables[i]);
					break;
				}
			}
			deleted = true;
		}catch (nIllegalArgumentException | nSecurityException |
				nSessionPausedException | nChannelNotFoundException |
				nSessionNotConnectedException | nNameDoesNotExistException | 
				nRequestTimedOutException | nUnexpectedResponseException e) {
			// The caught exception is passed both to the log message and to the helper as the
			// cause.
			_logger.error(Messages.getMessage("NUMSPME0115",
					((nBaseClientException)e).getLocalizedMessage(),e));
			utilHelper.throwNirvanaSPMException("NUMSPME0115",e);
		}
		return deleted;
	}
	
	/**
	 * This method gets the channel
	 * @param name
	 * @return nChannel
	 * @throws IOException
	 * @throws NirvanaSPMException
	 */
	private nChannel getChannel(String name) throws IOException, NirvanaSPMException {
		// Returns null when there is no session; lookup failures from the client library are
		// logged and handed to the helper under NUMSPME0113.
		nChannel channel = null;
		
		try 
		{
			if(session != null)
			{
				// Only the name is set on the attributes, so findChannel matches the channel by
				// name alone.
				nChannelAttributes cattrib = new nChannelAttributes();
				cattrib.setName(name);
				channel = session.findChannel(cattrib);
			}
			else
				_logger.error(Messages.getMessage("NUMSPME0111"));
		}catch (nChannelNotFoundException | nSessionPausedException | 
					nUnknownRemoteRealmException | nSecurityException | 
					nSessionNotConnectedException | nIllegalArgumentException |nUnexpectedResponseException|
					nRequestTimedOutException| nIllegalChannelMode e) {
			 _logger.error(Messages.getMessage("NUMSPME0113",
						((nBaseClientException)e).getLocalizedMessage(),e));
			utilHelper.throwNirvanaSPMException("NUMSPME0113",e);
		}
		return channel;
	}
	
	/**
	 * This method gets the durable subscribers by channel name
	 * @param channelName
	 * @return List of DurableSubscriberBean
	 * @throws NirvanaSPMException
	 */
	public List<DurableSubscriberBean> getDurableSubscribersByChannel(String channelName) throws NirvanaSPMException{
		// Unlike getDurableSubscriberByName, a missing or non-channel name yields an empty list
		// instead of an exception.
		final List<DurableSubscriberBean> dsList = new ArrayList<>();
		final nLeafNode leafNode = utilHelper.getLeafNodeByName(channelName);

		if (leafNode != null && leafNode.isChannel()) {

			final nTopicNode channelNode = (nTopicNode) leafNode;
			final Collection<nDurableNode> durables = channelNode.getDurableList();

			for (nDurableNode durableNode : durables) {
				if (durableNode != null) {
					DurableSubscriberBean durableSubscriber = DurableSubscriberBeanHandler.getDurableSubscriber(durableNode, channelNode.getAbsolutePath());
					dsList.add(durableSubscriber);
				}
			}

		}
		return dsList;
	}
	
	/**
	 * This method gets the list of durable events
	 * @param events
	 * @param fillEventData
	 * @param runtimeComponent
	 * @param channelName
	 * @return DurableEventListDTO
	 * @throws NirvanaSPMException 
	 * @throws IOException 
	 */
	public DurableEventListDTO convertDurableEventsToDTO
			(final List<nConsumeEvent> events, final boolean fillEventData, final RuntimeComponentEx runtimeComponent, final String channelName) throws NirvanaSPMException, IOException {
		final DurableEventListDTO wrappedEventList = new DurableEventListDTO();
		// The channel is resolved once and shared by every event in the loop; it may be null if
		// the manager has no session.
		final nChannel channel = getChannel(channelName);

		// Output order follows the input list, one DTO per event, so an empty list gives an empty
		// DTO list.
		for (nConsumeEvent event : events) {
			wrappedEventList.getDurableEvents().add(processEvent(event, fillEventData, runtimeComponent, channelName, channel));
		}
		return wrappedEventList;
	}

	/**
	 * This method gets the details of a single durable event
	 * @param event
	 * @param runtimeComponent
	 * @param channelName
	 * @return EventDetailsDTO
	 * @throws NirvanaSPMException
	 * @throws IOException
	 */
	public EventDetailsDTO convertDurableEventToDTO
			(final nConsumeEvent event, final RuntimeComponentEx runtimeComponent, final String channelName) throws NirvanaSPMException, IOException {

		// Same channel lookup as the list variant, but the whole event is built by EventUtils
		// rather than by processEvent.
		final nChannel channel = getChannel(channelName);
		return EventUtils.createSnoopedEventDTO(event,runtimeComponent,channelName, channel);
	}

	/***
	 * This method processes the event
	 * @param event
	 * @param fillEventData
	 * @param runtimeComponent
	 * @param channelName
	 * @param channel
	 * @return DurableEventDTO
	 */
	private DurableEventDTO processEvent
			(final nConsumeEvent event, final boolean fillEventData, final RuntimeComponentEx runtimeComponent, final String channelName, nChannel channel) {

		// Initialize wrapped event
		final DurableEventDTO wrappedEvent = new DurableEventDTO();

		// Any exception is logged and the partly filled DTO is still returned, so one faulty event
		// does not stop conversion of the rest of a list.
		try {
			if (event != null) {
				if (event.getEventTag() != null) {
					wrappedEvent.setEventTag(event.getEventTag());
				}
				if (event.getEventData() != null) {
					// The size starts as the raw body length in bytes; setEventProperties later
					// adds the byte lengths of property keys and values.
					wrappedEvent.setEventDataSize(event.getEventData().length);
					setEventData(event, wrappedEvent, fillEventData, runtimeComponent, channelName, channel);
				}
				wrappedEvent.setEventID(String.valueOf(event.getEventID()));
				wrappedEvent.setTTL(String.valueOf(event.getTTL()));
				wrappedEvent.setPersistant(event.isPersistant());
				// Headers are appended before properties, so the combined string lists header
				// pairs first; this call also runs after setEventData, so its AMQP label
				// overwrites any body text already set.
				setEventHeaders(event.getHeader(), wrappedEvent);
				setEventProperties(event.getProperties(), wrappedEvent);
			}

		} catch (Exception e) {
			_logger.error("Error while processing event. " + e.getMessage());
		}

		return wrappedEvent;
	}
	
	/**
	 * Sets the display body from the decoded text: placeholder text when blank, otherwise the
	 * text, cut short unless full data is requested.
	 */
	private void setEventData
			(final nConsumeEvent event, final DurableEventDTO wrappedEvent, final boolean fillEventData,
			 final RuntimeComponentEx runtimeComponent, final String channelName, nChannel channel) throws NirvanaSPMException {

		final String eventData = EventUtils.extractEventBody(runtimeComponent,event,channelName, channel);

		// A body of only whitespace counts as empty and gets the placeholder.
		if (eventData.isEmpty() || eventData.trim().isEmpty()) {
			wrappedEvent.setEventData("No Event Data");
		} else {
			final String formattedData;
			// With fillEventData false and a limit of, say, 10, a 25-character body becomes its
			// first 10 characters plus "...", 13 in total; with fillEventData true the full text
			// is kept.
			if (!fillEventData && eventData.length() > NirvanaConstants.MAX_DISPLAYED_EVENT_CHARS) {
				formattedData = eventData.substring(0,NirvanaConstants.MAX_DISPLAYED_EVENT_CHARS) + "...";
			} else {
				formattedData = eventData;
			}
			wrappedEvent.setEventData(formattedData);
		}
	}
	
	/**
	 * This method sets the headers of the durable event
	 * @param header
	 * @param event
	 * @return void
	 * @throws NirvanaSPMException
	 */
	private void setEventHeaders(final nHeader header, final DurableEventDTO event) throws NirvanaSPMException {

		// A null header leaves eventProperties and event data untouched.
		if (header == null) {
			return;
		}
		// A throwaway details DTO is used only to let EventUtils extract the headers as name/value
		// pairs.
		EventDetailsDTO eventDetails = new EventDetailsDTO();
		EventUtils.extractAndAddHeaders(eventDetails,header);
		final List<EventPropertyDTO> headers = eventDetails.getHeaders();
		// Headers are appended in the order EventUtils produced them, each as "name = value".
		for(EventPropertyDTO h : headers){
			setHeader(h.getName(),h.getValue(),event);
		}
		// message type 7 marks an AMQP message
		if(header.getMessageType() == 7){
			event.setEventData("AMQP Message");
		}
	}
	
	/**
	 * This method forms the event header
	 * @param key
	 * @param value
	 * @param event
	 * @return void
	 * @throws NirvanaSPMException
	 */
	private void setHeader(String key, String value, DurableEventDTO event) throws NirvanaSPMException {
		// Appends to the shared eventProperties string: the first pair gives "a = 1", the next
		// gives "a = 1, b = 2", separated by a comma and one space.
		try{
			final String header = event.getEventProperties();
			if (header != null) {
				final String head = header + ", " + key + " = " + value;
				event.setEventProperties(head);
			} else {
				event.setEventProperties(key + " = " + value);
			}
		} catch (Exception e) {
			_logger.error("Error occurred while setting Header. " + e.getMessage());
			// The original exception is only logged; the rethrown NirvanaSPMException carries the
			// code but not the cause.
			throw new NirvanaSPMException("NUMSPME0215", this);
		}

	}
	
	/**
	 * This method gets the durable with the name specified
	 * @param durableName
	 * @param channelName
	 * @return
	 * @throws NirvanaSPMException
	 */
	public nDurableNode getDurable(String durableName, String channelName) throws NirvanaSPMException{

		// Any failure, including a null entry in the durable list, is logged and turned into a
		// null return, the same result as no match.
		try {
			final nLeafNode leafNode = utilHelper.getLeafNodeByName(channelName);
			if (leafNode != null && leafNode.isChannel()) {
				final nTopicNode channelNode = (nTopicNode) leafNode;
				final Collection<nDurableNode> durables = channelNode.getDurableList();
				for (nDurableNode durableNode : durables) {
					// Linear scan with exact name comparison; the first durable with that name is
					// returned.
					if (durableNode.getName().equals(durableName)) {
						return durableNode;
					}
				}
			}
		} catch (Exception e) {
			_logger.error("Error while getting durable. " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * This method sets the event properties
	 * @param props
	 * @param event
	 */
	@SuppressWarnings("unchecked")
	private void setEventProperties(nEventProperties props, DurableEventDTO event)
	{
		// Accumulates the byte lengths of every key and value and adds them to the event data size
		// at the end, even when props is null and the sum stays 0.
		long propertySize =0;
		if (props != null) {
			nEventPropertiesIterator entrySet = props.getEntrySet();
			// The nEventPropertiesIterator is used through the raw Iterator interface, and each
			// element is cast to a Map.Entry keyed by fStringEntry.
			while(((Iterator) entrySet).hasNext()) {
				Map.Entry<fStringEntry, Object> entry = (Map.Entry<fStringEntry, Object>) ((Iterator) entrySet).next();
				if(entry == null)
					continue;
				// String.valueOf turns a null key or value into the text "null", which is then
				// counted and appended like any other text.
				final String key = String.valueOf(nEventPropertiesHelper.getKey(entry));
				final String value = String.valueOf(nEventPropertiesHelper.getValue(entry));
				// Example: a body of 100 bytes with one property whose key converts to 2 bytes and
				// value to 2 bytes ends with a size of 104.
				propertySize += fStringByteConverter.convert(key).length;
				propertySize += fStringByteConverter.convert(value).length;
				if (key != null && value != null) {
					String prop = event.getEventProperties();
					if (prop != null) {
						// Properties use " , " as separator, so after headers "a = 1" a property k
						// = v gives "a = 1 , k = v".
						prop += " , " + key + " = " + value;
						event.setEventProperties(prop);
					} else {
						final String text = key + " = " + value;
						event.setEventProperties(text);
					}
				}
			}
		}
		// Runs last in processEvent, so the final size is body bytes plus all property key and
		// value bytes; header text is not counted.
		event.setEventDataSize(event.getEventDataSize()+propertySize);
	}

}
