/*
 * Carries one installed product as a serializable value that JAXB and the CSV/TSV writer read
 * through annotated getters; ProductDTOFactory fills it from any Product. Id, display name and
 * version have CSV/TSV ids 1 to 3. The profile directory has id 4 and is flagged isDefault false,
 * while the other fields appear only in XML. Identity rests on id alone, and the install time is
 * copied on the way in and out, so no Date is shared.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.inventory.Product;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "product")
@CsvTsvRootElement
public class ProductDTO
        implements Product, Serializable
{
    private static final long serialVersionUID = 4405867259035443177L;
    private String id;
    private String group;
    /**
     * For XML, JAXB passes this value through VersionAdapter instead of mapping VersionDTO
     * directly.
     */
    private VersionDTO version;
    private String canonicalId;
    private String code;

    private String parentId;
    private String displayName;
    private File profileDir;
    private Date installTime;

    public void setProfileDir(File profileDir)
    {
        this.profileDir = profileDir;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public void setVersion(VersionDTO version)
    {
        this.version = version;
    }

    public void setCanonicalId(String canonicalId)
    {
        this.canonicalId = canonicalId;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    @XmlElement
    public String getCanonicalId()
    {
        return this.canonicalId;
    }

    @XmlElement
    @CsvTsvProperty(id = "1")
    public String getId()
    {
        return this.id;
    }

    @XmlElement
    @CsvTsvProperty(id = "2")
    public String getDisplayName()
    {
        return this.displayName;
    }

    @XmlElement
    @XmlJavaTypeAdapter(VersionAdapter.class)
    @CsvTsvProperty(id = "3")
    public VersionDTO getVersion()
    {
        return this.version;
    }

    @XmlElement
    public String getParentId()
    {
        return this.parentId;
    }

    @XmlElement
    public String getGroup()
    {
        return this.group;
    }

    @XmlElement
    @CsvTsvProperty(id = "4", isDefault = false)
    public File getProfileDir()
    {
        return this.profileDir;
    }

    @XmlElement
    public String getCode()
    {
        return this.code;
    }

    @Override
    public String toString()
    {
        // The install time is left out of this text.
        return "ProductDTO [id=" + this.id + ", group=" + this.group + ", version=" + this.version + ", canonicalId=" + this.canonicalId + ", code=" + this.code + ", parentId=" + this.parentId + ", displayName=" + this.displayName + ", profileDir=" + this.profileDir +  "]";
    }

    @XmlElement
    public Date getInstallTime() {
        // Returns a fresh copy on each call, or null when no time is set.
        if (this.installTime != null)
        	return new Date(this.installTime.getTime());
        return null;
    }

    public void setInstallTime(Date installTime) {
        // A null argument leaves the current value in place rather than clearing it, so once a
        // time is set this method cannot reset it to null.
        if (installTime != null)
        	this.installTime = new Date(installTime.getTime());
    }
    
    @Override
    public int hashCode()
    {
        int prime = 31;
        int result = 1;
        // With prime 31 and result 1 this is 31 plus the id hash, or 31 for a null id. It agrees
        // with equals, which also compares id only.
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
        // Requires an exact class match, so any subclass instance never equals a plain ProductDTO.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ProductDTO other = (ProductDTO)obj;
        // Two null ids count as equal, and so do two products with the same id, whatever their
        // other fields hold.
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
}
