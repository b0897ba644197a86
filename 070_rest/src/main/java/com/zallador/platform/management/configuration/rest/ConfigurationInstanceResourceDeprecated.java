package com.zallador.platform.management.configuration.rest;

import javax.ws.rs.Path;

/**
 *<b>Deprecated: use ConfigurationInstanceResource instead.</b>
 * REST resource for configuration instances.
 */
@Path ("/configuration/instance")
@Deprecated
public class ConfigurationInstanceResourceDeprecated
	extends ConfigurationInstanceResource
	{

	}
