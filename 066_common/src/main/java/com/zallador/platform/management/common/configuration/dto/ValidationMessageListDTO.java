/*
 * Wraps a collection of validation messages for XML output under a validationMessages root,
 * converting each ValidationMessage to a ValidationMessageDTO.
 */
package com.zallador.platform.management.common.configuration.dto;

import com.zallador.platform.management.common.exceptions.ValidationMessage;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "validationMessages")
public class ValidationMessageListDTO {

    private Collection<ValidationMessageDTO> validationMessages = null;

    public ValidationMessageListDTO() {
        this.validationMessages = new ArrayList<ValidationMessageDTO>();
    }

    /**
     * this() must run first so that the list exists before anything is added. A null collection
     * throws NullPointerException, and an empty one gives an empty list.
     */
    public ValidationMessageListDTO(Collection<ValidationMessage> messages) {
        this();
        for (ValidationMessage message : messages) {
            this.validationMessages.add(new ValidationMessageDTO(message));
        }
    }

    @XmlElement(name = "validationMessage")
    public Collection<ValidationMessageDTO> getValidationMessages() {
        // Returns the live list, so changes made by callers affect this object.
        return this.validationMessages;
    }

}
