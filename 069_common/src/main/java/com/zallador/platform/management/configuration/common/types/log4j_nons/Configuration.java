package com.zallador.platform.management.configuration.common.types.log4j_nons;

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
 * propOrder fixes the child order: renderers, appenders, loggers and categories, root, then
 * categoryFactory.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "renderer",
        "appender",
        "categoryOrLogger",
        "root",
        "categoryFactory"
})
@XmlRootElement(name = "configuration")
public class Configuration {

    protected List<Renderer> renderer;
    protected List<Appender> appender;
    // A single list holds logger and category elements together in document order. Its entries are
    // Object, so callers must test for Logger or Category.
    @XmlElements({
            @XmlElement(name = "logger", type = Logger.class),
            @XmlElement(name = "category", type = Category.class)
    })
    protected List<Object> categoryOrLogger;
    protected Root root;
    protected CategoryFactory categoryFactory;
    @XmlAttribute(name = "threshold")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String threshold;
    @XmlAttribute(name = "debug")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String debug;

    /**
     * Gets the value of the renderer property.
     */
    public List<Renderer> getRenderer() {
        // The list is created on first access and returned live. There is no setter.
        if (renderer == null) {
            renderer = new ArrayList<>();
        }
        return this.renderer;
    }

    /**
     * Gets the value of the appender property.
     */
    public List<Appender> getAppender() {
        if (appender == null) {
            appender = new ArrayList<>();
        }
        return this.appender;
    }

    /**
     * Gets the value of the categoryOrLogger property.
     */
    public List<Object> getCategoryOrLogger() {
        // Created on first access and returned live. Only Logger and Category instances map to
        // elements.
        if (categoryOrLogger == null) {
            categoryOrLogger = new ArrayList<>();
        }
        return this.categoryOrLogger;
    }

    /**
     * Gets the value of the root property.
     *
     * @return possible object is
     * {@link Root }
     */
    public Root getRoot() {
        return root;
    }

    /**
     * Sets the value of the root property.
     *
     * @param value allowed object is
     *              {@link Root }
     */
    public void setRoot(Root value) {
        this.root = value;
    }

    /**
     * Gets the value of the categoryFactory property.
     *
     * @return possible object is
     * {@link CategoryFactory }
     */
    public CategoryFactory getCategoryFactory() {
        return categoryFactory;
    }

    /**
     * Sets the value of the categoryFactory property.
     *
     * @param value allowed object is
     *              {@link CategoryFactory }
     */
    public void setCategoryFactory(CategoryFactory value) {
        this.categoryFactory = value;
    }

    /**
     * Gets the value of the threshold property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getThreshold() {
        // An absent attribute reads as the four-letter string "null", not as Java null. Test it
        // with equals, not with == null.
        if (threshold == null) {
            return "null";
        } else {
            return threshold;
        }
    }

    /**
     * Sets the value of the threshold property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setThreshold(String value) {
        this.threshold = value;
    }

    /**
     * Gets the value of the debug property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDebug() {
        // Like threshold, an absent attribute reads as the string "null". The field stays null, so
        // marshalling leaves the attribute out.
        if (debug == null) {
            return "null";
        } else {
            return debug;
        }
    }

    /**
     * Sets the value of the debug property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDebug(String value) {
        this.debug = value;
    }

}
