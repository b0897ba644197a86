/*
 * Holds a collection of FixDTO objects for JAXB output under an inventory root, writing each entry
 * as a fix element inside a fixes wrapper; it carries no CSV/TSV annotations.
 */
package com.zallador.platform.management.common.inventory.dto;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "inventory")
public class FixListDTO
{
    /**
     * Stays null until set, and setFixes stores the given collection itself.
     */
    private Collection<FixDTO> fixes;

    @XmlElementWrapper(name = "fixes")
    @XmlElement(name = "fix")
    public Collection<FixDTO> getFixes()
    {
        return this.fixes;
    }

    public void setFixes(Collection<FixDTO> fixes)
    {
        if (this.fixes == null) {
            this.fixes = new ArrayList();
        }
        this.fixes = fixes;
    }
}
