package com.zallador.platform.management.util.xml;

import org.w3c.dom.Node;

/**
 * Class {@code XmlCriterion} defines logical expression to be checked by DOM-compliant node.
 */
abstract class XmlCriterion {

    /**
     * AttributeXmlCriterion treats this single character as match-any, and JaxpTools.textWildcard
     * returns it as text.
     */
    static char WILDCARD = '*';

    /**
     * @param node
     * @return true if {@code node} conforms to the criterion and false otherwise
     */
    abstract boolean evaluate(final Node node);
}
