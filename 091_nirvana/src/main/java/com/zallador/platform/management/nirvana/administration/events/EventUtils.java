package com.zallador.platform.management.nirvana.administration.events;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.util.JsonFormat;
import com.pcbsys.foundation.base.fStringEntry;
import com.pcbsys.foundation.utils.fStringByteConverter;
import com.pcbsys.nirvana.base.nHeader;
import com.pcbsys.nirvana.client.nAbstractChannel;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nEventProperties;
import com.pcbsys.nirvana.client.nEventPropertiesIterator;
import com.pcbsys.nirvana.client.nProtobufEvent;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.administration.channels.impl.ChannelLevelProtobufCache;
import com.zallador.platform.management.nirvana.administration.impl.ArrayUtils;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn a consumed event into an EventDetailsDTO. The class is never
 * instantiated.
 */
public class EventUtils {

    private static final Logger _logger = LoggerFactory.getLogger(EventUtils.class);
    /**
     * Maps every byte to its two-digit uppercase hex text. It is filled once so the per-byte dump
     * does no formatting.
     */
    private static Map<Byte, String> byteRepresentations = new HashMap<Byte, String>();

    static {
        // The inclusive range -128..127 covers all 256 byte values, so a lookup never returns
        // null.
        for (int i = -128; i <= 127; i++) {
            byteRepresentations.put((byte) i, convertByteToHex((byte) i));
        }
    }

    /**
     * Converts a byte value to a hex representation.
     *
     * @param val byte value.
     * @return hex representation.
     */
    static String convertByteToHex(byte val) {
        // Widening keeps the sign, and & 255 maps negatives to 128..255: (byte) -1 becomes 255 and
        // gives "FF". Values below 16 get a leading zero, so 10 gives "0A". The result is always
        // two characters.
        int test = val;
        if (test < 0) {
            test = test & 255;
        }
        if (test < 16) {
            return ("0" + Integer.toHexString(test)).toUpperCase();
        }
        return Integer.toHexString(test).toUpperCase();
    }

    private EventUtils() {
    }

    /**
     * Creates an event DTO from an nConsumeEvent.
     *
     * @param event
     *                          nConsumeEvent object.
     * @param runtimeComponent
     *                          runtime component.
     * @param channelName
     *                          channel name.
     * @param channel
     *                          channel.
     * @return event DTO
     */
    public static EventDetailsDTO createSnoopedEventDTO(nConsumeEvent event, RuntimeComponentEx runtimeComponent, String channelName, nAbstractChannel channel) {
        // getEventData() must not return null here, because both .length and the hex dump read it.
        EventDetailsDTO result = new EventDetailsDTO();
        result.setId(event.getEventID());
        result.setTag(event.getEventTag());
        result.setTtl(event.getTTL());
        result.setPersistent(event.isPersistant());
        result.setTransient(event.isTransient());
        result.setProtobufEvent(event instanceof nProtobufEvent);
        // The descriptor type name is set only for protobuf events and stays null otherwise.
        if (event instanceof nProtobufEvent) {
            result.setProtobufDescriptor(((nProtobufEvent) event).getTypeName());
        }
        // This is the raw byte length, independent of how the body is later rendered.
        result.setDataSize(event.getEventData().length);

        fillEventBytesAndBody(runtimeComponent, event, channelName, result, channel);

        // Properties and headers go into separate lists. Headers are read only when a header is
        // present.
        fillSnoopedEventProperties(event, result);

        if (event.getHeader() != null) {
            extractAndAddHeaders(result, event.getHeader());
        }

        return result;
    }

