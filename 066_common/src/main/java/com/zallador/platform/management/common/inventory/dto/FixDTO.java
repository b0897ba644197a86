/*
 * Carries one installed fix as a serializable value that JAXB and the CSV/TSV writer read through
 * its annotated getters, and that FixDTOFactory fills from any Fix. Identity rests on id alone:
 * equals and hashCode compare only that field, so two DTOs with the same id but a different fixID
 * or version count as equal. The install date is copied on the way in and on the way out, so
 * callers never share the stored Date.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.inventory.Fix;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "fix")
@CsvTsvRootElement
public class FixDTO
        implements Fix, Serializable
{
    private static final long serialVersionUID = 3370845886089741244L;
    private String displayName;
    private String group;
    private String fixID;
    private String id;
    private Date installDate;
    private Collection<String> products;
    private String version;

    @XmlElement
    @CsvTsvProperty
    public String getDisplayName()
    {
        return this.displayName;
    }

    @XmlElement
    @CsvTsvProperty
    public String getGroup()
    {
        return this.group;
    }

    @XmlElement
    public String getFixName()
    {
        // The fix name is the id itself, so fixName in XML and name in CSV/TSV both show the id
        // value.
        return getId();
    }

    @CsvTsvProperty
    public String getName() // delegate method to getFixName()
    {
        return getFixName();
    }

    @XmlElement(name = "fixId")
    public String getFixID()
    {
        return this.fixID;
    }

    @CsvTsvProperty
    public String getID() // delegate method to getFixID()
    {
        // Returns fixID, not id. XML writes this value as fixId, while CSV/TSV reads it through
        // this method and reads the id through getId.
        return getFixID();
    }

    @Override
    @XmlElement
    @CsvTsvProperty
    public String getId()
    {
        return this.id;
    }

    @XmlElement
    @CsvTsvProperty
    public String getVersion()
    {
        return this.version;
    }

    @XmlElementWrapper(name = "products")
    @XmlElement(name = "product")
    @CsvTsvElementWrapper
    public Collection<String> getProductIds()
    {
        return this.products;
    }

    public void setDisplayName(String name)
    {
        this.displayName = name;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public void setFixID(String fixID)
    {
        this.fixID = fixID;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setProductIds(Collection<String> products)
    {
        this.products = products;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * Stores a copy of the given Date, so later changes to the caller's object do not reach this
     * DTO; a null argument clears the date.
     */
    public void setInstallDate(Date installDate) {
    	if (installDate != null) 
    	{
    	this.installDate = new Date(installDate.getTime());
    	} else {
    	this.installDate = null;
    	}
    	} 
    
    @Override
    public String toString()
    {
        return "FixDTO [fixID=" + getFixID() + ", fixName=" + getFixName() + ", group=" + this.group + ", version=" + this.version + ", displayName=" + this.displayName + ", installDate=" + this.installDate + "]";
    }

    @Override
    public int hashCode()
    {
        int prime = 31;
        int result = 1;
        // With prime 31 and result 1 this is 31 plus the id hash, or 31 for a null id. It agrees
        // with equals, which also looks at id only.
        return prime * result + (this.id == null ? 0 : this.id.hashCode());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of any subclass never equals a plain
        // FixDTO.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FixDTO other = (FixDTO)obj;
        if (this.id == null)
        {
            if (other.id != null) {
                return false;
            }
        }
        else if (!this.id.equals(other.id)) {
            return false;
        }
        return true;
    }
    
    @Override
    public Date getInstallDate() {
    // Returns a fresh copy on each call, or null when no date is set.
    if (this.installDate == null)
    		return null;
	return new Date(this.installDate.getTime());
    }
}
