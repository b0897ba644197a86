/*
 * Static helpers over SAAJ. Connection, SOAP and message factories are created once in the static
 * initializer and shared by every caller. Thin wrappers create messages and names. call opens a
 * connection for each request and closes it in a finally block. printDom writes a DOM tree to
 * standard output as indented tags.
 */
package com.zallador.platform.catalina.auth;

import java.net.URL;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SOAPUtils {
    private static final SOAPConnectionFactory CF;
    private static final SOAPFactory SF;
    private static final MessageFactory MF;

    static {
        // If any factory cannot be created, class initialization fails, and every later use of the
        // class fails too.
        try {
            CF = SOAPConnectionFactory.newInstance();
            SF = SOAPFactory.newInstance();
            MF = MessageFactory.newInstance();
        } catch (SOAPException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static SOAPMessage message() throws SOAPException {
        return MF.createMessage();
    }

    public static Name name(String local, String prefix, String uri) throws SOAPException {
        return SF.createName(local, prefix, uri);
    }

    public static Name name(String local) throws SOAPException {
        return SF.createName(local);
    }

    /**
     * Blocks until the endpoint replies; the connection is closed whether the call returns or
     * throws.
     */
    public static SOAPMessage call(SOAPMessage req, URL endpoint) throws SOAPException {
        SOAPConnection con = CF.createConnection();
        try {
            return con.call(req, endpoint);
        }finally {
            con.close();
        }
    }

    /**
     * Prints text nodes as their content on one line. Other nodes print as a start tag with
     * attributes, their children indented two more spaces, and an end tag. For example, <p:a
     * x="1"> holding the text hi prints <p:a x="1">, then "  hi", then </p:a>.
     */
    public static void printDom(Node node, String indent) {
        if(node instanceof Text) {
            System.out.print(indent);
            System.out.println(node.getTextContent());
        }else{
            String prefix = node.getPrefix();
            System.out.print(indent);
            if(prefix!= null) {
                System.out.print("<"+node.getPrefix()+":"+ node.getLocalName());
            }else {
                System.out.print("<"+node.getLocalName());
            }
            NamedNodeMap map = node.getAttributes();
            // only element nodes carry attributes
            if (map != null) {
                for(int i=0; i < map.getLength(); i++) {
                    Node at = map.item(i);
                    System.out.print(" "+at.getNodeName()+"=\""+at.getNodeValue()+"\"");
                }
            }
            System.out.println(">");
            NodeList children = node.getChildNodes();
            // Recursion depth follows the tree depth; each level adds two spaces to the indent.
            for(int i=0; i < children.getLength(); i++) {
                printDom(children.item(i), indent+"  ");
            }
            System.out.print(indent);
            if(prefix!= null) {
                System.out.println("</"+node.getPrefix()+":"+ node.getLocalName()+">");
            }else {
                System.out.println("</"+node.getLocalName()+">");

            }
        }
    }
}
