/*
 * Holds a validation message's text, details and severity in JAXB-annotated fields so that it can
 * be serialized. The copying constructor takes these values from any ValidationMessage.
 */
package com.zallador.platform.management.common.configuration.dto;

import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "validationMessage")
public class ValidationMessageDTO implements ValidationMessage {
    @XmlElement
    private String message;

    @XmlElement
    private String details;

    @XmlElement
    private Severity severity;
    
    /**
     * No-argument constructor that JAXB needs to create instances when unmarshalling.
     */
    public ValidationMessageDTO(){
        
    }

    /**
     * Copies the values once; later changes to the source are not seen.
     */
    public ValidationMessageDTO(ValidationMessage message) {
        this.message = message.getMessage();
        this.details = message.getDetails();
        this.severity = message.getSeverity();
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public String getDetails() {
        return this.details;
    }

    @Override
    public Severity getSeverity() {
        return this.severity;
    }

}
