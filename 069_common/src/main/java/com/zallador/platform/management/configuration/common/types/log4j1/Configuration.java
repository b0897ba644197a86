package com.zallador.platform.management.configuration.common.types.log4j1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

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
 *         &lt;element ref="{}throwableRenderer" minOccurs="0"/>
 *         &lt;element ref="{}appender" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}plugin" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;choice maxOccurs="unbounded" minOccurs="0">
 *           &lt;element ref="{}category"/>
 *           &lt;element ref="{}logger"/>
 *         &lt;/choice>
 *         &lt;element ref="{}root" minOccurs="0"/>
 *         &lt;element ref="{}categoryFactory" minOccurs="0"/>
 *         &lt;element ref="{}loggerFactory" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="threshold" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="debug" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="reset" type="{http://www.w3.org/2001/XMLSchema}token" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "renderer", "throwableRenderer", "appender", "plugin", "categoryOrLogger", "root", "categoryFactory",
        "loggerFactory" })
@XmlRootElement(name = "configuration", namespace = "http://jakarta.apache.org/log4j/")
public class Configuration {

    // This class is matched only for a configuration element in the namespace declared on the
    // class. The same local name in any other namespace will not bind here.
    protected List<Renderer> renderer;
    // At most one throwableRenderer. It is written after all renderers and before the appenders.
    protected ThrowableRenderer throwableRenderer;
    protected List<Appender> appender;
    protected List<Plugin> plugin;
    // One mixed list of Category and Logger entries in document order. Any other entry type cannot
    // be marshalled, and readers must test each entry with instanceof.
    @XmlElements({ @XmlElement(name = "category", type = Category.class), @XmlElement(name = "logger", type = Logger.class) })
    protected List<Object> categoryOrLogger;
    protected Root root;
    protected CategoryFactory categoryFactory;
    protected LoggerFactory loggerFactory;
    // All three attributes are tokens, so on reading, leading and trailing whitespace is trimmed
    // and inner runs are collapsed to one space.
    @XmlAttribute(name = "threshold")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String threshold;
    @XmlAttribute(name = "debug")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String debug;
    @XmlAttribute(name = "reset")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String reset;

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
        // Never returns null. The list is created on first call, and adds go straight into this
        // configuration.
        if (renderer == null) {
            renderer = new ArrayList<Renderer>();
        }
        return this.renderer;
    }

    /**
     * Gets the value of the throwableRenderer property.
     * 
     * @return
     *     possible object is
     *     {@link ThrowableRenderer }
     */
    public ThrowableRenderer getThrowableRenderer() {
        // Null when absent.
        return throwableRenderer;
    }

    /**
     * Sets the value of the throwableRenderer property.
     * 
     * @param value
     *     allowed object is
     *     {@link ThrowableRenderer }
     */
    public void setThrowableRenderer(ThrowableRenderer value) {
        this.throwableRenderer = value;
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
     * Gets the value of the plugin property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the plugin property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPlugin().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Plugin }
     * 
     * @return
     */
    public List<Plugin> getPlugin() {
        if (plugin == null) {
            plugin = new ArrayList<Plugin>();
        }
        return this.plugin;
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
     * Objects of the following type(s) are allowed in the list {@link Category } {@link Logger }
     * 
     * @return
     */
    public List<Object> getCategoryOrLogger() {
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
     * Gets the value of the loggerFactory property.
     * 
     * @return
     *     possible object is
     *     {@link LoggerFactory }
     */
    public LoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    /**
     * Sets the value of the loggerFactory property.
     * 
     * @param value
     *     allowed object is
     *     {@link LoggerFactory }
     */
    public void setLoggerFactory(LoggerFactory value) {
        this.loggerFactory = value;
    }

    /**
     * Gets the value of the threshold property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getThreshold() {
        // Returns the four-letter string "null" when the attribute is unset, never a Java null. An
        // explicit threshold="null" looks the same. The field itself stays null, so marshalling
        // still omits the attribute.
        if (threshold == null) {
            return "null";
        } else {
            return threshold;
        }
    }

    /**
     * Sets the value of the threshold property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setThreshold(String value) {
        // Passing null restores the "null" string reported by getThreshold.
        this.threshold = value;
    }

    /**
     * Gets the value of the debug property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getDebug() {
        // Same convention as getThreshold: unset reads back as the string "null", not a Java null.
        if (debug == null) {
            return "null";
        } else {
            return debug;
        }
    }

    /**
     * Sets the value of the debug property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setDebug(String value) {
        this.debug = value;
    }

    /**
     * Gets the value of the reset property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getReset() {
        // Unset reads back as the string "false". The value is returned as text and is never
        // parsed as a boolean.
        if (reset == null) {
            return "false";
        } else {
            return reset;
        }
    }

    /**
     * Sets the value of the reset property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setReset(String value) {
        this.reset = value;
    }

}
