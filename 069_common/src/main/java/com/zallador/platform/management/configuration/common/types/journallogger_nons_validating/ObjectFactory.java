package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.zallador.platform.management.configuration.common.types.journallogger_nons_validating package. 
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

    private final static QName _Throwable_QNAME = new QName("", "throwable");
    /**
     * The QName for the unqualified message element, used by createMessage.
     */
    private final static QName _Message_QNAME = new QName("", "message");
    /**
     * The QName for the unqualified NDC element. Its case must match the element name exactly,
     * because XML names are case-sensitive.
     */
    private final static QName _NDC_QNAME = new QName("", "NDC");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.platform.management.configuration.common.types.journallogger_nons_validating
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link WebmJournalLogging }
     * 
     */
    public WebmJournalLogging createWebmJournalLogging() {
        // Returns a new empty instance. Its child list is not allocated here; it is created on the
        // first call to getRendererOrAppenderOrCategory.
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
        // The Logger class in this package is only the binding for the logger element, not a
        // logging API.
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
        // Threshold is a nested class with no @XmlRootElement. It can only be marshalled as a
        // child of webm_journal_logging.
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
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "throwable")
    public JAXBElement<String> createThrowable(String value) {
        // A null scope makes this a global element declaration. The value is wrapped as text;
        // there is no typed class for throwable.
        return new JAXBElement<String>(_Throwable_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "message")
    public JAXBElement<String> createMessage(String value) {
        // This has the same shape as createThrowable. Only the QName differs, so the element name
        // comes from _Message_QNAME and not from the method name.
        return new JAXBElement<String>(_Message_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "NDC")
    public JAXBElement<String> createNDC(String value) {
        // The element name NDC comes from _NDC_QNAME. Renaming the method does not change the XML.
        return new JAXBElement<String>(_NDC_QNAME, String.class, null, value);
    }

}
