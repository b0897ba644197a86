package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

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
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="lookupValue" type="{}lookupValueDef" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;any minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "lookupValues",
        "any"
})
@XmlRootElement(name = "lookupValues")
public class LookupValues {

    // Each repeated "lookupValue" child becomes one entry. The list order follows the document
    // order and is written back in the same order.
    @XmlElement(name = "lookupValue")
    protected List<LookupValue> lookupValues;
    // Unknown elements after the lookupValue entries are kept here, so content that is not
    // modelled survives a round trip.
    @XmlAnyElement
    protected List<Element> any;

    /**
     * Gets the value of the lookupValues property.
     * * <p/>
     * <p/>
     * The returned list is live, so there is no setter for the lookupValues property.
     * <p/>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLookupValues().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link LookupValue }
     */
    public List<LookupValue> getLookupValues() {
        // The list is created lazily, so this never returns null. An empty list writes no
        // lookupValue elements.
        if (lookupValues == null) {
            lookupValues = new ArrayList<LookupValue>();
        }
        return this.lookupValues;
    }

    /**
     * Gets the value of the any property.
     * <p/>
     * <p/>
     * The returned list is live, so there is no setter for the any property.
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAny().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Element }
     * {@link Object }
     */
    public List<Element> getAny() {
        // Same lazy rule: never null, and elements added here are marshalled after the lookupValue
        // entries.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

}
