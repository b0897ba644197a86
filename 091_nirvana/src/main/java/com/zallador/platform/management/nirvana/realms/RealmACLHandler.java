package com.zallador.platform.management.nirvana.realms;

import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nInsufficientPrivilegesException;
import com.pcbsys.nirvana.nAdminAPI.nNodeException;
import com.pcbsys.nirvana.nAdminAPI.nRealmACLEntry;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nSecurityGroup;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and rewrites the access control list of one realm node, translating between realm ACL
 * entries and RealmACLEntryBean objects. getRealmACLs copies every entry into a bean list, while
 * updateRealmACL reconciles the realm against a submitted bean list by modifying, removing and
 * adding entries keyed by subject. getRealmACLEntryFromBean builds realm entries from beans, and
 * isACLMatch decides whether a modification is needed. Admin API failures are logged and rethrown
 * as NirvanaSPMException through one helper.
 */
public class RealmACLHandler {
	
	private static final Logger _logger = LoggerFactory.getLogger(RealmACLHandler.class);
	
	/**
	 * Set once by the constructor; every method reads and changes this realm.
	 */
	private nRealmNode realm = null;
	
	public RealmACLHandler(nRealmNode realm) {
		this.realm = realm;
	}
	
	/**
	 * Gets the realm ACLs.
	 */
	public RealmACLsBean getRealmACLs() throws NirvanaSPMException {
		_logger.debug("RealmACLHandler.getRealmACLs() called for realm: " + realm.getName());
		RealmACLsBean realmACLs = new RealmACLsBean();
		List<RealmACLEntryBean> realmACLBeanArray = new ArrayList<RealmACLEntryBean>();
		
		Enumeration<?> aclEntries = null;
		try {
			// If reading the ACL fails the helper always throws, so the loop below never sees a
			// null enumeration.
			aclEntries = realm.getACLs().getEntries();
		} catch (nBaseAdminException e) {
			throwNirvanaSPMException("NUMSPME0207", new Object[]{realm.getName()}, e);
		}
			
			while (aclEntries.hasMoreElements()) {
				nRealmACLEntry entry = (nRealmACLEntry) aclEntries.nextElement();
				
				RealmACLEntryBean realmBean = new RealmACLEntryBean();
				realmBean.setSubject(entry.getSubject());
				realmBean.setManageACL(entry.canModify());
				realmBean.setFull(entry.hasFullPrivileges());
				realmBean.setAccess(entry.canAccessTheRealm());
				// Flag names differ here: the realm's canUseAdminAPI feeds the bean's adminApi
				// field.
				realmBean.setAdminApi(entry.canUseAdminAPI());
				realmBean.setConfigure(entry.canConfigureRealm());
				realmBean.setChannels(entry.canManageChannels());
				realmBean.setRealms(entry.canManageRealm());
				realmBean.setManageDataGroups((entry.canManageDataGroups()));
				realmBean.setOwnDataGroups(entry.canTakeOwnershipOfDataGroup());
				realmBean.setPubDataGroups(entry.canPublishToGlobalDataGroup());
				realmACLBeanArray.add(realmBean);
			}		
			
		realmACLs.setRealmACLs(realmACLBeanArray);
		return realmACLs;
	}

