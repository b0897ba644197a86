/*
 * Plain JAXB bean holding one consumer connection's figures for a queue.
 * QueueConnectionsBeanHandler fills it from an nConnectionNode. It is written out as XML in the
 * propOrder sequence, or as CSV/TSV through the project annotation.
 */
package com.zallador.platform.management.nirvana.administration.queues.consumer;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@CsvTsvRootElement
@XmlType(propOrder = { "id", "mode", "maxpending", "acknowledged", "rolledback", "pending", "lastread" })
public class QueueConnectionBean {
    private String id;
    private String mode;
    // Set from the connection's window size.
    private long maxpending;
    private long acknowledged;
    private long rolledback;
    // Set from the connection's transaction depth.
    private long pending;
    // Holds the last read time as a java.util.Date string, or an empty string when that conversion
    // failed.
    private String lastread;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        id = value;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String value) {
        mode = value;
    }

    public long getMaxpending() {
        return maxpending;
    }

    public void setMaxpending(long maxPending) {
        maxpending = maxPending;
    }

    public long getAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(long ac) {
        acknowledged = ac;
    }

    public long getRolledback() {
        return rolledback;
    }

    public void setRolledback(long rolledBack) {
        rolledback = rolledBack;
    }

    public void setPending(long pending) {
        this.pending = pending;
    }

    public long getPending() {
        return pending;
    }

    public String getLastread() {
        return lastread;
    }

    public void setLastread(String lastRead) {
        lastread = lastRead;
    }

}
