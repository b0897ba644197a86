/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nRealmACLEntry of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the permissions of a subject on a realm. */
package com.pcbsys.nirvana.nAdminAPI;

public class nRealmACLEntry {
    private final String subject;
    private boolean access, configure, channels, dataGroups, realm, modify, globalDataGroup, ownership, adminApi, full;

    public nRealmACLEntry(String subject) throws nAdminIllegalArgumentException {
        if (subject == null || subject.trim().isEmpty()) {
            throw new nAdminIllegalArgumentException("ACL entry without subject");
        }
        this.subject = subject;
    }

    public nRealmACLEntry(com.pcbsys.nirvana.client.nSubject subject) throws nAdminIllegalArgumentException { this(subject.getName()); }

    public String getSubject() { return subject; }
    public String getKey() { return subject; }
    public String getValue() { return subject; }
    public boolean hasFullPrivileges() { return full; }
    public boolean canAccessTheRealm() { return full || access; }
    public boolean canConfigureRealm() { return full || configure; }
    public boolean canManageChannels() { return full || channels; }
    public boolean canManageDataGroups() { return full || dataGroups; }
    public boolean canManageRealm() { return full || realm; }
    public boolean canModify() { return full || modify; }
    public boolean canPublishToGlobalDataGroup() { return full || globalDataGroup; }
    public boolean canTakeOwnershipOfDataGroup() { return full || ownership; }
    public boolean canUseAdminAPI() { return full || adminApi; }
    public void setAccessTheRealm(boolean b) { access = b; }
    public void setConfigureRealm(boolean b) { configure = b; }
    public void setManageChannels(boolean b) { channels = b; }
    public void setManageDataGroups(boolean b) { dataGroups = b; }
    public void setManageRealm(boolean b) { realm = b; }
    public void setModify(boolean b) { modify = b; }
    public void setPublishToGlobalDataGroup(boolean b) { globalDataGroup = b; }
    public void setTakeOwnershipOfDataGroup(boolean b) { ownership = b; }
    public void setUseAdminAPI(boolean b) { adminApi = b; }
    public void setFullPrivileges(boolean b) { full = b; }
}
