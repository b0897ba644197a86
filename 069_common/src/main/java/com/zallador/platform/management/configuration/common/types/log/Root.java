package com.zallador.platform.management.configuration.common.types.log;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}param"/>
 *         &lt;element ref="{}priority"/>
 *         &lt;element ref="{}level"/>
 *         &lt;element ref="{}appender-ref"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "param", "priority", "level", "appenderRef" })
@XmlRootElement(name = "root")
public class Root {

    // With FIELD access, JAXB reads and writes these fields directly, not through the getters. A
    // list stays null until the unmarshaller fills it or a getter creates it.
    protected List<Param> param;
    // Although the schema choice may repeat, priority and level each hold one object. Only one of
    // each survives being read and written back.
    protected Priority priority;
    protected Level level;
    // Marshalling writes elements grouped in propOrder: params, then priority, level and
    // appender-refs. Interleaved input therefore comes back regrouped.
    @XmlElement(name = "appender-ref")
    protected List<AppenderRef> appenderRef;

    /**
     * Gets the value of the param property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the param property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getParam().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Param } 
     * 
     * @return
     */
    public List<Param> getParam() {
        // Never returns null. An empty list is created on first call, and later adds go straight
        // into this object.
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

    /**
     * Gets the value of the priority property.
     * 
     * @return
     *     possible object is
     *     {@link Priority }
     */
    public Priority getPriority() {
        // Null when the element was absent.
        return priority;
    }

    /**
     * Sets the value of the priority property.
     * 
     * @param value
     *     allowed object is
     *     {@link Priority }
     */
    public void setPriority(Priority value) {
        this.priority = value;
    }

    /**
     * Gets the value of the level property.
     * 
     * @return
     *     possible object is
     *     {@link Level }
     */
    public Level getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     * 
     * @param value
     *     allowed object is
     *     {@link Level }
     */
    public void setLevel(Level value) {
        this.level = value;
    }

    /**
     * Gets the value of the appenderRef property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the appenderRef property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAppenderRef().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link AppenderRef }
     * 
     * @return
     */
    public List<AppenderRef> getAppenderRef() {
        if (appenderRef == null) {
            appenderRef = new ArrayList<AppenderRef>();
        }
        return this.appenderRef;
    }

}
