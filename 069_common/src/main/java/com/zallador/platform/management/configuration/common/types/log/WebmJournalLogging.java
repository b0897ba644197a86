package com.zallador.platform.management.configuration.common.types.log;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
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
 *       &lt;sequence>
 *         &lt;element ref="{}renderer" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}appender" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;choice maxOccurs="unbounded" minOccurs="0">
 *           &lt;element ref="{}logger"/>
 *           &lt;element ref="{}category"/>
 *         &lt;/choice>
 *         &lt;element ref="{}root" minOccurs="0"/>
 *         &lt;element ref="{}categoryFactory" minOccurs="0"/>
 *         &lt;element ref="{}threshold" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "renderer", "appender", "categoryOrLogger", "root", "categoryFactory", "threshold" })
@XmlRootElement(name = "webm_journal_logging")
public class WebmJournalLogging {

    // propOrder fixes the output sequence: renderers, appenders, then loggers and categories, then
    // root, categoryFactory and threshold. That matches the schema sequence.
    protected List<Renderer> renderer;
    protected List<Appender> appender;
    // One list holds both loggers and categories in document order. The element name on output is
    // chosen from each entry's runtime class, so entries of any other type cannot be marshalled.
    @XmlElements({ @XmlElement(name = "logger", type = Logger.class), @XmlElement(name = "category", type = Category.class) })
    protected List<Object> categoryOrLogger;
    protected Root root;
    protected CategoryFactory categoryFactory;
    // Here threshold is a nested element wrapping a level. This differs from the plain string
    // attribute of the same name on the log4j Configuration.
    protected Threshold threshold;

    /**
     * Gets the value of the renderer property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the renderer property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRenderer().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Renderer }
     * 
     * @return
     */
    public List<Renderer> getRenderer() {
        // Created on first call, so this getter never returns null. Callers add entries to the
        // returned list directly.
        if (renderer == null) {
            renderer = new ArrayList<Renderer>();
        }
        return this.renderer;
    }

    /**
     * Gets the value of the appender property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the appender property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAppender().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Appender }
     * 
     * @return
     */
    public List<Appender> getAppender() {
        if (appender == null) {
            appender = new ArrayList<Appender>();
        }
        return this.appender;
    }

    /**
     * Gets the value of the categoryOrLogger property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the categoryOrLogger property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getCategoryOrLogger().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Logger } {@link Category }
     * 
     * @return
     */
    public List<Object> getCategoryOrLogger() {
        // Entries are typed Object. Callers must test each one with instanceof Logger or
        // instanceof Category before casting.
        if (categoryOrLogger == null) {
            categoryOrLogger = new ArrayList<Object>();
        }
        return this.categoryOrLogger;
    }

    /**
     * Gets the value of the root property.
     * 
     * @return
     *     possible object is
     *     {@link Root }
     */
    public Root getRoot() {
        // Null when no root element was present. The schema allows at most one.
        return root;
    }

    /**
     * Sets the value of the root property.
     * 
     * @param value
     *     allowed object is
     *     {@link Root }
     */
    public void setRoot(Root value) {
        this.root = value;
    }

    /**
     * Gets the value of the categoryFactory property.
     * 
     * @return
     *     possible object is
     *     {@link CategoryFactory }
     */
    public CategoryFactory getCategoryFactory() {
        return categoryFactory;
    }

    /**
     * Sets the value of the categoryFactory property.
     * 
     * @param value
     *     allowed object is
     *     {@link CategoryFactory }
     */
    public void setCategoryFactory(CategoryFactory value) {
        this.categoryFactory = value;
    }

    /**
     * Gets the value of the threshold property.
     * 
     * @return
     *     possible object is
     *     {@link WebmJournalLogging.Threshold }
     */
    public Threshold getThreshold() {
        return threshold;
    }

    /**
     * Sets the value of the threshold property.
     * 
     * @param value
     *     allowed object is
     *     {@link WebmJournalLogging.Threshold }
     */
    public void setThreshold(Threshold value) {
        this.threshold = value;
    }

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
    @XmlType(name = "", propOrder = { "level" })
    public static class Threshold {

        // The schema requires the level element inside threshold. A Threshold built in code needs
        // setLevel before it is written out, and getLevel returns null until then.
        @XmlElement(required = true)
        protected Level level;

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

    }

}
