/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nChannelACLEntry of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the permissions of a subject on a channel or queue. */
package com.pcbsys.nirvana.nAdminAPI;

public class nChannelACLEntry {
    private final String subject;
    private boolean read, write, purge, pop, modify, named, full, lastEid, list;

    public nChannelACLEntry(String subject) throws nAdminIllegalArgumentException {
        if (subject == null || subject.trim().isEmpty()) {
            throw new nAdminIllegalArgumentException("ACL entry without subject");
        }
        this.subject = subject;
    }

    public nChannelACLEntry(com.pcbsys.nirvana.client.nSubject subject) throws nAdminIllegalArgumentException { this(subject.getName()); }

    public String getSubject() { return subject; }
    public boolean canRead() { return full || read; }
    public boolean canWrite() { return full || write; }
    public boolean canPurge() { return full || purge; }
    public boolean canPop() { return full || pop; }
    public boolean canModify() { return full || modify; }
    public boolean canUseNamedSubscription() { return full || named; }
    public boolean hasFullPrivileges() { return full; }
    public void setRead(boolean b) { read = b; }
    public void setWrite(boolean b) { write = b; }
    public void setPurge(boolean b) { purge = b; }
    public void setPop(boolean b) { pop = b; }
    public void setModify(boolean b) { modify = b; }
    public void setUseNamedSubscription(boolean b) { named = b; }
    public void setFullPrivileges(boolean b) { full = b; }
    public void setGetLastEID(boolean b) { lastEid = b; }
    public void setList(boolean b) { list = b; }
}
