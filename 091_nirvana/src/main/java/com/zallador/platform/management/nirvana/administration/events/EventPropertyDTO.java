/*
 * Carries one event header or custom property as a name, value and type triple, written to XML as
 * a "Property" element and to CSV/TSV as three columns. EventUtils creates these objects and adds
 * them to an event's headers or properties list.
 */
package com.zallador.platform.management.nirvana.administration.events;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Property")
@XmlType(propOrder = {
        "name",
        "value",
        "type"})
@CsvTsvRootElement
public class EventPropertyDTO {

    private String name;
    private String value;
    // Set by EventUtils to a lowercase Java type name, with "[]" for arrays, e.g. "int", "string"
    // or "byte[]".
    private String type;

    @CsvTsvProperty(id = "1")
    @XmlElement
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @CsvTsvProperty(id = "2")
    @XmlElement
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @CsvTsvProperty(id = "3")
    @XmlElement
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
