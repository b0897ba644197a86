/*
 * Binds a locationInfo element whose four attributes, class, method, file and line, are all marked
 * required and held as plain strings, with no child content.
 */
package com.zallador.platform.management.configuration.common.types.log;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Where a logged event was raised: class, method, file and line.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "locationInfo")
public class LocationInfo {

    /**
     * Named clazz because class is a Java keyword; the XML attribute keeps the name class.
     */
    @XmlAttribute(name = "class", required = true)
    protected String clazz;
    @XmlAttribute(name = "method", required = true)
    protected String method;
    @XmlAttribute(name = "file", required = true)
    protected String file;
    /**
     * A String rather than a number, so a value such as "42" is kept as text and is neither parsed
     * nor range-checked here.
     */
    @XmlAttribute(name = "line", required = true)
    protected String line;

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String value) {
        this.clazz = value;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String value) {
        this.method = value;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String value) {
        this.file = value;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String value) {
        this.line = value;
    }

}
