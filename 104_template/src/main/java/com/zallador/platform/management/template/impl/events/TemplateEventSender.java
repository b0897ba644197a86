package com.zallador.platform.management.template.impl.events;

/**
 * Use it to send events to a framework which are generated during a template
 * lifecycle. The purpose is to provide a third party opportunity to get
 * notified if specified event occur during template's lifecycle
 * execution/deployment phase.
 */
public interface TemplateEventSender {

	/**
	 * Notifies that a template reaches INIT phase.
	 */
	public void sendInitEvent();

	/**
	 * Notifies that a template reaches BEGIN phase.
	 */
	public void sendBeginEvent();

	/**
	 * Notifies that a template reaches STARTING phase for a product specified
	 * by <code>product</code>.
	 * 
	 * @param product the name of the starting product
	 */
	public void sendStartingProductEvent(String product);

	/**
	 * Notifies that a template reaches STOPPING phase for a product specified
	 * by <code>product</code>.
	 * 
	 * @param product the name of the stopping product
	 */
	public void sendStoppingProductEvent(String product);

	/**
	 * Notifies that a template reaches CONFIGURING phase for a product
	 * specified by <code>product</code>.
	 * 
	 * @param product
	 *            the name of the configuring product
	 */
	public void sendConfiguringProductEvent(String product);

	/**
	 * Notifies that a template reaches END phase.
	 */
	public void sendEndEvent();

	/**
	 * Notifies that a template execution has failed. A reason for the failure
	 * can be supplied via <code>reason</code> parameter.
	 * @param reason holds an additional information about the failure.
	 */
	public void sendFailedEvent(String reason);

	/**
	 * Notifies that a warning stumbled into thanks to a template execution. Any
	 * additional informations can be supplied via <code>reason</code>
	 * parameter.
	 * 
	 * @param reason holds an additional information about the warning.
	 */
	public void sendWarningEvent(String reason);
}
