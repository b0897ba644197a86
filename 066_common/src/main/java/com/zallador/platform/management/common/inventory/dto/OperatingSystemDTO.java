/*
 * Holds an operating system's code, display name and version. Setters fill these values, and
 * getters annotated for JAXB (root "os") and CsvTsv expose them, with ids 0.1 to 0.3 and the
 * labels Code, Name and Version. equals compares all three fields null-safely through compareMe,
 * while hashCode uses only the code. Equal objects always share a code, so the hash contract
 * holds, and systems that differ only in name or version land in the same bucket.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.inventory.OperatingSystem;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@CsvTsvRootElement
@XmlRootElement(name = "os")
public class OperatingSystemDTO implements OperatingSystem, Serializable {

    private static final long serialVersionUID = 1L;
    protected String code;
    protected String displayName;
    protected String version;

    public void setCode(String code) {
        this.code = code;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "0.1", displayName = "Code")
    public String getCode() {
        return code;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "0.2", displayName = "Name")
    public String getDisplayName() {
        return displayName;
    }

    @Override
    @XmlElement
    @CsvTsvProperty(id = "0.3", displayName = "Version")
    public String getVersion() {
        return version;
    }

    /**
     * Null-safe string equality: two nulls are equal, while null and "x" are not.
     */
    protected static boolean compareMe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    protected static boolean compareMe(int a, int b) {
        return a == b;
    }

    protected static boolean compareMe(Set<String> a, Set<String> b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // For example, a null code gives 31, and code "x" gives 31 + 120 = 151.
        return 31 + (code == null ? 0 : code.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals an OperatingSystemDTO, even
        // when all three fields match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        OperatingSystemDTO other = (OperatingSystemDTO) obj;
        return compareMe(code, other.code) && compareMe(displayName, other.displayName)
                && compareMe(version, other.version);
    }

    @Override
    public String toString() {
        return "OperatingSystemDTO [code=" + code + ", displayName=" + displayName + ", version=" + version + "]";
    }
}
