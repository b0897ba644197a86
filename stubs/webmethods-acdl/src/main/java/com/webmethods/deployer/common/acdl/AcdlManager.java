// Stands in for AcdlManager of the ACDL descriptor model library, which is not served anywhere:
// loads and saves ACDL descriptors, XML files with an asset_composite root element holding
// implementation.generic, buildInfo, property (with value children) and asset elements (with
// implementation.generic, dependsOn and property children). Elements are matched by local name.
package com.webmethods.deployer.common.acdl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AcdlManager {

    private static final String COMPOSITE = "asset_composite", ASSET = "asset", PROPERTY = "property",
            VALUE = "value", IMPLEMENTATION = "implementation.generic", BUILD_INFO = "buildInfo",
            DEPENDS_ON = "dependsOn", NAME = "name", DISPLAY_NAME = "displayName", TYPE = "type",
            FORMAT = "format", MANY = "many", SECURE = "secure", TARGET_NAMESPACE = "targetNamespace",
            RUNTIME_VERSION = "runtimeVersion", IS_DEPLOYABLE = "isDeployable";

    public AcdlCompositeAsset loadFromFile(String fileName) throws IOException, JAXBException {
        try (InputStream in = new FileInputStream(fileName)) {
            return loadFromInputStream(in);
        }
    }

    public AcdlCompositeAsset loadFromInputStream(InputStream in) throws IOException, JAXBException {
        final Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new JAXBException("Failed to read the ACDL descriptor", e);
        }
        if (!COMPOSITE.equals(root.getLocalName())) {
            throw new JAXBException("Not an ACDL descriptor, the root element is " + root.getLocalName());
        }
        AcdlCompositeAsset composite = new AcdlCompositeAsset();
        composite.setName(attribute(root, NAME));
        composite.displayName = attribute(root, DISPLAY_NAME);
        composite.setRuntimeVersion(attribute(root, RUNTIME_VERSION));
        composite.setTargetNamespace(attribute(root, TARGET_NAMESPACE));
        for (Element child : children(root)) {
            switch (child.getLocalName()) {
            case IMPLEMENTATION:
                composite.setImplementation(new AcdlImplementation(attribute(child, TYPE)));
                break;
            case BUILD_INFO:
                composite.getBuildData().add(new AcdlNameValuePair(attribute(child, NAME), attribute(child, VALUE)));
                break;
            case PROPERTY:
                composite.getProperties().add(readProperty(child));
                break;
            case ASSET:
                composite.getAssets().add(readAsset(child));
                break;
            default:
                break;
            }
        }
        return composite;
    }

    public void saveToFile(String fileName, AcdlCompositeAsset composite) throws IOException, JAXBException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = element(document, COMPOSITE, TARGET_NAMESPACE, composite.getTargetNamespace(), NAME,
                    composite.getName(), DISPLAY_NAME, composite.displayName, RUNTIME_VERSION,
                    composite.getRuntimeVersion());
            writeImplementation(root, composite.getImplementation());
            for (AcdlNameValuePair datum : composite.getBuildData()) {
                element(root, BUILD_INFO, NAME, datum.getName(), VALUE, datum.getValue());
            }
            writeProperties(root, composite.getProperties());
            for (AcdlAsset asset : composite.getAssets()) {
                Element assetElement = element(root, ASSET, NAME, asset.getName(), DISPLAY_NAME, asset.displayName,
                        IS_DEPLOYABLE, asset.isDeployable);
                writeImplementation(assetElement, asset.implementation);
                for (AcdlAssetDependency dependency : asset.getDependencies()) {
                    element(assetElement, DEPENDS_ON).setTextContent(dependency.getDependency());
                }
                writeProperties(assetElement, asset.getProperties());
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            try (OutputStream out = new FileOutputStream(fileName)) {
                transformer.transform(new DOMSource(document), new StreamResult(out));
            }
        } catch (ParserConfigurationException | TransformerException e) {
            throw new JAXBException("Failed to write the ACDL descriptor " + fileName, e);
        }
    }

    private static AcdlAsset readAsset(Element element) {
        AcdlAsset asset = new AcdlAsset(attribute(element, NAME));
        asset.displayName = attribute(element, DISPLAY_NAME);
        asset.isDeployable = attribute(element, IS_DEPLOYABLE);
        for (Element child : children(element)) {
            if (IMPLEMENTATION.equals(child.getLocalName())) {
                asset.implementation = new AcdlImplementation(attribute(child, TYPE));
            } else if (DEPENDS_ON.equals(child.getLocalName())) {
                asset.getDependencies().add(new AcdlAssetDependency(child.getTextContent()));
            } else if (PROPERTY.equals(child.getLocalName())) {
                asset.getProperties().add(readProperty(child));
            }
        }
        return asset;
    }

    private static AcdlAssetProperty readProperty(Element element) {
        AcdlAssetProperty property = new AcdlAssetProperty(attribute(element, NAME));
        property.setDisplayName(attribute(element, DISPLAY_NAME));
        property.setType(attribute(element, TYPE));
        property.setFormat(attribute(element, FORMAT));
        property.setMany(element.hasAttribute(MANY) ? Boolean.valueOf(element.getAttribute(MANY)) : null);
        property.setSecure(element.hasAttribute(SECURE) ? Boolean.valueOf(element.getAttribute(SECURE)) : null);
        for (Element child : children(element)) {
            if (VALUE.equals(child.getLocalName())) {
                property.addValue(child.getTextContent());
            }
        }
        return property;
    }

    private static void writeImplementation(Element parent, AcdlImplementation implementation) {
        if (implementation != null) {
            element(parent, IMPLEMENTATION, TYPE, implementation.getType());
        }
    }

    private static void writeProperties(Element parent, List<AcdlAssetProperty> properties) {
        for (AcdlAssetProperty property : properties) {
            Element element = element(parent, PROPERTY, NAME, property.getName(), DISPLAY_NAME,
                    property.getDisplayName(), TYPE, property.getType(), FORMAT, property.getFormat(), MANY,
                    property.getMany() == null ? null : property.getMany().toString(), SECURE,
                    property.getSecure() == null ? null : property.getSecure().toString());
            for (String value : property.getValues()) {
                element(element, VALUE).setTextContent(value);
            }
        }
    }

    /** Appends a new element with the given attribute name/value pairs; null values are left out. */
    private static Element element(Node parent, String name, String... attributes) {
        Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        Element element = document.createElement(name);
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                element.setAttribute(attributes[i], attributes[i + 1]);
            }
        }
        parent.appendChild(element);
        return element;
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }
}
