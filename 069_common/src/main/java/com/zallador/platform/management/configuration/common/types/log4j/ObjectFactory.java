package com.zallador.platform.management.configuration.common.types.log4j;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB scans this registry when building a context for the package. The create methods return bare
 * instances with nothing preset.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These names must match the XmlElementDecl annotations below. A mismatch makes a created
     * element marshal under a different name than the one declared.
     */
    private final static QName _Throwable_QNAME = new QName("http://jakarta.apache.org/log4j/", "throwable");
    private final static QName _Message_QNAME = new QName("http://jakarta.apache.org/log4j/", "message");
    private final static QName _NDC_QNAME = new QName("http://jakarta.apache.org/log4j/", "NDC");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.platform.management.configuration.common.types.log4j
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Renderer }
     * 
     */
    public Renderer createRenderer() {
        // Plain construction only. Defaults live in the getters, so nothing is filled in here.
        return new Renderer();
    }

    /**
     * Create an instance of {@link Level }
     * 
     */
    public Level createLevel() {
        return new Level();
    }

    /**
     * Create an instance of {@link Param }
     * 
     */
    public Param createParam() {
        return new Param();
    }

    /**
     * Create an instance of {@link Logger }
     * 
     */
    public Logger createLogger() {
        // A new Logger reports additivity "true" until it is set, though no value is stored.
        return new Logger();
    }

    /**
     * Create an instance of {@link AppenderRef }
     * 
     */
    public AppenderRef createAppenderRef() {
        return new AppenderRef();
    }

    /**
     * Create an instance of {@link Appender }
     * 
     */
    public Appender createAppender() {
        return new Appender();
    }

    /**
     * Create an instance of {@link ErrorHandler }
     * 
     */
    public ErrorHandler createErrorHandler() {
        return new ErrorHandler();
    }

    /**
     * Create an instance of {@link RootRef }
     * 
     */
    public RootRef createRootRef() {
        return new RootRef();
    }

    /**
     * Create an instance of {@link LoggerRef }
     * 
     */
    public LoggerRef createLoggerRef() {
        return new LoggerRef();
    }

    /**
     * Create an instance of {@link RollingPolicy }
     * 
     */
    public RollingPolicy createRollingPolicy() {
        return new RollingPolicy();
    }

    /**
     * Create an instance of {@link TriggeringPolicy }
     * 
     */
    public TriggeringPolicy createTriggeringPolicy() {
        return new TriggeringPolicy();
    }

    /**
     * Create an instance of {@link Filter }
     * 
     */
    public Filter createFilter() {
        return new Filter();
    }

    /**
     * Create an instance of {@link ConnectionSource }
     * 
     */
    public ConnectionSource createConnectionSource() {
        return new ConnectionSource();
    }

    /**
     * Create an instance of {@link DataSource }
     * 
     */
    public DataSource createDataSource() {
        return new DataSource();
    }

    /**
     * Create an instance of {@link Layout }
     * 
     */
    public Layout createLayout() {
        return new Layout();
    }

    /**
     * Create an instance of {@link Priority }
     * 
     */
    public Priority createPriority() {
        return new Priority();
    }

    /**
     * Create an instance of {@link CategoryFactory }
     * 
     */
    public CategoryFactory createCategoryFactory() {
        return new CategoryFactory();
    }

    /**
     * Create an instance of {@link Plugin }
     * 
     */
    public Plugin createPlugin() {
        return new Plugin();
    }

    /**
     * Create an instance of {@link ThrowableRenderer }
     * 
     */
    public ThrowableRenderer createThrowableRenderer() {
        return new ThrowableRenderer();
    }

    /**
     * Create an instance of {@link Root }
     * 
     */
    public Root createRoot() {
        return new Root();
    }

    /**
     * Create an instance of {@link Category }
     * 
     */
    public Category createCategory() {
        return new Category();
    }

    /**
     * Create an instance of {@link LoggerFactory }
     * 
     */
    public LoggerFactory createLoggerFactory() {
        return new LoggerFactory();
    }

    /**
     * Create an instance of {@link LocationInfo }
     * 
     */
    public LocationInfo createLocationInfo() {
        return new LocationInfo();
    }

    /**
     * Create an instance of {@link Data }
     * 
     */
    public Data createData() {
        return new Data();
    }

    /**
     * Create an instance of {@link Configuration }
     * 
     */
    public Configuration createConfiguration() {
        return new Configuration();
    }

    /**
     * Create an instance of {@link EventSet }
     * 
     */
    public EventSet createEventSet() {
        // A new EventSet reports version "1.2" and includesLocationInfo "true" until they are set,
        // yet neither value is stored.
        return new EventSet();
    }

    /**
     * Create an instance of {@link Event }
     * 
     */
    public Event createEvent() {
        return new Event();
    }

    /**
     * Create an instance of {@link Properties }
     * 
     */
    public Properties createProperties() {
        return new Properties();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://jakarta.apache.org/log4j/", name = "throwable")
    public JAXBElement<String> createThrowable(String value) {
        // A null scope makes this a global element rather than one local to a single parent type.
        // The string is wrapped as given.
        return new JAXBElement<String>(_Throwable_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://jakarta.apache.org/log4j/", name = "message")
    public JAXBElement<String> createMessage(String value) {
        // Uses the message name declared above, in the log4j namespace, with the same global
        // scope.
        return new JAXBElement<String>(_Message_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://jakarta.apache.org/log4j/", name = "NDC")
    public JAXBElement<String> createNDC(String value) {
        // Uses the NDC name declared above. The case of the local name must match the declaration
        // exactly.
        return new JAXBElement<String>(_NDC_QNAME, String.class, null, value);
    }
}
