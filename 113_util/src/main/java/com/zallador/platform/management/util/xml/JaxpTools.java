package com.zallador.platform.management.util.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helper class to provide basic DOM document serialization/deserialization and child node lookup.
 */
public final class JaxpTools {

    /**
     * This class only holds static helpers and cannot be instantiated.
     */
    private JaxpTools() {
        super();
    }

    /**
     * Returns the wildcard character as text.
     *
     * @return char wildcard as String
     */
    public static String textWildcard() {
        // This exposes the package-private wildcard so callers outside the package can pass it as
        // attrValue to findChildNodeByAttribute.
        return String.valueOf(XmlCriterion.WILDCARD);
    }

    public static Document deserialize(final File file) throws ParserConfigurationException, SAXException, IOException {

        // DocumentBuilder is not guaranteed to be thread-safe. Building one per parse keeps
        // concurrent calls apart.
        final DocumentBuilder documentBuilder = createDocumentBuilder();
        return documentBuilder.parse(file);
    }

    public static Document deserialize(final InputStream is) throws ParserConfigurationException, SAXException, IOException {

        final DocumentBuilder documentBuilder = createDocumentBuilder();
        return documentBuilder.parse(is);
    }

    private static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {

        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Secure processing caps parser resource use, such as entity expansion. If the factory
        // cannot support it, ParserConfigurationException reaches the caller.
        documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        return documentBuilderFactory.newDocumentBuilder();
    }

    /**
     *
     * @param document
     * @param output
     * @throws TransformerException
     */
    public static void serialize(final Document document, final File output) throws TransformerException {

        final Source source = new DOMSource(document);
        final Result result = new StreamResult(output);

        final Transformer transformer = createTransformer();
        transformer.transform(source, result);
    }

    private static Transformer createTransformer() throws TransformerConfigurationException {

        final TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // The default transformer copies the tree as-is with default output properties.
        return transformerFactory.newTransformer();
    }

    /**
     * Returns the first element child of the given node.
     */
    public static Node findDocRoot(final Node doc) {

        // With a match-all criterion, the element check alone decides the result. Leading comments
        // and processing instructions are skipped, and the first element is returned.
        final XmlCriterion criterion = new NoOpXmlCriterion();
        return findChildNode(doc, criterion);
    }

    /**
     * Method which takes a node and returns its child node with given name.
     *
     * @param parent - parent node
     * @param nodeName - expected node's name
     *
     * @return found node (null if not found)
     */
    public static Node findChildNodeByName(final Node parent, final String nodeName) {

        // nodeName must not be null, or evaluating the first element child throws
        // NullPointerException.
        final XmlCriterion criterion = new NodeNameXmlCriterion(nodeName);
        return findChildNode(parent, criterion);
    }

    /**
     * Method which takes a node and returns its child node with given attribute name and value.
     *
     * @param parent - parent node
     * @param attrName - expected attribute's name
     * @param attrValue - expected attribute's value (null or wildcard matches any value)
     *
     * @return found node (null if not found)
     */
    public static Node findChildNodeByAttribute(final Node parent, final String attrName, final String attrValue) {

        // The attribute must be present. A null or "*" attrValue accepts any value.
        final XmlCriterion criterion = new AttributeXmlCriterion(attrName, attrValue);

        return findChildNode(parent, criterion);
    }

    /**
     * Method which takes a node and returns its first element child matching the given criterion.
     *
     * @param parent - parent node
     * @param criterion - logical expression which child of {@code parent} has to satisfy
     *
     * @return found node (null if not found)
     */
    private static Node findChildNode(final Node parent, final XmlCriterion criterion) {

        final NodeList childNodes = parent.getChildNodes();

        // Only direct children are searched. The first match in document order wins, and later
        // duplicates are ignored.
        for (int i = 0; i < childNodes.getLength(); i++) {

            Node node = childNodes.item(i);
            // The element check runs first, so criteria may assume an element.
            // AttributeXmlCriterion relies on this.
            if (Node.ELEMENT_NODE == node.getNodeType() && criterion.evaluate(node)) {
                return node;
            }
        }

        // Returns null when nothing matches, including when the parent has no children.
        return null;
    }
}
