/*
 * Moves channel access control entries between a channel node and ChannelACLEntryBean lists, using
 * the realm to resolve group subjects. Reading copies each channel entry into a bean. Creating
 * adds one entry per bean. Updating reconciles the channel against the beans by subject. In all
 * three paths, admin API failures are logged and rethrown as NirvanaSPMException with a
 * path-specific message key.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nChannelACLEntry;
import com.pcbsys.nirvana.nAdminAPI.nInsufficientPrivilegesException;
import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nNodeException;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nSecurityGroup;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Java class which represents utility for channel ACL's
 * </p>
 */
public class ChannelACLHandler {

	private static final Logger	_logger	= LoggerFactory.getLogger(ChannelACLHandler.class);

	private nRealmNode realm = null;
	private nLeafNode channelNode = null;

	public ChannelACLHandler(nRealmNode realm, nLeafNode leafNode) {
		super();
		this.realm = realm;
		this.channelNode = leafNode;
	}

	/**
	 * Builds one bean per channel entry, in enumeration order. A read failure always throws, so
	 * the loop never sees a null enumeration.
	 */
	public ChannelACLsBean getChannelACLs() throws NirvanaSPMException {
		_logger.debug("ChannelACLHandler.getChannelACLs() called for channel: "
				+ channelNode.getName());

		ChannelACLsBean channelACLs = new ChannelACLsBean();

		List<ChannelACLEntryBean> channelACLBeanArray = new ArrayList<ChannelACLEntryBean>();


		// get channelACLEntries from channel...
		Enumeration<?> aclEntries = null;

		try {
			aclEntries = channelNode.getACLs().getEntries();
		} catch (nBaseAdminException e) {
			throwNirvanaSPMException("NUMSPME0160",
					new Object[]{channelNode.getName()}, e);
		}
		while (aclEntries.hasMoreElements()) {
			nChannelACLEntry item = (nChannelACLEntry) aclEntries
					.nextElement();
			ChannelACLEntryBean aclBean = new ChannelACLEntryBean();
			aclBean.setSubject(item.getSubject());
			
			// A full-privilege entry is reported with all six flags true, whatever its individual
			// rights are.
			if (item.hasFullPrivileges()){
				aclBean.setManageACL(true);
				aclBean.setFull(true);
				aclBean.setPurge(true);
				aclBean.setSubscribe(true);
				aclBean.setPublish(true);
				aclBean.setNamed(true);
			} else {
				aclBean.setManageACL(item.canModify());
				// In this branch the value is always false, because the full case was handled
				// above.
				aclBean.setFull(item.hasFullPrivileges());
				aclBean.setPurge(item.canPurge());
				aclBean.setSubscribe(item.canRead());
				aclBean.setPublish(item.canWrite());
				aclBean.setNamed(item.canUseNamedSubscription());
			}
			channelACLBeanArray.add(aclBean);
		}

		channelACLs.setChannelACLs(channelACLBeanArray);

		return channelACLs;
	}

	/**
	 * Does nothing when the channel bean has no ACL holder. Blank-subject beans produce null
	 * entries and are skipped. The first failing add throws and leaves the earlier adds in place.
	 */
	public void setACLEntriesOnChannelCreate(ChannelBean channel)
			throws NirvanaSPMException {

		_logger.debug("ChannelACLHandler.setACLEntriesOnChannelCreate() called for channel: "
				+ channelNode.getName());


		// get channel ACLEntries
		ChannelACLsBean acls = channel.getChannelACLs();
		
		if(acls != null){
			List<ChannelACLEntryBean> channelACLBeanList = acls.getChannelACLs();
			for(int i=0; i<channelACLBeanList.size(); i++){
				
				ChannelACLEntryBean aclBean = channelACLBeanList.get(i);
				
				// Add channel acl on channel
				nChannelACLEntry channelACLEntry = getChannelACLEntryFromBean(aclBean);
				try {
					if(channelACLEntry != null){
						channelNode.addACLEntry(channelACLEntry);
					}
				} catch (nInsufficientPrivilegesException e) {
					throwNirvanaSPMException("NUMSPME0161", new Object[]{channelNode.getName()}, e);
				} catch (nNodeException e) {
					throwNirvanaSPMException("NUMSPME0161", new Object[]{channelNode.getName()}, e);
				} catch (nBaseAdminException e) {
					throwNirvanaSPMException("NUMSPME0161", new Object[]{channelNode.getName()}, e);
				}
			}
		}
	}

