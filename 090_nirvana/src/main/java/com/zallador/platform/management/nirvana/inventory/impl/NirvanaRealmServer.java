package com.zallador.platform.management.nirvana.inventory.impl;

import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaConstants;

public class NirvanaRealmServer implements RuntimeComponentEx {

  private ProductEx product;
  private String realmName;
  private String dataDir;
  private String realmDir;
  private String defaultAdapter;
  private String binDir;
  private int umServerPID;
  private int umServerWrapperPID; // PID of the wrapper process

  public NirvanaRealmServer(ProductEx product, String realmName) {
    this.product = product;
    this.realmName = realmName;
    this.umServerPID = NirvanaConstants.INVALID_PID;
    this.umServerWrapperPID = NirvanaConstants.INVALID_PID;
  }
  
  /**
   * The <code>getId()</code> should return the Unique ID of the
   * runtime component that is unique across the product and all
   * its other components. This implies that, the Inventory must
   * take care of providing every component of the product with
   * a unique ID.
   * 
   * @return String the unique ID component.
   */
    @Override
    public String getId()
    {
        return new StringBuilder().append("Universal-Messaging").append("-").append(realmName)
            .toString();
    }

	public String getIdForCache(String userName)
	{
		if (userName ==  null || userName.isEmpty())
		{
			return getId();
		}
		return getId() + userName;
	}

    /**
     * The <code>getDisplayName()</code> should return the name
     * that would be displayed on the UI.
     * 
     * @return String the value to be displayed
     */
    @Override
    public String getDisplayName()
    {
        return getId();
    }

    @Override
    public String getProductId()
    {
        return product.getId();
    }

    @Override
    public Category getCategory()
    {
        return Category.PROCESS;
    }

    @Override
    public ProductEx getProduct()
    {
        return product;
    }

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("RuntimeComponentImpl [");
		sb.append("id=");
		sb.append(this.getId());
		sb.append(", displayName=");
		sb.append(this.getDisplayName());
		sb.append(", product=");
		sb.append(this.getProduct());
		sb.append(", category=");
		sb.append(this.getCategory());
		sb.append(']');
		return sb.toString();
	}

    /**
     * Returns null - there is no parent component for this one
     */
    @Override
    public String getRuntimeParentId()
    {
        return null;
    }
    
    public String getDataDir()
    {
        return this.dataDir;
    }
    
    public void setDataDir(String dataDir)
    {
        this.dataDir = dataDir;
    }

    public String getRealmDir()
    {
        return this.realmDir;
    }
    
    public void setRealmDir(String realmDir)
    {
        this.realmDir = realmDir;
    }
    
    public String getDefaultAdapter()
    {
        return this.defaultAdapter;
    }
    
    public void setDefaultAdapter(String defaultAdapter)
    {
        this.defaultAdapter = defaultAdapter;
    }
    
    public String getRealmName()
    {
        return this.realmName;
    }
    
    public String getBinDir()
    {
        return this.binDir;
    }
    
    public void setBinDir(String dir)
    {
        this.binDir = dir;
    }
    
    public int getUMServerPID()
    {
        return this.umServerPID;
    }
    
    public void setUMServerPID(int id)
    {
        this.umServerPID = id;
    }
    
    public int getUMServerWrapperPID()
    {
        return this.umServerWrapperPID;
    }
    
    public void setUMServerWrapperPID(int id)
    {
        this.umServerWrapperPID = id;
    }
    
}
