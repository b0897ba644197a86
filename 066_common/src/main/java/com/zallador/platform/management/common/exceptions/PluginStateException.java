/*
 * Reports a plugin problem chosen from the Error enum; the plugin id is both the only message
 * substitution and kept for getPluginId.
 */
package com.zallador.platform.management.common.exceptions;

public class PluginStateException extends PlatformManagerException {

	private static final long serialVersionUID = 9062459235651163703L;
	
	/**
	 * Maps each kind of plugin failure to its message key.
	 */
	public static enum Error {
		PLUGIN_IMPL_NOT_AVAILABLE(IMPL_NOT_AVAILABLE),
		PLUGIN_FAILED_TO_LOAD(FAILED_TO_LOAD),
		PLUGIN_NOT_AVAILABLE(NOT_AVAILABLE);
	
		private final String errorCode;
		
		private Error(String errorCode) {
			this.errorCode = errorCode;
		}
		
		public String getErrorCode() {
			return this.errorCode;
		}
	}
	
	private static final String IMPL_NOT_AVAILABLE = "SPMCOME0008";
	private static final String FAILED_TO_LOAD = "SPMCOME0009";
	private static final String NOT_AVAILABLE = "SPMCOME0002";
	
	/**
	 * Not transient, so the id survives serialization along with the message text the superclass
	 * records.
	 */
	private String pluginId;

	public PluginStateException(Error error, String pluginId) {
		super(error.getErrorCode(), new String[] { pluginId }, PluginStateException.class);
		this.pluginId = pluginId;
	}

	public String getPluginId() {
		return pluginId;
	}
}
