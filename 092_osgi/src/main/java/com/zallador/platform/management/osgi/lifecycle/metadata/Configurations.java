package com.zallador.platform.management.osgi.lifecycle.metadata;

import com.zallador.platform.management.common.l10n.Resources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Configurations is the list of all metadata configuration instances, one for each version.
 * 
 * @see Configuration
 */
@XmlRootElement
public class Configurations {

    /** The component id aka product id. */
    private String componentID;

    /**
     * The metadata configuration for every version of the element componentID.
     * 
     * @see Configuration
     */
    private List<Configuration> configurations = new ArrayList<Configuration>();

    /**
     * Gets the list of configurations available.
     * 
     * @return the configurations
     */
    @XmlElement(name = "configuration", required = true)
    public List<Configuration> getConfigurations() {
        return configurations;
    }

    /**
     * Sets the configurations.
     * 
     * @param configurations
     *            the new configurations
     */
    public void setConfigurations(List<Configuration> configurations) {
        this.configurations = configurations;
    }

    /**
     * Gets the component id.
     * 
     * @return the componentID
     */
    @XmlAttribute(name = "runtimeComponentID")
    public String getComponentID() {
        return componentID;
    }

    /**
     * Sets the componentID of the product.
     * 
     * @param componentID
     *            the componentID to set
     */
    public void setComponentID(String componentID) {
        this.componentID = componentID;
    }

    /**
     * JAXB callback method to validate the unmarshalled object. It verifies if there is some product with the same version.
     * 
     * @param unmarshaller
     *            the unmarshaller
     * @param parent
     *            the parent
     * @throws ValidationException
     *             the validation exception
     * @see javax.xml.bind.annotation.XmlType
     */
    public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) throws ValidationException {
        // Versions must be unique across configurations. The comparison is exact string equality,
        // so "1.0" and "1.0.0" are distinct. Two configurations without a version also count as
        // duplicates, because the set holds null.
        Set<String> versions = new HashSet<String>();
        for (Configuration conf : configurations) {
            if (versions.contains(conf.getVersion())) {
                String message = Resources.getMessage("SPMOGIE0017", Configurations.class);
                throw new ValidationException(message);
            } else {
                versions.add(conf.getVersion());
            }
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();

        // Writes one CRLF-terminated entry per configuration, in list order.
        for (Configuration conf : configurations) {
            temp.append(conf).append("\r\n");
        }

        return temp.toString();
    }
}
