/*
 * Holds one subject's channel permissions as six flags and is serialised as an XML root element
 * and as a CSV/TSV row. The propOrder fixes the element order, and the getters use the get prefix
 * even for the boolean values.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class which represents Bean for ACL Entry
 * </p>
 */
@XmlRootElement
@CsvTsvRootElement
@XmlType(propOrder = { "subject", "manageACL", "full", "purge", "subscribe", "publish", "named" })
public class ChannelACLEntryBean {

    // ChannelACLHandler treats a subject containing '@' as a user subject and any other subject as
    // a security group name on the realm.
    private String subject;
    // ChannelACLHandler turns this into both the modify and the list rights on the channel entry.
    private boolean manageACL;
    // When true, ChannelACLHandler grants every right on the channel, whatever the other flags
    // say.
    private boolean full;
    private boolean purge;
    private boolean subscribe;
    private boolean publish;
    private boolean named;

    public ChannelACLEntryBean() {
    	// Empty constructor
    }

	public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean getManageACL() {
        return manageACL;
    }

    public void setManageACL(boolean manageACL) {
        this.manageACL = manageACL;
    }

    public boolean getFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public boolean getPurge() {
        return purge;
    }

    public void setPurge(boolean purge) {
        this.purge = purge;
    }

    public boolean getPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public boolean getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean getNamed() {
        return named;
    }

    public void setNamed(boolean named) {
        this.named = named;
    }
}
