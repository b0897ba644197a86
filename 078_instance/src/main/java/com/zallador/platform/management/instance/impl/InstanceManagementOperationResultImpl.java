package com.zallador.platform.management.instance.impl;

import com.zallador.platform.management.instance.spi.InstanceManagementOperationResult;

/**
 * Holds the results of an instance operation. Both fields are set only in the constructor and have
 * no setters.
 */
public class InstanceManagementOperationResultImpl implements InstanceManagementOperationResult
{
	private String instanceName = null;
	private String logAlias = null;
	
	/**
	 * @param instanceName name of the managed instance
	 * @param logAlias log alias for the given operation, may be null
	 */
	public InstanceManagementOperationResultImpl(String instanceName, String logAlias)
	{
		this.instanceName = instanceName;
		this.logAlias = logAlias;
	}

	@Override
	public String getInstanceName()
	{
		return instanceName;
	}

	@Override
	public String getLogAlias()
	{
		return logAlias;
	}
}
