/*
 * Carries one realm ACL entry, a subject plus ten permission flags, as plain data for XML and
 * CSV/TSV transfer. RealmACLHandler fills it from realm ACL entries and turns it back into them,
 * and RealmACLValidator checks its subject. Equality and hashing cover the subject and all ten
 * flags.
 */
package com.zallador.platform.management.nirvana.realms;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB bind the private fields directly, so the getters, named canX or hasX
 * rather than after the fields, play no part in XML mapping; propOrder fixes the element order and
 * must list every field.
 */
@XmlRootElement(name = "realmACLEntry")
@XmlAccessorType(XmlAccessType.FIELD)
@CsvTsvRootElement
@XmlType(propOrder = {"subject","manageACL","full","access","configure","channels","realms","adminApi","manageDataGroups","ownDataGroups","pubDataGroups"})
public class RealmACLEntryBean {
	
	// Holds either a group name or a name containing '@'; the handler builds realm entries
	// differently for the two forms.
	private String subject;
	private boolean manageACL;
	private boolean full;
	private boolean access;
	private boolean configure;
	private boolean channels;
	private boolean realms;
	private boolean adminApi;
	private boolean manageDataGroups;
	private boolean ownDataGroups;
	private boolean pubDataGroups;
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	// The getter names mostly mirror the realm ACL entry's own methods, which lets the handler
	// compare bean and realm entry flag by flag.
	public boolean canModify() {
		return manageACL;
	}
	public void setManageACL(boolean manageACL) {
		this.manageACL = manageACL;
	}
	public boolean hasFullPrivileges(){
		return full;
	}
	public void setFull(boolean full) {
		this.full = full;
	}
	public boolean canAccessTheRealm() {
		return access;
	}
	public void setAccess(boolean access) {
		this.access = access;
	}
	public boolean canConfigureRealm() {
		return configure;
	}
	public void setConfigure(boolean configure) {
		this.configure = configure;
	}
	public boolean canManageChannels() {
		return channels;
	}
	public void setChannels(boolean channels) {
		this.channels = channels;
	}
	public boolean canManageRealm() {
		return realms;
	}
	public void setRealms(boolean realms) {
		this.realms = realms;
	}
	public boolean canUseAdminApi() {
		return adminApi;
	}
	public void setAdminApi(boolean adminApi) {
		this.adminApi = adminApi;
	}
	public boolean canManageDataGroups() {
		return manageDataGroups;
	}
	public void setManageDataGroups(boolean manageDataGroups) {
		this.manageDataGroups = manageDataGroups;
	}
	public boolean canTakeOwnershipOfDataGroup() {
		return ownDataGroups;
	}
	public void setOwnDataGroups(boolean ownDataGroups) {
		this.ownDataGroups = ownDataGroups;
	}
	public boolean canPublishToGlobalDataGroup() {
		return pubDataGroups;
	}
	public void setPubDataGroups(boolean pubDataGroups) {
		this.pubDataGroups = pubDataGroups;
	}
	
	
	// Mixes the subject hash with each flag as 0 or 1 in declaration order; a null subject throws
	// NullPointerException here, so the subject must be set before hashing.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + subject.hashCode();
		result = prime * result + (manageACL ? 1 : 0);
		result = prime * result + (full ? 1 : 0);
		result = prime * result + (access ? 1 : 0);
		result = prime * result + (configure ? 1 : 0);
		result = prime * result + (channels ? 1 : 0);
		result = prime * result + (realms ? 1 : 0);
		result = prime * result + (adminApi ? 1 : 0);
		result = prime * result + (manageDataGroups ? 1 : 0);
		result = prime * result + (ownDataGroups ? 1 : 0);
		result = prime * result + (pubDataGroups ? 1 : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		
		RealmACLEntryBean other = (RealmACLEntryBean) obj;
		
		// Compares the subject with equals and every flag, so two entries for one subject that
		// differ in a single flag are unequal.
		if (subject.equals(other.subject) &&
			manageACL == other.manageACL &&
			full == other.full &&
			access == other.access &&
			configure == other.configure && 
			channels == other.channels && 
			realms == other.realms &&
			adminApi == other.adminApi &&
			manageDataGroups == other.manageDataGroups &&
			ownDataGroups == other.ownDataGroups &&
			pubDataGroups == other.pubDataGroups) {
			return true;
		}
		
		return false;
	}
	
	
	
}