	/**
	 * Update realm ACLs.
	 * 
	 * @param realmACL
	 * Realm ACL from UI
	 */
	public boolean updateRealmACL(RealmACLsBean realmACL) throws NirvanaSPMException {
		_logger.debug("RealmACLHandler.updateRealmACL() called for Realm: " + realm.getName());
		Enumeration<?> aclEntries = null;
		try {
			aclEntries = realm.getACLs().getEntries();
			
			// A null bean list changes nothing, and the method still returns true.
			if (realmACL != null) {
				List<RealmACLEntryBean> realmACLBeanList = realmACL.getRealmACLs();
				List<nRealmACLEntry> removeList = new ArrayList<nRealmACLEntry>();

				Map<String, RealmACLEntryBean> tempMap = new HashMap<String, RealmACLEntryBean>();
				// put all in a temp map (key=subject, value=realmAclEntryBean)
				for (RealmACLEntryBean entry : realmACLBeanList) {
					// A later bean with the same subject overwrites an earlier one, so for a
					// duplicated subject only the last submitted entry takes effect.
					tempMap.put(entry.getSubject(), entry);
				}
				
				// iterate existing Realm ACLs
				while (aclEntries.hasMoreElements()) {
					nRealmACLEntry item = (nRealmACLEntry) aclEntries.nextElement();
					
					String sub = item.getSubject();
					// For example, if the realm holds two entries for subject ops and the beans
					// hold one, the first is compared and possibly modified, then ops leaves the
					// map, so the second is queued for removal.
					if (tempMap.containsKey(sub)) {
						// update with data comes from UI
						if(!isACLMatch(item, tempMap.get(sub))){
							nRealmACLEntry newACLEntry = getRealmACLEntryFromBean(tempMap.get(sub));
							if(newACLEntry != null){
								_logger.debug("RealmACLHandler.updateRealmACL(), updating Realm ACL with subject: " + sub);
								realm.modACLEntry(newACLEntry);
							}
						}
					} else {
						// entry in realm ACl should be removed, and added to a remove list
						removeList.add(item);
					}
					// Remove the already found entries from temp map, just in case if there are duplicates
					// temp map will hold new entries from UI at the end
					tempMap.remove(sub);
				}

				// This should remove old acl entries
				for (nRealmACLEntry item : removeList) {
					_logger.debug("RealmACLHandler.updateRealmACL(), removing realm ACL with subject: " + item.getSubject());
					// Removals run only after the scan over existing entries has finished, and
					// before any additions.
					realm.removeACLEntry(item);
				}
				
				// This will have only new additions now
				for(Map.Entry<String, RealmACLEntryBean> entry : tempMap.entrySet()){
					// What remains in the map are subjects the realm did not hold; blank subjects
					// yield null and are skipped.
					_logger.debug("RealmACLHandler.updateRealmACL(), adding new realm ACL with subject: " + entry.getKey());
					nRealmACLEntry newACLEntry = getRealmACLEntryFromBean(entry.getValue());
					if(newACLEntry != null){
						realm.addACLEntry(newACLEntry);
					}
				}
			}
		} catch (nInsufficientPrivilegesException e) {
			// All three admin failures map to the same message key NUMSPME0208 with the realm
			// name.
			throwNirvanaSPMException("NUMSPME0208", new Object[]{realm.getName()}, e);
		} catch (nNodeException e) {
			throwNirvanaSPMException("NUMSPME0208", new Object[]{realm.getName()}, e);
		} catch (nBaseAdminException e) {
			throwNirvanaSPMException("NUMSPME0208", new Object[]{realm.getName()}, e);
		} 
		// Returns true whenever it completes; every failure leaves through an exception, possibly
		// after some entries were already modified or removed.
		return true;
	}
	