    /*
     * Get the event body.
     *
     * @param event
     *                      the event to get the body from.
     * @param runtimeComponent
     *                      uses the channel name and protocol buffer cache to get the event body.
     * @param channelName
     *                      channel name.
     * @param channel
     *                      channel.

     * @return the event body
     */
    public static String extractEventBody(RuntimeComponentEx runtimeComponent, nConsumeEvent event, String channelName,
            nAbstractChannel channel) {
        // Protobuf events are rendered as JSON, or as a fixed message when they cannot be decoded.
        if (event instanceof nProtobufEvent) {
            return decodeProtobufEvent(runtimeComponent, (nProtobufEvent) event, channelName, channel);
        }

        // message type 7 carries no readable body
        if(event.getHeader() != null && event.getHeader().getMessageType() == 7) {
            // Type 7 gets a fixed message instead of the payload decoded as text.
            return Messages.getMessage("NUMSPMI0348", new Object[0]);
        }

        try {
            // Malformed UTF-8 sequences become replacement characters rather than an error. The
            // catch falls back to the platform default charset.
            return new String(event.getEventData(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            return new String(event.getEventData());
        }
    }

    /*
     * Extracts and adds an nHeader object into the given EventDetailsDTO object.
     *
     * @param result
     *                          target EventDetailsDTO object.
     * @param header
     *                          header information.
     */
    public static void extractAndAddHeaders(EventDetailsDTO result, nHeader header) {
        // message types 0..5 are JMS, 7 is AMQP
        if (0 <= header.getMessageType() && header.getMessageType() <= 5) {
                // Message types outside 0..5 and other than 7 get no protocol-specific headers,
                // only the common ones below.
                extractJmsHeaders(result, header);
        } else if (header.getMessageType() == 7) {
            extractAmqpHeaders(result, header);
        }

        // The common headers follow the protocol ones. The list order follows these calls, so
        // reordering them changes the output order.
        addHeaderIfNotNull("nrvdead.orig.chan", header.myDeadEventChannel, result);
        // A dead event ID of 0 counts as unset, whereas the join event ID uses -1 as its unset
        // value.
        if (header.myDeadEID != 0) {
            addHeader("nrvdead.orig.eid", header.myDeadEID, result);
        }
        addHeaderIfNotNull("nrvjoin.orig.chan", header.myJoinChannel, result);
        if (header.myJoinEID != -1) {
            addHeader("nrvjoin.orig.eid", header.myJoinEID, result);
        }
        addHeaderIfNotNull("nrvjoin.path", header.myJoinPath, result);
        addHeaderIfNotNull("nrvjoin.orig.realm", header.myJoinRealm, result);
        addHeaderIfNotNull("nrvpub.host", header.getPubHost(), result);
        addHeaderIfNotNull("nrvpub.name", header.getPubName(), result);
        // The redelivery count is shown only when positive.
        if (header.getRedeliveredCount() > 0) {
            addHeader("nrvpub.redelivery", header.getRedeliveredCount(), result);
        }
        // A timestamp of 0 counts as unset. The value is formatted in the JVM default time zone,
        // yet its type is reported as "long". A new SimpleDateFormat is made per call because
        // instances are not thread-safe.
        if (header.getTimestamp() != 0) {
            EventPropertyDTO eventProperty = new EventPropertyDTO();
            eventProperty.setName("nrvpub.time");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date aDate = new Date(header.getTimestamp());
            eventProperty.setValue(format.format(aDate));
            eventProperty.setType("long");
            result.getHeaders().add(eventProperty);
        }
        addHeaderIfNotNull("nrvsub.host", header.getSubHost(), result);
        if (header.mySubId != 0) {
            addHeader("nrvsub.id", header.getSubId(), result);
        }
        addHeaderIfNotNull("nrvsub.name", header.getSubName(), result);
        // Added only when true, so this header's value is always "true".
        if (header.isAllowedMerge()) {
            addHeader("allow.merge", header.isAllowedMerge(), result);
        }
    }

    /*
     * Retrieve the protobuf descriptor sets from the channel attributes and look the descriptor up in the channel level cache.
     *
     * @param channelName
     *                          the channel name.
     * @param protobufDescriptorName
     *                          protobuf descriptor name.
     * @param channel
     *                          the channel.
     * @return protobuf descriptor object, or null if the channel has no descriptor sets.
     * @throws NirvanaSPMException.
     */
    public static Descriptors.Descriptor getProtobufDescriptor(RuntimeComponentEx runtimeComponent, String channelName,
            byte[] protobufDescriptorName, nAbstractChannel channel) throws NirvanaSPMException {
        try {
            // Returns null when the channel has no attributes or no descriptor sets. Callers treat
            // that as not decodable.
            nChannelAttributes attributes = channel.getStoreAttributes();
            if (attributes == null || attributes.getProtobufDescriptorSets() == null) {
                return null;
            }

            // The cache key is the runtime component id, "_" and the channel name, so the same
            // channel name on different runtime components gets separate caches.
            ChannelLevelProtobufCache protobufCache = ChannelLevelProtobufCache
                    .getInstance(runtimeComponent.getId() + "_" + channelName, attributes.getProtobufDescriptorSets());
            return protobufCache.getDescriptor(protobufDescriptorName);
        } catch (Exception e) {
            // Any failure, including a failed lookup, is wrapped in NirvanaSPMException. The
            // descriptor name is decoded with the default charset for the message.
            throw new NirvanaSPMException("NUMSPME0305", new Object[]{new String(protobufDescriptorName), channelName}, e);
        }
    }

    /*
     * Decode the protobuf event into a JSON string.
     *
     * @param event
     *                          the event to get the body from.
     * @param runtimeComponent
     *                          uses the channel name and protocol buffer cache to get the event body.
     * @param channelName
     *                          channel name.
     * @param channel
     *                          channel.
     * @return decoded protobuf event as a JSON.
     */
    private static String decodeProtobufEvent(RuntimeComponentEx runtimeComponent, nProtobufEvent event,
            String channelName, nAbstractChannel channel) {
        // Never throws. Any failure is logged, and both a failure and a missing descriptor return
        // the NUMSPMI0347 message.
        try {
            Descriptors.Descriptor descriptor = getProtobufDescriptor(runtimeComponent, channelName,
                    event.getAttributes().getType(), channel);
            if (descriptor != null) {
                DynamicMessage message = DynamicMessage.parseFrom(descriptor, event.getEventData());
                return JsonFormat.printer().print(message);
            }

        } catch (Exception e) {
            _logger.error(Messages.getMessage("NUMSPME0313", new Object[]{event.getAttributes().getType()}) , e);
        }
        return Messages.getMessage("NUMSPMI0347", new Object[0]);
    }

    /*
     * Extract event bytes and body.
     *
     * @param event
     *                          the event to get the body from.
     * @param runtimeComponent
     *                          uses the channel name and protocol buffer cache to get the event body.
     * @param channelName
     *                          channel name.
     * @param outputEvent
     *                          event details.
     * @param channel
     *                          channel.
     **/
    private static void fillEventBytesAndBody(RuntimeComponentEx runtimeComponent, nConsumeEvent event,
            String channelName, EventDetailsDTO outputEvent, nAbstractChannel channel) {
        // Dumps the full payload, bytes separated by single spaces with no trailing space. For
        // example {0x0A, -1} gives "0A FF", and empty data gives "".
        byte[] eventBytes = event.getEventData();
        StringBuilder bytes = new StringBuilder();
        for (int i = 0; i < eventBytes.length; i++) {
            if (i > 0) {
                bytes.append(" ");
            }
            bytes.append(byteRepresentations.get(eventBytes[i]));
        }
        outputEvent.setDataBytes(bytes.toString());
        // The body is decoded separately from the hex dump, so a protobuf event shows JSON next to
        // its raw bytes.
        outputEvent.setData(extractEventBody(runtimeComponent, event, channelName, channel));
    }

    /*
     * Sets the event custom properties.
     *
     * @param event
     *                          the event to get the custom properties from.
     * @param snoopedEvent
     *                          snooped event.
     */
    private static void fillSnoopedEventProperties(nConsumeEvent event, EventDetailsDTO snoopedEvent) {
        nEventProperties properties = event.getProperties();

        // A null property set simply adds no properties.
        if (properties != null) {
            nEventPropertiesIterator<Map.Entry<fStringEntry, Object>> iterator = properties.getEntrySet();

            while (iterator.hasNext()) {
                Map.Entry<fStringEntry, Object> obj = (Map.Entry<fStringEntry, Object>) iterator.next();
                EventPropertyDTO eventProperty = new EventPropertyDTO();
                eventProperty.setName(obj.getKey().toString());

                setEventPropertyTypeAndValue(eventProperty, properties.get(obj.getKey()));
                snoopedEvent.getProperties().add(eventProperty);
            }
        }
    }

    /*
     * Extract the JMS headers.
     *
     * @param header
     *                          header information.
     * @param result
     *                          target EventDetailsDTO object for the headers.
     */
    private static void extractJmsHeaders(EventDetailsDTO result, nHeader header) {
        // A delivery mode of 1 is NON_PERSISTENT, and any other value is reported as PERSISTENT.
        addHeader("JMSDeliveryMode", header.getDeliveryMode() == 1 ? "NON_PERSISTENT" : "PERSISTENT",result);
        addHeader("JMSExpiration", header.getExpiration(), result);

        int type = header.getMessageType();
        // The bounds check keeps an unknown type from indexing past sMessageTypes. Such a type is
        // shown as its number, typed "int".
        if (type >= 0 && type < nHeader.sMessageTypes.length) {
            addHeader("JMSMsgType", nHeader.sMessageTypes[type], result);
        } else {
            addHeader("JMSMsgType", type, result);
        }
        // Priority and reply type are cast to int so they are reported with type "int".
        addHeader("JMSPriority", (int) header.getPriority(), result);
        // Any non-zero redelivery count gives true.
        addHeader("JMSRedelivered", header.getRedeliveredCount() != 0, result);
        addHeader("JMSReplyToType", (int) header.getReplyType(), result);
        // These headers are always added, with "" when the value is null.
        addNonNullHeader("JMSDestination", header.getDestination(), result);
        addNonNullHeader("JMSMessageID", header.getMessageId(), result);
        addNonNullHeader("JMSReplyTo", header.getReplyToName(), result);
        addNonNullHeader("JMSType", header.getType(), result);
        addNonNullHeader("JMSXAppID", header.getApplicationId(), result);
        addNonNullHeader("JMSXUserID", header.getUserId(), result);
        addNonNullHeader("JMSCorrelationID", header.getCorrelationId(), result);
    }

    /*
     * Extract the AMQP headers.
     *
     * @param header
     *                          header information.
     * @param result
     *                          target EventDetailsDTO object for the headers.
     */
    private static void extractAmqpHeaders(EventDetailsDTO result, nHeader header) {
        // Same set and order as the JMS headers, but the names lack the "JMS" prefix.
        addHeader("DeliveryMode", header.getDeliveryMode() == 1 ? "NON_PERSISTENT" : "PERSISTENT",result);
        addHeader("Expiration", header.getExpiration(), result);

        int type = header.getMessageType();
        if (type >= 0 && type < nHeader.sMessageTypes.length) {
            addHeader("MsgType", nHeader.sMessageTypes[type], result);
        } else {
            addHeader("MsgType", type, result);
        }
        addHeader("Priority", (int) header.getPriority(), result);
        addHeader("Redelivered", header.getRedeliveredCount() != 0, result);
        addHeader("ReplyToType", (int) header.getReplyType(), result);
        addNonNullHeader("Destination", header.getDestination(), result);
        addNonNullHeader("MessageID", header.getMessageId(), result);
        addNonNullHeader("ReplyTo", header.getReplyToName(), result);
        addNonNullHeader("Type", header.getType(), result);
        addNonNullHeader("XAppID", header.getApplicationId(), result);
        addNonNullHeader("XUserID", header.getUserId(), result);
        addNonNullHeader("CorrelationID", header.getCorrelationId(), result);
    }

    /*
     * Adds a header to the EventDetailsDTO object.
     *
     * @param header
     *                      header.
     * @param value
     *                      value of the header.
     * @param result
     *                      target EventDetailsDTO object.
     */
    private static void addHeader(String header, Object value, EventDetailsDTO result) {
        // value must not be null, because setEventPropertyTypeAndValue calls getClass() on it.
        EventPropertyDTO eventProperty = new EventPropertyDTO();
        eventProperty.setName(header);

        setEventPropertyTypeAndValue(eventProperty, value);
        result.getHeaders().add(eventProperty);
    }

    /*
     * Adds a header to the EventDetailsDTO object, using an empty value if the given value is null.
     *
     * @param header
     *                  header.
     * @param value
     *                  value of the header.
     * @param result
     *                  target EventDetailsDTO object.
     */
    private static void addNonNullHeader(String header, byte[] value, EventDetailsDTO result) {
        EventPropertyDTO eventProperty = new EventPropertyDTO();
        eventProperty.setName(header);

        // Unlike addHeaderIfNotNull, a null value still adds the header, with an empty string.
        setEventPropertyTypeAndValue(eventProperty, value != null ? fStringByteConverter.convert(value) : "");
        result.getHeaders().add(eventProperty);
    }

    /*
     * Adds a header to the EventDetailsDTO object if the value of the header is not null.
     *
     * @param header
     *                  header.
     * @param value
     *                  value of the header.
     * @param result
     *                  target EventDetailsDTO object.
     */
    private static void addHeaderIfNotNull(String header, byte[] value, EventDetailsDTO result) {
        // A null value adds nothing, in contrast to addNonNullHeader.
        if (value != null) {
            EventPropertyDTO eventProperty = new EventPropertyDTO();
            eventProperty.setName(header);
            setEventPropertyTypeAndValue(eventProperty, fStringByteConverter.convert(value));
            result.getHeaders().add(eventProperty);
        }
    }

    /*
     * Sets the EventPropertyDTO type and value according to the given object.
     *
     * @param property
     *                      property to set the type and value for.
     * @param value
     *                      value of the property.
     */
    private static void setEventPropertyTypeAndValue(EventPropertyDTO property, Object value) {
        // value.getClass() is evaluated before the logger checks its level, so a null value throws
        // NullPointerException at any log level.
        _logger.debug("setEventPropertyTypeAndValue: {}, {}", value, value.getClass());
        // Boxed scalars map to lowercase type names, and strings are kept as they are. Anything
        // else is tried as an array.
        if (value instanceof Integer) {
            property.setType("int");
            property.setValue(String.valueOf(value));
        } else if (value instanceof Long) {
            property.setType("long");
            property.setValue(String.valueOf(value));
        } else if (value instanceof Byte) {
            property.setType("byte");
            property.setValue(String.valueOf(value));
        } else if (value instanceof Short) {
            property.setType("short");
            property.setValue(String.valueOf(value));
        } else if (value instanceof Double) {
            property.setType("double");
            property.setValue(String.valueOf(value));
        } else if (value instanceof Float) {
            property.setType("float");
            property.setValue(String.valueOf(value));
        } else if (value instanceof Boolean) {
            property.setType("boolean");
            property.setValue(String.valueOf(value));
        } else if (value instanceof String) {
            property.setType("string");
            property.setValue((String) value);
        } else if (value instanceof Character) {
            property.setType("char");
            property.setValue(String.valueOf(value));
        } else {
            setArrayTypeAndValue(property, value);
        }
    }

    /*
     * Sets the EventPropertyDTO type and value according to the given array object.
     *
     * @param property
     *                          property to get type and value for.
     * @param value
     *                          object.
     */
    private static void setArrayTypeAndValue(EventPropertyDTO property, Object value) {
        // If no array type matches, the type and value are left unset (null).
        if (value instanceof int[]) {
            property.setType("int[]");
            property.setValue(ArrayUtils.intArrayAsString((int[]) value));
        } else if (value instanceof long[]){
            property.setType("long[]");
            property.setValue(ArrayUtils.longArrayAsString((long[]) value));
        } else if (value instanceof byte[]) {
            property.setType("byte[]");
            property.setValue(ArrayUtils.byteArrayAsString((byte[]) value));
        } else if (value instanceof short[]) {
            property.setType("short[]");
            property.setValue(ArrayUtils.shortArrayAsString((short[]) value));
        } else if (value instanceof double[]) {
            property.setType("double[]");
            property.setValue(ArrayUtils.doubleArrayAsString((double[]) value));
        } else if (value instanceof float[]) {
            property.setType("float[]");
            property.setValue(ArrayUtils.floatArrayAsString((float[]) value));
        } else if (value instanceof boolean[]) {
            property.setType("boolean[]");
            property.setValue(ArrayUtils.booleanArrayAsString((boolean[]) value));
        } else if (value instanceof String[]) {
            property.setType("string[]");
            property.setValue(ArrayUtils.stringArrayAsString((String[]) value));
        } else if (value instanceof char[]) {
            property.setType("char[]");
            property.setValue(ArrayUtils.charArrayAsString((char[]) value));
        }
    }
}
