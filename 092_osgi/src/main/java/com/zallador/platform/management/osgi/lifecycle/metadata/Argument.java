package com.zallador.platform.management.osgi.lifecycle.metadata;

import com.zallador.platform.management.common.l10n.Resources;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationException;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The Class Argument is an arguments used when calling an action. The values of the arguments are specified as value of the element.
 */
@XmlType
public class Argument {

    /**
     * The Argument value (see {@link Execute}) To be any value between quotes Special Characters, i.e.: &, > should be converted to their escaped
     * form.
     */
    private String value;

    /**
     * Gets the value.
     * 
     * @return the value
     */
    @XmlValue
    public String getValue() {
        return value;
    }

    /**
     * Sets the value.
     * 
     * @param value
     *            the new value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * JAXB callback method to validate the unmarshalled object. It verifies that the argument value is not missing or blank.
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
        // Rejected at load time, since a blank value would add an empty word between separators in
        // Action's command string. Non-blank values are kept untrimmed, so surrounding spaces
        // reach the command.
        if (value == null || value.trim().isEmpty()) {
            String message = Resources.getMessage("SPMOGIE0015", Argument.class);
            throw new ValidationException(message);
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Null only if afterUnmarshal did not run, e.g. for an instance built in code.
        return value;
    }

}
