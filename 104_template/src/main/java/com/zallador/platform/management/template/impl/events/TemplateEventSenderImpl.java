/*
 * Publishes template lifecycle events through the OSGi EventAdmin. Each public send method picks a
 * phase suffix and, where it has a value, wraps it in a single-entry property map. It passes both
 * to sendEvent, which builds the full topic and delivers the Event. Declarative Services binds and
 * unbinds the EventAdmin dynamically into a shared atomic holder, so a service must be bound
 * before any send method is called.
 */
package com.zallador.platform.management.template.impl.events;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * {@link TemplateEventSender} implementation based on the OSGi {@link EventAdmin}.
 */
@Component(service = TemplateEventSender.class)
public class TemplateEventSenderImpl implements TemplateEventSender {

	/**
	 * Read on every send and written by the bind and unbind methods, possibly from different
	 * threads, hence an atomic reference rather than a plain field.
	 */
	private AtomicReference<EventAdmin> eventAdmin = new AtomicReference<>();

	/**
	 * A topic is this base followed by the phase name, e.g. "com/zallador/plm/spm/template/" +
	 * "STARTING" gives "com/zallador/plm/spm/template/STARTING".
	 */
	private static final String TOPIC_BASE = "com/zallador/plm/spm/template/";

	private static final String TOPIC_FORMAT = "%s%s";

	private static final String TOPIC_INIT = "INIT";
	private static final String TOPIC_BEGIN = "BEGIN";
	private static final String TOPIC_STARTING = "STARTING";
	private static final String TOPIC_STOPPING = "STOPPING";
	private static final String TOPIC_CONFIGURE = "CONFIGURE";
	private static final String TOPIC_END = "END";
	private static final String TOPIC_FAILED = "FAILED";
	private static final String TOPIC_WARNING = "WARNING";

	private void sendEvent(String topic) {
		// Passing null properties gives an event that carries only its topic, as BEGIN and END do.
		sendEvent(topic, null);
	}

	private void sendEvent(String topic, Map<String, String> eventProps) {
		Event event = new Event(formatTopic(topic), eventProps);
		// EventAdmin.sendEvent delivers synchronously, so the caller waits here until the event
		// handlers have run.
		eventAdmin.get().sendEvent(event);
	}

	private static String formatTopic(String topic) {
		return String.format(TOPIC_FORMAT, TOPIC_BASE, topic);
	}

	private static Map<String, String> buildProperties(String key, String value) {
		Map<String, String> result = new HashMap<>(1);
		result.put(key, value);
		return result;
	}

	@Override
	public void sendInitEvent() {
		// The INIT event always carries the same fixed "file" value rather than one supplied by
		// the caller.
		sendEvent(TOPIC_INIT, buildProperties("file", "progress_file_name"));
	}

	@Override
	public void sendBeginEvent() {
		sendEvent(TOPIC_BEGIN);
	}

	@Override
	public void sendStartingProductEvent(String productName) {
		sendEvent(TOPIC_STARTING, buildProperties("product", productName));
	}

	@Override
	public void sendStoppingProductEvent(String productName) {
		sendEvent(TOPIC_STOPPING, buildProperties("product", productName));
	}

	@Override
	public void sendConfiguringProductEvent(String productName) {
		sendEvent(TOPIC_CONFIGURE, buildProperties("product", productName));
	}

	@Override
	public void sendEndEvent() {
		sendEvent(TOPIC_END);
	}

	@Override
	public void sendFailedEvent(String reason) {
		sendEvent(TOPIC_FAILED, buildProperties("reason", reason));
	}

	@Override
	public void sendWarningEvent(String reason) {
		sendEvent(TOPIC_WARNING, buildProperties("reason", reason));
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetEventAdmin")
	public void setEventAdmin(EventAdmin service) {
		this.eventAdmin.set(service);
	}

	public void unsetEventAdmin(EventAdmin service) {
		// compareAndSet clears the holder only if it still holds the service being unbound. If a
		// replacement EventAdmin was bound first under the dynamic policy, the newer one is kept.
		this.eventAdmin.compareAndSet(service, null);
	}
}
