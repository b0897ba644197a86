/*
 * JAXB bean carrying one subject string, bound from its field as the only child of a subject
 * element. Equality and hash code rest on that string alone, so two beans with the same subject,
 * or both with none, are equal and hash alike.
 */
package com.zallador.platform.management.nirvana.groups;

import java.util.Objects;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A member (user or group) of a security group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "subject")
@XmlType(propOrder = {"subject"})
public class SubjectsBean {

    private String subject;

    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SubjectsBean other = (SubjectsBean) obj;
        // Objects.equals treats two null subjects as equal, which agrees with Objects.hash hashing
        // null without failing.
        return Objects.equals(subject, other.subject);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subject);
    }
}
