package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}logger"/>
 *         &lt;element ref="{}categoryFactory"/>
 *         &lt;element ref="{}renderer"/>
 *         &lt;element ref="{}appender"/>
 *         &lt;element ref="{}category"/>
 *         &lt;element ref="{}root"/>
 *         &lt;element name="threshold">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}level"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "rendererOrAppenderOrCategory"
})
@XmlRootElement(name = "webm_journal_logging")
public class WebmJournalLogging {

    // The repeating choice puts every child kind into one list in document order. When
    // marshalling, the element name is picked from each entry's runtime class. For example, a Root
    // entry is written as root. An entry of any type not listed here cannot be marshalled.
    @XmlElements({
        @XmlElement(name = "logger", type = Logger.class),
        @XmlElement(name = "categoryFactory", type = CategoryFactory.class),
        @XmlElement(name = "renderer", type = Renderer.class),
        @XmlElement(name = "appender", type = Appender.class),
        @XmlElement(name = "category", type = Category.class),
        @XmlElement(name = "root", type = Root.class),
        @XmlElement(name = "threshold", type = WebmJournalLogging.Threshold.class)
    })
    protected List<Object> rendererOrAppenderOrCategory;

    /**
     * Gets the value of the rendererOrAppenderOrCategory property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rendererOrAppenderOrCategory property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRendererOrAppenderOrCategory().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Root }
     * {@link Threshold }
     * {@link Renderer }
     * {@link Logger }
     * {@link Category }
     * {@link CategoryFactory }
     * {@link Appender }
     * 
     * 
     */
    public List<Object> getRendererOrAppenderOrCategory() {
        // The list is created on first read. An empty configuration marshals as an empty
        // webm_journal_logging element.
        if (rendererOrAppenderOrCategory == null) {
            rendererOrAppenderOrCategory = new ArrayList<Object>();
        }
        // The caller adds and removes children through this reference. Mixed types mean callers
        // must check the class of each entry.
        return this.rendererOrAppenderOrCategory;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}level"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "level"
    })
    public static class Threshold {

        // level is the only child of threshold and is required. Without validation, a threshold
        // with no level unmarshals with this field null.
        @XmlElement(required = true)
        protected Level level;

        /**
         * Gets the value of the level property.
         * 
         * @return
         *     possible object is
         *     {@link Level }
         *     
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
         *     
         */
        public void setLevel(Level value) {
            // Setting null makes the next marshal write a threshold element with no level.
            this.level = value;
        }

    }

}
