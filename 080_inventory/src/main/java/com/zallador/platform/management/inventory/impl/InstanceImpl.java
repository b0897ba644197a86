/*
 * A runtime component that also carries an instance name, instance home and configuration home,
 * all fixed by the constructor. Identity rests on the id alone.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

import java.io.File;

public class InstanceImpl
	extends RuntimeComponentImpl
	implements Instance
{
	private String instanceName;
	private File instanceHome;
	private File configurationHome;
	
	
	public InstanceImpl(ProductEx product, String id, String displayName, Category category, String runtimeParentId,
			String instanceName, File instanceHome, File configurationHome)
	{
		super(product, id, displayName, category, runtimeParentId);
		this.instanceName = instanceName;
		this.instanceHome = instanceHome;
		this.configurationHome = configurationHome;
		
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.inventory.spi.Instance#getInstanceName()
	 */
	@Override
	public String getInstanceName()
	{
		return instanceName;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.inventory.spi.Instance#getInstanceHome()
	 */
	@Override
	public File getInstanceHome()
	{
		return instanceHome;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.inventory.spi.Instance#getConfigurationHome()
	 */
	@Override
	public File getConfigurationHome()
	{
		return configurationHome;
	}
	
	
	@Override
	public int hashCode()
	{
		// Hashes only the id so that it agrees with equals.
		return HashTools.getHashCode(new Object[] { getId() });
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean equals = false;
		// Requires the exact same class, and then compares only ids in a null-tolerant way. Two
		// instances with the same id but different homes or names are therefore equal.
		if ((o != null) && getClass().equals(o.getClass())) {
			InstanceImpl peer = (InstanceImpl) o;
			equals = EqualityTools.nullAgnosticEquals(getId(), peer.getId());
		}
		return equals;
	}
}
