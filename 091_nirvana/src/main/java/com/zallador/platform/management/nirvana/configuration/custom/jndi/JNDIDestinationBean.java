/*
 * JAXB-mapped holder for one JNDI destination, read and written as the XML element named
 * destination.
 */
package com.zallador.platform.management.nirvana.configuration.custom.jndi;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a JNDI destination object.
 * 
 */
@XmlRootElement(name = "destination")
@XmlType(propOrder = {"name", "type", "storeName", "autoCreateDest"})
public class JNDIDestinationBean
{
	    // The child elements follow propOrder: name, type, storeName, then autoCreateDest, which
	    // is held as a string like the others.
	    String name;
	    String type;
	    String storeName;
	    String autoCreateDest;
	  
	    // JAXB maps each property through these annotated setters, since the fields are
	    // package-private.
	    @XmlElement
	    public void setName(String name)
	    {
		 this.name = name;
	    }
	    
	    @XmlElement
	    public void setType(String type)
	    {
		  this.type = type;
	    }
	    
	    @XmlElement
	    public void setStoreName(String storeName)
	    {
	    	this.storeName = storeName;
	    }
	    
	    @XmlElement
	    public void setAutoCreateDest(String autoCreateDest)
	    {
	    	this.autoCreateDest = autoCreateDest;
	    }
	 
	    public String getName() { return name; }
	    public String getType() { return type; }
	    public String getStoreName() { return storeName; }
	    public String getAutoCreateDest() { return autoCreateDest; }
}
