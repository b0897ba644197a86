package com.zallador.platform.management.configuration.common.types.administrationuibinding;

import javax.xml.bind.annotation.XmlRegistry;

/**
This object contains factory methods for each Java content interface and Java element interface generated in the com.zallador.platform.management.configuration.common.types.administrationuibinding package .
<p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.

**/
@XmlRegistry
public class ObjectFactory
{


/**
Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.zallador.platform.management.configuration.common.types.administrationuibinding

**/
public ObjectFactory()
{
}


/**
Create an instance of {@link SelectItems }

**/
public SelectItems createSelectItems()
{
	// Each create method returns a new instance with only field defaults. No attribute is set, and
	// the other-attribute maps start empty.
	return new SelectItems();
}


/**
Create an instance of {@link SelectItem }

**/
public SelectItem createSelectItem()
{
	return new SelectItem();
}


/**
Create an instance of {@link SelectList }

**/
public SelectList createSelectList()
{
	return new SelectList();
}


/**
Create an instance of {@link LookupValues }

**/
public LookupValues createLookupValues()
{
	return new LookupValues();
}


/**
Create an instance of {@link LookupValue }

**/
public LookupValue createLookupValue()
{
	return new LookupValue();
}


/**
Create an instance of {@link GroupDef }

**/
public GroupDef createGroupDef()
{
	return new GroupDef();
}


/**
Create an instance of {@link Property }

**/
public Property createProperty()
{
	// Nothing is filled in on the new property, so callers set what the view needs before
	// marshalling.
	return new Property();
}


/**
Create an instance of {@link CreateAction }

**/
public CreateAction createCreateAction()
{
	return new CreateAction();
}


/**
Create an instance of {@link DeleteAction }

**/
public DeleteAction createDeleteAction()
{
	return new DeleteAction();
}


/**
Create an instance of {@link EditAction }

**/
public EditAction createEditAction()
{
	return new EditAction();
}


/**
Create an instance of {@link Column }

**/
public Column createColumn()
{
	// Value and label are required by the schema but start as null here. Set both before writing
	// the column, or the output will not match the schema.
	return new Column();
}


/**
Create an instance of {@link PopupCloseAction }

**/
public PopupCloseAction createPopupCloseAction()
{
	return new PopupCloseAction();
}


/**
Create an instance of {@link View }

**/
public View createView()
{
	return new View();
}


/**
Create an instance of {@link PopupSubmitAction }

**/
public PopupSubmitAction createPopupSubmitAction()
{
	return new PopupSubmitAction();
}


/**
Create an instance of {@link PageSubmitAction }

**/
public PageSubmitAction createPageSubmitAction()
{
	return new PageSubmitAction();
}


/**
Create an instance of {@link PageCloseAction }

**/
public PageCloseAction createPageCloseAction()
{
	return new PageCloseAction();
}


/**
Create an instance of {@link Group }

**/
public Group createGroup()
{
	// The property list of a new group is created on first access through its getter.
	return new Group();
}


/**
Create an instance of {@link TabPanel }

**/
public TabPanel createTabPanel()
{
	return new TabPanel();
}


/**
Create an instance of {@link Tab }

**/
public Tab createTab()
{
	return new Tab();
}


/**
Create an instance of {@link UiBinding }

**/
public UiBinding createUiBinding()
{
	return new UiBinding();
}

}
