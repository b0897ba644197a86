package com.zallador.platform.management.configuration.common.types.log;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the com.zallador.platform.management.configuration.common.types.log package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces and
 * classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Throwable_QNAME = new QName("", "throwable");
    private final static QName _Message_QNAME = new QName("", "message");
    private final static QName _NDC_QNAME = new QName("", "NDC");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.platform.management.configuration.common.types.log
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link WebmJournalLogging }
     * 
     */
    public WebmJournalLogging createWebmJournalLogging() {
        // Each create method returns a new object with every field unset. List getters on these
        // objects still return empty lists, but single-valued getters return null until something
        // is set.
        return new WebmJournalLogging();
    }

    /**
     * Create an instance of {@link Renderer }
     * 
     */
    public Renderer createRenderer() {
        return new Renderer();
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
     * Create an instance of {@link Param }
     * 
     */
    public Param createParam() {
        return new Param();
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
     * Create an instance of {@link Layout }
     * 
     */
    public Layout createLayout() {
        return new Layout();
    }

    /**
     * Create an instance of {@link Filter }
     * 
     */
    public Filter createFilter() {
        return new Filter();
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
     * Create an instance of {@link BridgedType }
     * 
     */
    public BridgedType createBridgedType() {
        return new BridgedType();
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
     * Create an instance of {@link WebmJournalLogging.Threshold }
     * 
     */
    public WebmJournalLogging.Threshold createWebmJournalLoggingThreshold() {
        // Threshold is a static nested class, so no outer instance is needed. Its factory name
        // joins the outer and inner class names.
        return new WebmJournalLogging.Threshold();
    }

    /**
     * Create an instance of {@link LocationInfo }
     * 
     */
    public LocationInfo createLocationInfo() {
        return new LocationInfo();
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
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "throwable")
    public JAXBElement<String> createThrowable(String value) {
        // The scope argument is null, which makes this a global element that is not tied to any
        // containing class. The value is stored as given, null included, under the fixed throwable
        // name.
        return new JAXBElement<String>(_Throwable_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "message")
    public JAXBElement<String> createMessage(String value) {
        // Same pattern as createThrowable, but under the unqualified message name.
        return new JAXBElement<String>(_Message_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "NDC")
    public JAXBElement<String> createNDC(String value) {
        // Uses the upper-case local name NDC. A lower-case ndc element would not match this
        // declaration.
        return new JAXBElement<String>(_NDC_QNAME, String.class, null, value);
    }

}