	/**
	 * Gets the realm ACL entry.
	 * 
	 * @param realmAcl
	 * The realm ACL object from the UI
	 * 
	 * @return nRealmACLEntry, realm ACL entry object, or null if the subject is blank
	 * @throws NirvanaSPMException 
	 */
	private nRealmACLEntry getRealmACLEntryFromBean(RealmACLEntryBean realmAcl) throws NirvanaSPMException {		
		String sub = realmAcl.getSubject();
		// Blank or whitespace-only subjects produce no entry, so callers skip them rather than
		// failing; a null subject throws NullPointerException here.
		if(sub.trim().isEmpty()){
			return null;
		}
		
		nRealmACLEntry aclEntry = null;
		int index = sub.indexOf('@');
		try {
			// A subject without '@', such as ops, is looked up as a security group and must exist
			// in the realm, otherwise NUMSPME0210 is thrown; a subject like name@host is passed to
			// the entry as a plain string.
			if(index == -1){
				nSecurityGroup group = CommonUtil.getGroup(realm, sub);
				if (group == null) {
					_logger.error(Messages.getMessage("NUMSPME0210", new Object[]{sub, realm.getName()}));
					throw new NirvanaSPMException("NUMSPME0210", new Object[]{sub, realm.getName()}, this);
				}

				aclEntry = new nRealmACLEntry(group);
			}else{
				aclEntry = new nRealmACLEntry(sub);
			}
		} catch (nAdminIllegalArgumentException e) {
			// The helper always throws, so aclEntry is non-null after this block.
			throwNirvanaSPMException("NUMSPME0209", new Object[]{sub, realm.getName()}, e);
		}
		
		aclEntry.setFullPrivileges(realmAcl.hasFullPrivileges());
		// Full privileges override the bean: with full set, all ten permissions become true even
		// if the bean had, say, channels false; otherwise each flag is copied as given.
		if(realmAcl.hasFullPrivileges()){
			
			aclEntry.setModify(true);
			aclEntry.setFullPrivileges(true);
			aclEntry.setAccessTheRealm(true);
			aclEntry.setUseAdminAPI(true);
			aclEntry.setConfigureRealm(true);
			aclEntry.setManageChannels(true);
			aclEntry.setManageRealm(true);
			aclEntry.setManageDataGroups(true);
			aclEntry.setTakeOwnershipOfDataGroup(true);
			aclEntry.setPublishToGlobalDataGroup(true);
		}else{
			aclEntry.setModify(realmAcl.canModify());
			aclEntry.setFullPrivileges(realmAcl.hasFullPrivileges());
			aclEntry.setAccessTheRealm(realmAcl.canAccessTheRealm());
			aclEntry.setUseAdminAPI(realmAcl.canUseAdminApi());
			aclEntry.setConfigureRealm(realmAcl.canConfigureRealm());
			aclEntry.setManageChannels(realmAcl.canManageChannels());
			aclEntry.setManageRealm(realmAcl.canManageRealm());
			aclEntry.setManageDataGroups(realmAcl.canManageDataGroups());
			aclEntry.setTakeOwnershipOfDataGroup(realmAcl.canTakeOwnershipOfDataGroup());
			aclEntry.setPublishToGlobalDataGroup(realmAcl.canPublishToGlobalDataGroup());
		}
		return aclEntry;
	}
	
	/**
	 * Compares the ten permission flags but not the subject, which the caller has already matched.
	 */
	private boolean isACLMatch(nRealmACLEntry realmACLEntry, RealmACLEntryBean realmACLEntryBean){
		if(realmACLEntry.canModify() == realmACLEntryBean.canModify() &&
			realmACLEntry.hasFullPrivileges() == realmACLEntryBean.hasFullPrivileges() &&
			realmACLEntry.canAccessTheRealm() == realmACLEntryBean.canAccessTheRealm() &&
			realmACLEntry.canConfigureRealm() == realmACLEntryBean.canConfigureRealm() &&
			realmACLEntry.canManageChannels() == realmACLEntryBean.canManageChannels() &&
			realmACLEntry.canManageRealm() == realmACLEntryBean.canManageRealm() &&
			realmACLEntry.canUseAdminAPI() == realmACLEntryBean.canUseAdminApi() &&
			realmACLEntry.canManageDataGroups() == realmACLEntryBean.canManageDataGroups() &&
			realmACLEntry.canTakeOwnershipOfDataGroup() == realmACLEntryBean.canTakeOwnershipOfDataGroup() &&
			realmACLEntry.canPublishToGlobalDataGroup() == realmACLEntryBean.canPublishToGlobalDataGroup()){
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Declared void but always throws, and callers depend on that to avoid using unset results;
	 * the message key and params are logged before the exception wraps the cause.
	 */
	private void throwNirvanaSPMException(String messageKey, Object[] params, Exception e) throws NirvanaSPMException{
		_logger.error(messageKey, e.getLocalizedMessage(), e);
		_logger.error(messageKey, params);
		
		throw new NirvanaSPMException(messageKey, params, e, this);
	}
	
}
