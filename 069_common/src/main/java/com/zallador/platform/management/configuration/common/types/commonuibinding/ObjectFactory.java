package com.zallador.platform.management.configuration.common.types.commonuibinding;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.zallador.platform.management.configuration.common.types.commonuibinding package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.platform.management.configuration.common.types.commonuibinding
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SelectItems }
     * 
     */
    public SelectItems createSelectItems() {
        // When a JAXBContext is created from this package name, JAXB loads this registry and
        // learns the bound classes through these factory methods, so removing one can leave that
        // class out of the context. Each call returns a fresh instance with default field values;
        // nothing is cached or shared.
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
     * Create an instance of {@link GroupDef }
     * 
     */
    public GroupDef createGroupDef() {
        return new GroupDef();
    }

    /**
     * Create an instance of {@link Property }
     * 
     */
    public Property createProperty() {
        return new Property();
    }

    /**
     * Create an instance of {@link CreateAction }
     * 
     */
    public CreateAction createCreateAction() {
        return new CreateAction();
    }

    /**
     * Create an instance of {@link DeleteAction }
     * 
     */
    public DeleteAction createDeleteAction() {
        return new DeleteAction();
    }

    /**
     * Create an instance of {@link EditAction }
     * 
     */
    public EditAction createEditAction() {
        return new EditAction();
    }

    /**
     * Create an instance of {@link Column }
     * 
     */
    public Column createColumn() {
        // The returned Column has a null value and label even though both attributes are required,
        // so set them before marshalling if the output must satisfy the schema.
        return new Column();
    }

    /**
     * Create an instance of {@link Tab }
     * 
     */
    public Tab createTab() {
        return new Tab();
    }

    /**
     * Create an instance of {@link TabPanel }
     * 
     */
    public TabPanel createTabPanel() {
        return new TabPanel();
    }

    /**
     * Create an instance of {@link Group }
     * 
     */
    public Group createGroup() {
        // The new Group's properties list is not created until getProperties is first called.
        return new Group();
    }

}
