/*
 * An Atom link element. JAXB writes rel, href and title as attributes of a "link" element in the
 * Atom namespace, and leaves out any attribute whose value is null. The two-argument constructor
 * leaves title null, so no title attribute is written.
 */
package com.zallador.platform.management.common.util;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A hypermedia link in the form of an Atom link element: relation, target and an optional title.
 */
@XmlRootElement(name = "link", namespace = AtomLink.ATOM_NAMESPACE)
@XmlAccessorType(XmlAccessType.FIELD)
public class AtomLink {

    /**
     * The root element annotation above uses this constant, so the element is namespace-qualified
     * wherever it is embedded.
     */
    public static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";

    @XmlAttribute
    private String rel;

    @XmlAttribute
    private String href;

    @XmlAttribute
    private String title;

    /**
     * Needed by JAXB.
     */
    public AtomLink() {
    }

    public AtomLink(String rel, String href) {
        this(rel, href, null);
    }

    public AtomLink(String rel, String href, String title) {
        this.rel = rel;
        this.href = href;
        this.title = title;
    }

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Only the target is printed. A link built without an href returns null here.
        return href;
    }
}