	/**
	 * Indexes the requested beans by subject. Existing entries whose flags differ are modified,
	 * existing subjects not requested are removed, and requested subjects not on the channel are
	 * added. For example, with existing A and B and requested B (changed) and C, B is modified, A
	 * is removed and C is added. A null ACL holder leaves the channel unchanged, but an empty list
	 * removes every entry.
	 */
	public void updateACLEntries(ChannelBean channel)
			throws NirvanaSPMException {
		_logger.debug("ChannelACLHandler.updateACLEntries() called for channel: "
				+ channelNode.getName());

		
		Enumeration<?> aclEntries = null;
		
		try {
			aclEntries = channelNode.getACLs().getEntries();

			// get channel ACLEntries
			ChannelACLsBean acls = channel.getChannelACLs();
			
			if(acls != null){
				List<ChannelACLEntryBean> channelACLBeanList = acls.getChannelACLs();
				List<nChannelACLEntry> removeList = new ArrayList<nChannelACLEntry>();
		
				// Add new channel ACL entries in temp HashMap
				Map<String, ChannelACLEntryBean> tempMap = new HashMap<String, ChannelACLEntryBean>();
				for(ChannelACLEntryBean entry: channelACLBeanList)
				{
					// If a subject appears twice, the later bean replaces the earlier one.
					tempMap.put(entry.getSubject(), entry);
				}
		
				while(aclEntries.hasMoreElements()){
		
					nChannelACLEntry item = (nChannelACLEntry) aclEntries.nextElement();
					String sub = item.getSubject();
		
					// if acl already exist then update it
					if(tempMap.containsKey(sub)){
						if (!isACLMatch(item, tempMap.get(sub))) {
							
							// Add channel acl on channel
							nChannelACLEntry newACLEntry = getChannelACLEntryFromBean(tempMap.get(sub));
							if(newACLEntry != null){
								_logger.debug("ChannelACLHandler.updateACLEntries(), updating channel ACL with subject: "
										+ sub);
								channelNode.modACLEntry(newACLEntry);
							}
						}
					}else{
						//prepare the list of acl entries to be removed.
						removeList.add(item);
					}
					
					// Removing every seen subject leaves only the requested subjects that do not
					// yet exist on the channel.
					tempMap.remove(sub);
				}
		
				// entries to be removed.
				for(nChannelACLEntry item : removeList)
				{
					// remove the old acl entry
					_logger.debug("ChannelACLHandler.updateACLEntries(), removing channel ACL with subject: "
							+ item.getSubject());
					channelNode.removeACLEntry(item);
				}
		
				// Additional channel acls not yet present on the channel
				for(Map.Entry<String, ChannelACLEntryBean> entry : tempMap.entrySet()){
					_logger.debug("ChannelACLHandler.updateACLEntries(), adding new channel ACL with subject: "
							+ entry.getKey());
		
					// Add channel acl on channel
					nChannelACLEntry newACLEntry = getChannelACLEntryFromBean(entry.getValue());
					if(newACLEntry != null){
						channelNode.addACLEntry(newACLEntry);
					}
				}
			}			
		} catch (nInsufficientPrivilegesException e) {
			throwNirvanaSPMException("NUMSPME0162", new Object[]{channelNode.getName()}, e);
		} catch (nNodeException e) {
			throwNirvanaSPMException("NUMSPME0162", new Object[]{channelNode.getName()}, e);
		} catch (nBaseAdminException e) {
			throwNirvanaSPMException("NUMSPME0162", new Object[]{channelNode.getName()}, e);
		}

	}

