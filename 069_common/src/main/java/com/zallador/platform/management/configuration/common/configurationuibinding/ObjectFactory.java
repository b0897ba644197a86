package com.zallador.platform.management.configuration.common.configurationuibinding;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.zallador.platform.management.configuration.common.configurationuibinding package.
 * <p>
 * An ObjectFactory allows you to programatically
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.platform.management.configuration.common.configurationuibinding
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ConfigurationInstancesView }
     *
     */
    public ConfigurationInstancesView createConfigurationInstancesView() {
        // The XmlRegistry annotation makes JAXB read this class when a JAXBContext is built on
        // this package. Each factory method returns a fresh instance with no defaults set. Lists
        // start null and are created lazily by their getters, while otherAttributes maps start
        // empty.
        return new ConfigurationInstancesView();
    }

    /**
     * Create an instance of {@link CreateAction }
     *
     */
    public CreateAction createCreateAction() {
        return new CreateAction();
    }

    /**
     * Create an instance of {@link ActionParameter }
     *
     */
    public ActionParameter createActionParameter() {
        return new ActionParameter();
    }

    /**
     * Create an instance of {@link DeleteAction }
     *
     */
    public DeleteAction createDeleteAction() {
        return new DeleteAction();
    }

    /**
     * Create an instance of {@link Column }
     *
     */
    public Column createColumn() {
        return new Column();
    }

    /**
     * Create an instance of {@link LookupValues }
     *
     */
    public LookupValues createLookupValues() {
        return new LookupValues();
    }

    /**
     * Create an instance of {@link LookupValue }
     *
     */
    public LookupValue createLookupValue() {
        return new LookupValue();
    }

    /**
     * Create an instance of {@link SelectItems }
     *
     */
    public SelectItems createSelectItems() {
        return new SelectItems();
    }

    /**
     * Create an instance of {@link SelectItem }
     *
     */
    public SelectItem createSelectItem() {
        return new SelectItem();
    }

    /**
     * Create an instance of {@link SelectList }
     *
     */
    public SelectList createSelectList() {
        return new SelectList();
    }

    /**
     * Create an instance of {@link ConfigurationDataView }
     *
     */
    public ConfigurationDataView createConfigurationDataView() {
        return new ConfigurationDataView();
    }

    /**
     * Create an instance of {@link EditAction }
     *
     */
    public EditAction createEditAction() {
        return new EditAction();
    }

    /**
     * Create an instance of {@link Group }
     *
     */
    public Group createGroup() {
        return new Group();
    }

    /**
     * Create an instance of {@link Property }
     *
     */
    public Property createProperty() {
        return new Property();
    }

    /**
     * Create an instance of {@link GroupDef }
     *
     */
    public GroupDef createGroupDef() {
        return new GroupDef();
    }

    /**
     * Create an instance of {@link UiBinding }
     *
     */
    public UiBinding createUiBinding() {
        // Like the others, this method only calls the constructor. Any required attribute must be
        // set by the caller before marshalling.
        return new UiBinding();
    }

    /**
     * Create an instance of {@link SingletonConfigurationInstancesView }
     *
     */
    public SingletonConfigurationInstancesView createSingletonConfigurationInstancesView() {
        return new SingletonConfigurationInstancesView();
    }

}
