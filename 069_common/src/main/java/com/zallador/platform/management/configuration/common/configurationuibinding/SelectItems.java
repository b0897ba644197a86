package com.zallador.platform.management.configuration.common.configurationuibinding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * 
 * A selection set
 * 
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}selectItem" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}selectList" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;any maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "selectItems", "selectLists", "any" })
@XmlRootElement(name = "selectItems")
public class SelectItems {

  // The root "selectItems" element holds a set of choices. When written, all selectItem elements
  // come before all selectList elements and then any extra elements, as fixed by propOrder,
  // whatever order they were added in.
  @XmlElement(name = "selectItem")
  protected List<SelectItem> selectItems;
  // Field name "selectLists" maps to repeated "selectList" elements. propOrder refers to the field
  // name, not the element name.
  @XmlElement(name = "selectList")
  protected List<SelectList> selectLists;
  // Unmatched child elements are kept as DOM nodes so they survive a read and write.
  @XmlAnyElement
  protected List<Element> any;

  /**
   * Gets the value of the selectItems property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the selectItems property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getSelectItems().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link SelectItem }
   * 
   * 
   */
  public List<SelectItem> getSelectItems() {
    // Created on first access, so the getter never returns null. An empty list writes no
    // selectItem elements.
    if (selectItems == null) {
      selectItems = new ArrayList<SelectItem>();
    }
    return this.selectItems;
  }

  /**
   * Gets the value of the selectLists property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the selectLists property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getSelectLists().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link SelectList }
   * 
   * 
   */
  public List<SelectList> getSelectLists() {
    // Lazily created and live, the same as selectItems. Additions show up on the next marshal.
    if (selectLists == null) {
      selectLists = new ArrayList<SelectList>();
    }
    return this.selectLists;
  }

  /**
   * Gets the value of the any property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the any property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getAny().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link org.w3c.dom.Element }
   * 
   * 
   */
  public List<Element> getAny() {
    // Lazily created. It must stay last in propOrder to match the wildcard position in the schema.
    if (any == null) {
      any = new ArrayList<Element>();
    }
    return this.any;
  }

}
