/*
 * JAXB binds this class straight from its field, so each SubjectsBean becomes a repeated subject
 * element inside subjects. GroupsManager fills it with one entry per group member.
 */
package com.zallador.platform.management.nirvana.groups;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "subjects")
public class GroupsEntryBean
{

    @XmlElement(name = "subject")
    protected List<SubjectsBean> subject;

    public List<SubjectsBean> getSubject()
    {
        return subject;
    }

    public void setSubject(List<SubjectsBean> subject)
    {
        this.subject = subject;
    }

}
