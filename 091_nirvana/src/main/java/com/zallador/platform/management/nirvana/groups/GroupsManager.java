/*
 * Reads and changes Nirvana security groups on one realm node, translating between nSecurityGroup
 * and the GroupsBean, GroupsEntryBean and SubjectsBean form. Reads copy each group's member names
 * into SubjectsBean entries. Writes turn each subject back into an nSubject, treating names with
 * "@" as users and others as groups looked up on the realm. Updates diff the current and requested
 * member lists and register additions before removing dropped members. Client exceptions the
 * methods catch are logged and rethrown as NirvanaSPMException with a message key and arguments.
 */
package com.zallador.platform.management.nirvana.groups;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nSubject;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nSecurityGroup;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupsManager
{
    private static final Logger _logger = LoggerFactory.getLogger(GroupsManager.class);

    /**
     * The single realm that every method reads from and writes to; set once in the constructor.
     */
    private nRealmNode          realm   = null;

    public GroupsManager( nRealmNode realm)
    {
        this.realm = realm;
    }

    /**
     * Retrieves the group with the given name from the Nirvana realm.
     * 
     * @param groupName
     * @return
     */
    public GroupsBean getGroupByName(String groupName)
    {
        _logger.debug("GroupsManager.getGroupByName() called for realm: " + realm.getName());

        // An unknown name gives null rather than an exception; updateGroupDetails turns that null
        // into NUMSPME0245.
        nSecurityGroup secGroup = realm.getSecurityGroupManager().getGroup(groupName);
        if(null == secGroup)
        {
            return null;
        }
        return getGroupBeanFromSecGroup(secGroup);
    }

    /**
     * Returns a list of all the groups on realm.
     * 
     * @return
     */
    public List<GroupsBean> listGroups()
    {
        List<GroupsBean> groupsList = new ArrayList<>();

        Collection<nSecurityGroup> groupColl = realm.getSecurityGroupManager().getGroups();
        Iterator<nSecurityGroup> groupIter = groupColl.iterator();
        // A realm with no groups is logged as error NUMSPME0241 but still yields an empty list,
        // not null.
        if(groupColl.isEmpty())
        {
            _logger.error(Messages.getMessage("NUMSPME0241", new Object[] { realm.getName() }));
        }
        else
        {
            while(groupIter.hasNext())
            {
                nSecurityGroup secGroup = groupIter.next();
                GroupsBean group = getGroupBeanFromSecGroup(secGroup);
                groupsList.add(group);
            }
        }
        return groupsList;
    }

    public boolean createGroup(GroupsBean group) throws NirvanaSPMException
    {
        _logger.debug("GroupsManager.createGroup() called for realm: " + realm.getName());

        boolean isCreated = false;
        // A null group or null name skips the realm call and returns false. That is the only way
        // to get false, since a registration failure throws through throwNirvanaSPMException.
        if(group != null && group.getName() != null)
        {
            // Members are resolved before registering, so an unresolvable member throws
            // NUMSPME0242 and nothing is registered.
            nSecurityGroup secGroup = getSecGroupFromGroupBean(group);
            try
            {
                realm.getSecurityGroupManager().registerSecurityGroup(secGroup);
                isCreated = true;
            }
            catch(nBaseClientException e)
            {
                _logger.error(Messages.getMessage("NUMSPME0243", new Object[] { group.getName(), realm.getName() }));
                throwNirvanaSPMException("NUMSPME0243", new Object[] { group.getName(), realm.getName() }, e);

            }
        }
        return isCreated;
    }

    /**
     * Deletes the group from nirvana realm .
     * 
     * @param groupName
     * @return
     * @throws NirvanaSPMException
     */
    public boolean deleteGroup(String groupName) throws NirvanaSPMException
    {
        boolean isDeleted = false;
        try
        {
            // This group's memberships inside other groups are removed first, so no remaining
            // group lists it once it is deregistered; a failure there throws NUMSPME0245 before
            // the group itself is touched.
            checkAndRemoveFromOtherGroups(groupName);
            realm.getSecurityGroupManager().deregisterSecurityGroup(groupName);
            isDeleted = true;
        }
        catch(nBaseClientException e)
        {
            _logger.error(Messages.getMessage("NUMSPME0244", new Object[] { groupName, realm.getName() }));
            throwNirvanaSPMException("NUMSPME0244", new Object[] { groupName, realm.getName() }, e);
        }
        // True on success; failures throw, so false is never returned.
        return isDeleted;
    }

    public boolean updateGroupDetails(GroupsBean group) throws NirvanaSPMException
    {
        _logger.debug("GroupsManager.updateGroupDetails() called for realm: " + realm.getName());

        // The group must already exist; a missing one throws NUMSPME0245 before any change is
        // made.
        GroupsBean currGrp = getGroupByName(group.getName());
        if(null == currGrp)
        {
            _logger.error(Messages.getMessage("NUMSPME0245", new Object[] { group.getName(), realm.getName() }));
            throw new NirvanaSPMException("NUMSPME0245", new Object[] { group.getName(), realm.getName() }, this);
        }
        List<SubjectsBean> currGrpMem = new ArrayList<>();
        List<SubjectsBean> modGrpMem = new ArrayList<>();
        List<SubjectsBean> addList = new ArrayList<>();
        List<SubjectsBean> remList = new ArrayList<>();
        currGrpMem = currGrp.getSubjects().getSubject();
        modGrpMem = group.getSubjects().getSubject();
        // The diff uses List.contains, so SubjectsBean.equals decides matches. Current [a, b] and
        // requested [b, c] give remList [a] and addList [c], and b is left alone.
        for(SubjectsBean sub : currGrpMem)
        {
            if(!modGrpMem.contains(sub))
            {
                remList.add(sub);
            }
        }
        for(SubjectsBean sub : modGrpMem)
        {
            if(!currGrpMem.contains(sub))
            {
                addList.add(sub);
            }
        }

        // Additions are registered before removals; an unresolvable name or a client failure stops
        // the method, and changes already sent stay on the realm.
        for(SubjectsBean sub : addList)
        {
            nSubject member = getSubOrSecGroup(sub);
            if(null == member)
            {
                _logger.error(Messages.getMessage("NUMSPME0242", new Object[] { sub.getSubject(), realm.getName() }));
                throw new NirvanaSPMException("NUMSPME0242", new Object[] { sub.getSubject(), realm.getName() }, this);
            }
            try
            {
                realm.getSecurityGroupManager().registerGroupMember(group.getName(), member);
            }
            catch(nBaseClientException e)
            {
                _logger.error(Messages.getMessage("NUMSPME0245", new Object[] { group.getName(), realm.getName() }));
                throwNirvanaSPMException("NUMSPME0245", new Object[] { group.getName(), realm.getName() }, e);
            }
        }

        for(SubjectsBean sub : remList)
        {
            // The name is resolved again only to get the member name passed to
            // removeSecurityGroupMember; if it resolves to null, NUMSPME0242 is thrown.
            nSubject member = getSubOrSecGroup(sub);
            if(null == member)
            {
                _logger.error(Messages.getMessage("NUMSPME0242", new Object[] { sub.getSubject(), realm.getName() }));
                throw new NirvanaSPMException("NUMSPME0242", new Object[] { sub.getSubject(), realm.getName() }, this);
            }
            try
            {
                realm.getSecurityGroupManager().removeSecurityGroupMember(group.getName(), member.getName());
            }
            catch(nBaseClientException e)
            {
                _logger.error(Messages.getMessage("NUMSPME0245", new Object[] { group.getName(), realm.getName() }));
                throwNirvanaSPMException("NUMSPME0245", new Object[] { group.getName(), realm.getName() }, e);
            }
        }

        return true;
    }

    /**
     * Copies only the group name and each member's getName into a new bean tree. The member list
     * is never null, only possibly empty, which updateGroupDetails relies on when it reads the
     * current members.
     */
    private GroupsBean getGroupBeanFromSecGroup(nSecurityGroup secGroup)
    {
        GroupsBean group = new GroupsBean();
        GroupsEntryBean groupEntryBean = new GroupsEntryBean();
        List<SubjectsBean> subjects = new ArrayList<>();

        Collection<nSubject> groupColl = secGroup.getMembers();
        Iterator<nSubject> groupsIter = groupColl.iterator();
        while(groupsIter.hasNext())
        {
            SubjectsBean sBean = new SubjectsBean();
            nSubject sub = groupsIter.next();
            sBean.setSubject(sub.getName());
            subjects.add(sBean);
        }
        groupEntryBean.setSubject(subjects);
        group.setName(secGroup.getName());
        group.setSubjects(groupEntryBean);
        return group;
    }

    private nSubject getSubOrSecGroup(SubjectsBean sub) throws NirvanaSPMException
    {
        // Need to manage the SPM Subjects Bean having User and Group Both i.e. nSubject or nSecurityGroup
        nSubject group;
        // A subject containing "@" is built directly as an nSubject; any other name is looked up
        // as a group through CommonUtil.getGroup. For example, "a@b" becomes new nSubject("a@b")
        // and "ops" is looked up on the realm. A null result is left for the caller to report.
        int index = sub.getSubject().indexOf("@");
        if(index == -1)
        {
            group = CommonUtil.getGroup(realm, sub.getSubject());
        }
        else
        {
            group = new nSubject(sub.getSubject());
        }
        return group;
    }

    private nSecurityGroup getSecGroupFromGroupBean(GroupsBean group) throws NirvanaSPMException
    {
        // The group and all its members are assembled locally, so createGroup registers them with
        // the realm in one call.
        nSecurityGroup secGroup = new nSecurityGroup(group.getName());

        List<SubjectsBean> subjects = group.getSubjects().getSubject();
        // A null subject list yields a group with no members.
        if(subjects != null)
        {
            nSubject member;
            for(SubjectsBean sub : subjects)
            {
                member = getSubOrSecGroup(sub);
                if(null == member)
                {
                    _logger.error(Messages.getMessage("NUMSPME0242", new Object[] { sub.getSubject(), realm.getName() }));
                    throw new NirvanaSPMException("NUMSPME0242", new Object[] { sub.getSubject(), realm.getName() },
                            this);
                }
                try
                {
                    // An add failure throws NUMSPME0246 through throwNirvanaSPMException, naming
                    // the subject, group and realm.
                    secGroup.add(member);
                }
                catch(nBaseAdminException e)
                {
                    _logger.error(Messages.getMessage("NUMSPME0246",
                            new Object[] { sub.getSubject(), secGroup.getName(), realm.getName() }));
                    throwNirvanaSPMException("NUMSPME0246",
                            new Object[] { sub.getSubject(), secGroup.getName(), realm.getName() }, e);

                }
            }
        }
        return secGroup;
    }

    /**
     * Scans every group on the realm and removes groupName from each group whose contains reports
     * it as a member; the first client failure stops the scan and throws NUMSPME0245.
     */
    private void checkAndRemoveFromOtherGroups(String groupName) throws NirvanaSPMException
    {
        Collection<nSecurityGroup> groupColl = realm.getSecurityGroupManager().getGroups();
        Iterator<nSecurityGroup> groupIter = groupColl.iterator();
        try
        {
            while(groupIter.hasNext())
            {
                nSecurityGroup secGroup = groupIter.next();
                if(secGroup.contains(groupName))
                {
                    // Remove from existing groups to which the current group is a member of
                    realm.getSecurityGroupManager().removeSecurityGroupMember(secGroup.getName(), groupName);
                }
            }
        }
        catch(nBaseClientException e)
        {
            _logger.error(Messages.getMessage("NUMSPME0245", new Object[] { groupName, realm.getName() }));
            throwNirvanaSPMException("NUMSPME0245", new Object[] { groupName, realm.getName() }, e);
        }
    }

    /**
     * throwNirvanaSPMException : It takes locale message key, message arguments
     * and a java Exception as an input and logs the error message and throws {@link NirvanaSPMException}
     * 
     * @param messageKey
     * @param params
     * @param e
     * @throws NirvanaSPMException
     */
    private void throwNirvanaSPMException(String messageKey, Object[] params, Exception e) throws NirvanaSPMException
    {
        // Always ends by throwing, so a caller's catch block that calls it never falls through to
        // the caller's return.
        _logger.error(messageKey, e.getLocalizedMessage(), e);
        _logger.error(messageKey, params);
        throw new NirvanaSPMException(messageKey, params, e, this);
    }

}
