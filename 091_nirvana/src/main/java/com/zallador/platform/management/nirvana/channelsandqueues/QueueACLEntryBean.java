package com.zallador.platform.management.nirvana.channelsandqueues;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class represents the details of a queue ACL entry and its
 * permissions.
 *
 */
@XmlRootElement
@CsvTsvRootElement
@XmlType(propOrder =
{ "name", "manageACL", "full", "purge", "peek", "push", "pop" })
public class QueueACLEntryBean
{
    /**
     * Queue ACL Entry Name
     */
    private String name;

    /**
     * Manage ACL
     */
    private boolean manageACL;

    /**
     * Full permission
     */
    private boolean full;

    /**
     * Purge permission
     */
    private boolean purge;

    /**
     * Queue peek permission
     */
    private boolean peek;

    /**
     * Queue push permission
     */
    private boolean push;

    /**
     * Queue pop permission
     */
    private boolean pop;

    /**
     * To get the ACL entry name
     */
    public String getName()
    {
        // Each name in the propOrder list must match a property of this bean. Renaming a getter or
        // setter pair without updating that list makes JAXB reject the class.
        return name;
    }

    /**
     * Set the ACL entry name
     * 
     * @param name
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * To get the Manage ACL permission
     */
    public boolean getManageACL()
    {
        // Boolean properties use get rather than is accessors. JavaBeans allows this for boolean,
        // so JAXB still maps them as manageACL, full, purge, peek, push and pop.
        return manageACL;
    }

    /**
     * set the Manage ACL permission
     * 
     * @param manageACL
     */
    public void setManageACL(final boolean manageACL)
    {
        this.manageACL = manageACL;
    }

    /**
     * To get the Full permission
     */
    public boolean getFull()
    {
        return full;
    }

    /**
     * Set full permission
     * 
     * @param full
     */
    public void setFull(final boolean full)
    {
        this.full = full;
    }

    /**
     * To get the Purge permission
     */
    public boolean getPurge()
    {
        return purge;
    }

    /**
     * Set purge permission
     * 
     * @param purge
     */
    public void setPurge(final boolean purge)
    {
        this.purge = purge;
    }

    /**
     * To get the Peek permission
     */
    public boolean getPeek()
    {
        return peek;
    }

    /**
     * set Peek permission
     * 
     * @param peek
     */
    public void setPeek(final boolean peek)
    {
        this.peek = peek;
    }

    /**
     * To get the Push permission
     */
    public boolean getPush()
    {
        return push;
    }

    /**
     * Set Push permission
     * 
     * @param push
     */
    public void setPush(final boolean push)
    {
        this.push = push;
    }

    /**
     * To get the Pop permission
     */
    public boolean getPop()
    {
        return pop;
    }

    /**
     * Set Pop permission
     * 
     * @param pop
     */
    public void setPop(final boolean pop)
    {
        this.pop = pop;
    }
}
