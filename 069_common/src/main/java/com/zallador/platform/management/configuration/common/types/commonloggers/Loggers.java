package com.zallador.platform.management.configuration.common.types.commonloggers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "logger"
})
@XmlRootElement(name = "Loggers")
public class Loggers {

    // Holds a single Logger, not a list. required is checked only when a schema is set on the
    // unmarshaller, so this may be null.
    @XmlElement(name = "Logger", required = true)
    protected Logger logger;

    /**
     * Gets the value of the logger property.
     * 
     * @return
     *     possible object is
     *     {@link Logger }
     *     
     */
    public Logger getLogger() {
        return logger;
    }

    /**
     * Sets the value of the logger property.
     * 
     * @param value
     *     allowed object is
     *     {@link Logger }
     *     
     */
    public void setLogger(Logger value) {
        this.logger = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "name",
        "enabled",
        "mode",
        "guaranteed",
        "maxQueueSize",
        "destination",
        "maxRetryAttempts",
        "retryInterval",
        "fileLocation",
        "timestampFormat",
        "maxFileSize",
        "maxBackupIndex",
        "levels",
        "extendedProperties"
    })
    public static class Logger {

        // propOrder fixes the write order from Name through ExtendedProperties. Logger has no
        // any-element property, so unknown child elements are not kept when read and are missing
        // when written back.
        @XmlElement(name = "Name")
        protected String name;
        // The default of true applies only to an Enabled element that is present but empty. An
        // absent element leaves null, so isEnabled can return null.
        @XmlElement(name = "Enabled", defaultValue = "true")
        protected Boolean enabled;
        @XmlElement(name = "Mode")
        protected String mode;
        // No default is declared, so null here simply means the element was absent. Unboxing it
        // without a check throws NullPointerException.
        @XmlElement(name = "Guaranteed")
        protected Boolean guaranteed;
        // BigInteger keeps any integer size from the document without loss. For example,
        // 3000000000 is held exactly, but intValue() wraps it to -1294967296, while
        // intValueExact() throws ArithmeticException. The setter also accepts negative values.
        @XmlElement(name = "MaxQueueSize")
        protected BigInteger maxQueueSize;
        // FILE is used only when the Destination element is present but empty. An absent element
        // leaves null.
        @XmlElement(name = "Destination", defaultValue = "FILE")
        protected String destination;
        // No range check is made, so zero or negative values pass through as read. The same holds
        // for retryInterval, maxFileSize and maxBackupIndex.
        @XmlElement(name = "MaxRetryAttempts")
        protected BigInteger maxRetryAttempts;
        @XmlElement(name = "RetryInterval")
        protected BigInteger retryInterval;
        @XmlElement(name = "FileLocation")
        protected String fileLocation;
        @XmlElement(name = "TimestampFormat")
        protected String timestampFormat;
        @XmlElement(name = "MaxFileSize")
        protected BigInteger maxFileSize;
        @XmlElement(name = "MaxBackupIndex")
        protected BigInteger maxBackupIndex;
        // Null when the Levels element is absent. In that case there is no default level either.
        @XmlElement(name = "Levels")
        protected Loggers.Logger.Levels levels;
        @XmlElement(name = "ExtendedProperties")
        protected ExtendedProperties extendedProperties;
        // An attribute on the Logger start tag, so it is not in propOrder. It is marked required,
        // but null passes without schema validation.
        @XmlAttribute(name = "alias", required = true)
        protected String alias;

        /**
         * Gets the value of the name property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the enabled property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isEnabled() {
            return enabled;
        }

        /**
         * Sets the value of the enabled property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        /**
         * Gets the value of the mode property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMode() {
            return mode;
        }

        /**
         * Sets the value of the mode property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMode(String value) {
            this.mode = value;
        }

        /**
         * Gets the value of the guaranteed property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isGuaranteed() {
            return guaranteed;
        }

        /**
         * Sets the value of the guaranteed property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setGuaranteed(Boolean value) {
            this.guaranteed = value;
        }

        /**
         * Gets the value of the maxQueueSize property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getMaxQueueSize() {
            return maxQueueSize;
        }

        /**
         * Sets the value of the maxQueueSize property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setMaxQueueSize(BigInteger value) {
            this.maxQueueSize = value;
        }

        /**
         * Gets the value of the destination property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDestination() {
            return destination;
        }

        /**
         * Sets the value of the destination property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDestination(String value) {
            this.destination = value;
        }

        /**
         * Gets the value of the maxRetryAttempts property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getMaxRetryAttempts() {
            return maxRetryAttempts;
        }

        /**
         * Sets the value of the maxRetryAttempts property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setMaxRetryAttempts(BigInteger value) {
            this.maxRetryAttempts = value;
        }

        /**
         * Gets the value of the retryInterval property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getRetryInterval() {
            return retryInterval;
        }

        /**
         * Sets the value of the retryInterval property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setRetryInterval(BigInteger value) {
            this.retryInterval = value;
        }

        /**
         * Gets the value of the fileLocation property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getFileLocation() {
            return fileLocation;
        }

        /**
         * Sets the value of the fileLocation property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setFileLocation(String value) {
            this.fileLocation = value;
        }

        /**
         * Gets the value of the timestampFormat property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTimestampFormat() {
            return timestampFormat;
        }

        /**
         * Sets the value of the timestampFormat property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTimestampFormat(String value) {
            this.timestampFormat = value;
        }

        /**
         * Gets the value of the maxFileSize property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getMaxFileSize() {
            return maxFileSize;
        }

        /**
         * Sets the value of the maxFileSize property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setMaxFileSize(BigInteger value) {
            this.maxFileSize = value;
        }

        /**
         * Gets the value of the maxBackupIndex property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getMaxBackupIndex() {
            return maxBackupIndex;
        }

        /**
         * Sets the value of the maxBackupIndex property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setMaxBackupIndex(BigInteger value) {
            this.maxBackupIndex = value;
        }

        /**
         * Gets the value of the levels property.
         * 
         * @return
         *     possible object is
         *     {@link Loggers.Logger.Levels }
         *     
         */
        public Loggers.Logger.Levels getLevels() {
            return levels;
        }

        /**
         * Sets the value of the levels property.
         * 
         * @param value
         *     allowed object is
         *     {@link Loggers.Logger.Levels }
         *     
         */
        public void setLevels(Loggers.Logger.Levels value) {
            this.levels = value;
        }

        /**
         * Gets the value of the extendedProperties property.
         * 
         * @return
         *     possible object is
         *     {@link ExtendedProperties }
         *     
         */
        public ExtendedProperties getExtendedProperties() {
            return extendedProperties;
        }

        /**
         * Sets the value of the extendedProperties property.
         * 
         * @param value
         *     allowed object is
         *     {@link ExtendedProperties }
         *     
         */
        public void setExtendedProperties(ExtendedProperties value) {
            this.extendedProperties = value;
        }

        /**
         * Gets the value of the alias property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getAlias() {
            return alias;
        }

        /**
         * Sets the value of the alias property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setAlias(String value) {
            this.alias = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "level"
        })
        public static class Levels {

            // Level entries are kept in document order. Two entries with the same name are both
            // kept, and nothing here picks one over the other.
            @XmlElement(name = "Level")
            protected List<Loggers.Logger.Levels.Level> level;
            // The field is named _default because default is a Java keyword. The XML attribute is
            // still called default.
            @XmlAttribute(name = "default", required = true)
            protected String _default;

            /**
             * Gets the value of the level property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the level property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getLevel().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link Loggers.Logger.Levels.Level }
             * 
             * 
             */
            public List<Loggers.Logger.Levels.Level> getLevel() {
                // Created on first access, so getLevel never returns null. Each later call returns
                // the same list.
                if (level == null) {
                    level = new ArrayList<Loggers.Logger.Levels.Level>();
                }
                return this.level;
            }

            /**
             * Gets the value of the default property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDefault() {
                return _default;
            }

            /**
             * Sets the value of the default property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDefault(String value) {
                this._default = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "value"
            })
            public static class Level {

                // Binds the text content of the Level element. A class with an @XmlValue property
                // may have only attributes besides it, so adding a child element field here stops
                // the JAXB context from being built.
                @XmlValue
                protected String value;
                // A required attribute, but the setter accepts null, and reading a document does
                // not enforce it without schema validation.
                @XmlAttribute(name = "name", required = true)
                protected String name;
                @XmlAttribute(name = "description")
                protected String description;

                /**
                 * Gets the value of the value property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Sets the value of the value property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Gets the value of the name property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getName() {
                    return name;
                }

                /**
                 * Sets the value of the name property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setName(String value) {
                    this.name = value;
                }

                /**
                 * Gets the value of the description property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getDescription() {
                    return description;
                }

                /**
                 * Sets the value of the description property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setDescription(String value) {
                    this.description = value;
                }

            }

        }

    }

}
