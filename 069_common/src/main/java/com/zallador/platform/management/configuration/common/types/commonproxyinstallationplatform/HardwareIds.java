package com.zallador.platform.management.configuration.common.types.commonproxyinstallationplatform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * List of hardware ids of an installation platform.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HardwareIds", propOrder = {
        "hardwareId"
})
public class HardwareIds {

    // This class has no root element annotation, so it is only read or written nested inside
    // another element. Each HardwareId child becomes one list entry, in document order.
    @XmlElement(name = "HardwareId")
    protected List<HardwareId> hardwareId;

    /**
     * Gets the value of the hardwareId property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hardwareId property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHardwareId().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link HardwareId }
     *
     *
     * @return
     *     The returned list
     */
    public List<HardwareId> getHardwareId() {
        // The list is created on first access so the getter never returns null; an empty list
        // writes no HardwareId children.
        if (hardwareId == null) {
            hardwareId = new ArrayList<HardwareId>();
        }
        return this.hardwareId;
    }

}
