package com.zallador.platform.management.util.xml;

import org.w3c.dom.Node;

/**
 * Class {@code AttributeXmlCriterion} defines concrete criterion based on node's attribute name and value.
 */
class AttributeXmlCriterion extends XmlCriterion {

    private String attrName = null;
    private String attrValue = null;

    AttributeXmlCriterion(final String attrName, final String attrValue) {
        super();

        this.attrName = attrName;
        this.attrValue = attrValue;
    }

    /**
     * Simple criterion - exact match of both attribute's name and its value; a null or wildcard value matches any value.
     */
    public boolean evaluate(final Node node) {

        // Only element nodes have an attribute map. findChildNode checks the node type before
        // evaluating, so this never meets a non-element there.
        final Node attr = node.getAttributes().getNamedItem(attrName);

        return (null != attr && (matchAnyValue(this.attrValue) || attr.getTextContent().equals(this.attrValue)));
    }

    private boolean matchAnyValue(final String value) {

        if (null == value) {
            return true;
        }

        // Only a value of exactly "*" is a wildcard. Values like "a*" or "**" must match the
        // attribute's text literally.
        return (1 == value.length() && WILDCARD == value.charAt(0));
    }
}
