package com.zallador.platform.management.util.xml;

import org.w3c.dom.Node;

/**
 * Class {@code NodeNameXmlCriterion} defines concrete criterion based on given node's name.
 */
class NodeNameXmlCriterion extends XmlCriterion {

    private String nodeName = null;

    NodeNameXmlCriterion(final String nodeName) {
        super();

        this.nodeName = nodeName;
    }

    /**
     * Simple criterion - exact match of the node's name and {@code nodeName}.
     */
    public boolean evaluate(final Node node) {
        // The comparison is case-sensitive against the qualified name, so "item" does not match
        // "ns:item".
        return this.nodeName.equals(node.getNodeName());
    }
}
