package com.zallador.platform.management.configuration.common.types.log4j1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in this package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The three names below pair with the element declarations at the end of this class. Namespace
     * and local name must match those annotations exactly, or an element built here is not
     * recognized when read back. QName is immutable, so one shared instance per name is enough.
     */
    private final static QName _Throwable_QNAME = new QName("http://jakarta.apache.org/log4j/", "throwable");
    private final static QName _Message_QNAME = new QName("http://jakarta.apache.org/log4j/", "message");
    /**
     * Case matters in XML names, so the upper-case NDC spelling must stay as it is.
     */
    private final static QName _NDC_QNAME = new QName("http://jakarta.apache.org/log4j/", "NDC");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link LocationInfo }
     * 
     */
    public LocationInfo createLocationInfo() {
        // Each create method returns a fresh, empty instance. List properties in these types start
        // null and are only created by their getters on first use.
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
     * Create an instance of {@link Renderer }
     * 
     */
    public Renderer createRenderer() {
        return new Renderer();
    }

    /**
     * Create an instance of {@link ThrowableRenderer }
     * 
     */
    public ThrowableRenderer createThrowableRenderer() {
        return new ThrowableRenderer();
    }

    /**
     * Create an instance of {@link Param }
     * 
     */
    public Param createParam() {
        return new Param();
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
     * Create an instance of {@link AppenderRef }
     * 
     */
    public AppenderRef createAppenderRef() {
        return new AppenderRef();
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
     * Create an instance of {@link Plugin }
     * 
     */
    public Plugin createPlugin() {
        return new Plugin();
    }

    /**
     * Create an instance of {@link Category }
     * 
     */
    public Category createCategory() {
        return new Category();
    }

    /**
     * Create an instance of {@link Priority }
     * 
     */
    public Priority createPriority() {
        return new Priority();
    }

    /**
     * Create an instance of {@link Level }
     * 
     */
    public Level createLevel() {
        return new Level();
    }

    /**
     * Create an instance of {@link Logger }
     * 
     */
    public Logger createLogger() {
        return new Logger();
    }

    /**
     * Create an instance of {@link Root }
     * 
     */
    public Root createRoot() {
        return new Root();
    }

    /**
     * Create an instance of {@link CategoryFactory }
     * 
     */
    public CategoryFactory createCategoryFactory() {
        return new CategoryFactory();
    }

    /**
     * Create an instance of {@link LoggerFactory }
     * 
     */
    public LoggerFactory createLoggerFactory() {
        return new LoggerFactory();
    }

    /**
     * Create an instance of {@link EventSet }
     * 
     */
    public EventSet createEventSet() {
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
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://jakarta.apache.org/log4j/", name = "throwable")
    public JAXBElement<String> createThrowable(String value) {
        // A null scope makes this a global element, so it can appear wherever the schema refers to
        // it by name. The value is wrapped exactly as passed, including null.
        return new JAXBElement<String>(_Throwable_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://jakarta.apache.org/log4j/", name = "message")
    public JAXBElement<String> createMessage(String value) {
        // Same pattern as the throwable element; only the qualified name differs.
        return new JAXBElement<String>(_Message_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://jakarta.apache.org/log4j/", name = "NDC")
    public JAXBElement<String> createNDC(String value) {
        // The local name is upper-case NDC. The ndc field of Event in the log4j_nons package is
        // bound to the same spelling.
        return new JAXBElement<String>(_NDC_QNAME, String.class, null, value);
    }

}