	/**
	 * Compares only the six flags that a bean carries. The list and get-last-EID rights are not
	 * compared.
	 */
	private boolean isACLMatch(nChannelACLEntry channelACLEntry, ChannelACLEntryBean channelACLEntryBean)
	{
		if ( channelACLEntry.canModify()==channelACLEntryBean.getManageACL()
				&& channelACLEntry.hasFullPrivileges()==channelACLEntryBean.getFull()
				&& channelACLEntry.canPurge()==channelACLEntryBean.getPurge()
				&& channelACLEntry.canRead()==channelACLEntryBean.getSubscribe()
				&& channelACLEntry.canWrite()==channelACLEntryBean.getPublish()
				&& channelACLEntry.canUseNamedSubscription()==channelACLEntryBean.getNamed())
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns null for a blank subject, and callers skip null. A subject without '@' must name an
	 * existing realm security group, or NUMSPME0168 is thrown. An invalid subject raises
	 * NUMSPME0163.
	 */
	private nChannelACLEntry getChannelACLEntryFromBean(ChannelACLEntryBean aclBean) throws NirvanaSPMException{
		
		String sub = aclBean.getSubject();
		
		if(sub.trim().isEmpty())
			return null;

		// Add channel acl
		nChannelACLEntry aclEntry = null;
		int index = sub.indexOf('@');
		try
		{
			if (index == -1) {

				nSecurityGroup group = CommonUtil.getGroup(realm, sub);
		
				if(group == null){
					_logger.error(Messages.getMessage("NUMSPME0168",
							sub, channelNode.getName()));
						throw new NirvanaSPMException(
								"NUMSPME0168", new Object[] {sub, channelNode.getName()} , this);
				}
				aclEntry = new nChannelACLEntry(group);
			}
			else{
				aclEntry = new nChannelACLEntry(sub);
				
			}
		}
		catch(nAdminIllegalArgumentException  e)
		{
			throwNirvanaSPMException("NUMSPME0163", new Object[]{sub, channelNode.getName()}, e);
		}
		if(aclEntry == null){
			_logger.error(Messages.getMessage("NUMSPME0163",
				sub, channelNode.getName()));
			throw new NirvanaSPMException(
				"NUMSPME0163", new Object[] {sub, channelNode.getName()} , this);
		}
		
		// Set permissions
		aclEntry.setFullPrivileges(aclBean.getFull());
		
		if (aclBean.getFull()){
			aclEntry.setModify(true);
			aclEntry.setList(true);

			aclEntry.setRead(true);
			aclEntry.setWrite(true);
			aclEntry.setPurge(true);
			aclEntry.setUseNamedSubscription(true);
			aclEntry.setGetLastEID(true);
			
		} else {
			aclEntry.setModify(aclBean.getManageACL());
			// The list right follows manage ACL, so an ACL manager can always see the channel's
			// entries.
			aclEntry.setList(aclBean.getManageACL());
			
			aclEntry.setRead(aclBean.getSubscribe());
			aclEntry.setWrite(aclBean.getPublish());
			aclEntry.setPurge(aclBean.getPurge());
			aclEntry.setUseNamedSubscription(aclBean.getNamed());
			
			// if user selected 'any of the rw permissions' then assign 'can get last eid' permission
			aclEntry.setGetLastEID(aclBean.getPublish() || aclBean.getSubscribe() || aclBean.getPurge() || aclBean.getNamed() );
		}		
		return aclEntry;
	}

	private nSecurityGroup getGroup(String groupName)
	{
		Collection<nSecurityGroup> securityGroups = realm.getSecurityGroupManager()
				.getGroups();
		Iterator<nSecurityGroup> itr = securityGroups.iterator();
		while (itr.hasNext()) {
			nSecurityGroup element = itr.next();
			if (groupName.equalsIgnoreCase(element.getName())) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * Always throws and never returns. The catch blocks above depend on this, because execution
	 * must not continue with an unassigned value.
	 */
	private void throwNirvanaSPMException(String messageKey,
			Object[] params, Exception e) throws NirvanaSPMException {
		_logger.error(messageKey, e.getLocalizedMessage(), e);
		_logger.error(messageKey, params);
		throw new NirvanaSPMException(messageKey, params, e, this);
	}
}
