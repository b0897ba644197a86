/*
 * JAXB bean for a named group, written as a Group element with name before subjects. The members
 * sit in a GroupsEntryBean. GroupsManager builds it from, and turns it back into, Nirvana security
 * groups.
 */
package com.zallador.platform.management.nirvana.groups;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Group")
@CsvTsvRootElement
@XmlType(propOrder = { "name", "subjects" })
public class GroupsBean
{
    private String name;

    private GroupsEntryBean subjects;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public GroupsEntryBean getSubjects()
    {
        return subjects;
    }

    public void setSubjects(GroupsEntryBean subjects)
    {
        this.subjects = subjects;
    }

}
