package com.zallador.platform.management.util.xml;

import org.w3c.dom.Node;

/**
 * Class {@code NoOpXmlCriterion} defines concrete criterion that always evaluates to true.
 */
class NoOpXmlCriterion extends XmlCriterion {

    /**
     * Always true criterion.
     */
    public boolean evaluate(final Node node) {
        // With findChildNode's element check, this selects the first element child.
        return true;
    }
}
