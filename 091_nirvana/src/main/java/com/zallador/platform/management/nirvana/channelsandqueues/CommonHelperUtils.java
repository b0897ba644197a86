package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.client.nBaseClientException;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nChannelNotFoundException;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nRealm;
import com.pcbsys.nirvana.client.nRealmAlreadyBoundException;
import com.pcbsys.nirvana.client.nRequestTimedOutException;
import com.pcbsys.nirvana.client.nSecurityException;
import com.pcbsys.nirvana.client.nSession;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.client.nSessionFactory;
import com.pcbsys.nirvana.client.nSessionNotConnectedException;
import com.pcbsys.nirvana.client.nSessionPausedException;
import com.pcbsys.nirvana.client.nUnexpectedResponseException;
import com.pcbsys.nirvana.client.nUnknownRemoteRealmException;
import com.pcbsys.nirvana.nAdminAPI.nAdminIllegalArgumentException;
import com.pcbsys.nirvana.nAdminAPI.nBaseAdminException;
import com.pcbsys.nirvana.nAdminAPI.nContainer;
import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nAdminAPI.nUnsupportedCopyException;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains common helper methods for channels and queues.
 *
 */
public class CommonHelperUtils
{
    /** Logger */
    private static final Logger _logger = LoggerFactory.getLogger(CommonHelperUtils.class);

    /**
     * Realm node
     */
    private nRealmNode realm = null;

    /**
     * To get the property name
     */
    public static final String TYPE_NS_PROP = "typeNSProp";

    /**
     * To get the namespace character
     */
    public static final String NAMESPACE_CHARS_COLONS = "::";

    /**
     * Forward slash namespace character
     */
    public static final String NAMESPACE_CHARS_FORWARD_SLASH = "/";

    /**
     * To store the replacement characters for namespace character
     */
    public static final String NAMESPACE_REPALCEMENT_CHARS = "--";

    /**
     * Valid channel or queue name pattern to validate the nirvana name
     * characters.
     */
    public static final String URI_FRIENDLY_PATTERN = "^\\w+[\\w\\-\\.\\~\\_]*$";

    /**
     * 1KB size to convert the KB to byte
     */
    public static final int KB = 1024;

    /**
     * Constructor
     * 
     * @param currentRealm
     */
    public CommonHelperUtils(final nRealmNode currentRealm)
    {
        this.realm = currentRealm;
    }

    /**
     * Lists all the nodes in the current realm.
     * 
     * @return
     * @throws NirvanaSPMException
     */
    public List<nLeafNode> listNodes() throws NirvanaSPMException
    {
        // Never returns null. When the realm is null or disconnected the result is an empty list.
        final List<nLeafNode> leafNodeList = new ArrayList<nLeafNode>();

        if (realm != null && realm.isConnected())
        {
            final Enumeration<?> nodes = realm.getNodes();
            getLeafNodeList(nodes, leafNodeList);
        }
        return leafNodeList;
    }

    /**
     * Recursively enumerates through containers and prepares the leaf nodes
     * list.
     * 
     * @param nodes
     * @param leafNodeList
     * @throws NirvanaSPMException
     */
    private void getLeafNodeList(final Enumeration<?> nodes, final List<nLeafNode> leafNodeList)
            throws NirvanaSPMException
    {
        // Depth-first: leaves inside a container are added where the container appears. Entries
        // that are neither leaf nor container are skipped.
        while (nodes.hasMoreElements())
        {
            final Object obj = nodes.nextElement();
            if (obj instanceof nLeafNode)
            {
                leafNodeList.add((nLeafNode) obj);
            }
            else if (obj instanceof nContainer)
            {
                // Recursion follows container nesting, so the stack depth equals the deepest
                // nested namespace.
                getLeafNodeList(((nContainer) obj).getNodes(), leafNodeList);
            }
        }
    }

    /**
     * Retrieves a leaf node from a remote realm by name.
     * 
     * @param nodename
     * @param remoteRealmName
     * @param connections
     * @return
     * @throws NirvanaSPMException
     */
    public nLeafNode getLeafNodeByName(final String nodename, final String remoteRealmName, final String[] connections)
            throws NirvanaSPMException
    {
        nLeafNode leafNode = null;
        nRealmNode remoteRealm = null;
        String name = nodename;

        // Admin lookups use "/" as the separator, so "a::b" is looked up as "a/b".
        if (name.contains(NAMESPACE_CHARS_COLONS))
        {
            name = name.replaceAll(NAMESPACE_CHARS_COLONS, NAMESPACE_CHARS_FORWARD_SLASH);
        }
        try
        {
            try
            {
                // A cluster member is already reachable from this realm, so no binding is
                // attempted.
                if (realm.isClustered() && realm.getCluster().hasMember(remoteRealmName))
                {
                    _logger.debug("Remote realm is already part of cluster of this realm. No need to add again");
                }
                else
                {
                    // This short-lived session is used only to ask whether the remote realm is
                    // clustered. It is closed before binding.
                    nSession remoteSession = null;
                    final boolean remoteIsCluster;
                    try
                    {
                        remoteSession = nSessionFactory.create(new nSessionAttributes(connections));
                        remoteSession.init();
                        remoteIsCluster = remoteSession.isMemberOfCluster();
                    }
                    finally
                    {
                        if (remoteSession != null)
                        {
                            remoteSession.close();
                        }
                    }

                    // This is false only when neither realm is clustered. Any other combination is
                    // rejected, so binding proceeds only between two non-clustered realms.
                    if (remoteIsCluster != realm.isClustered() || (remoteIsCluster && realm.isClustered()))
                    {
                        final Object[] param = { realm.getName(), remoteRealmName };
                        _logger.error(Messages.getMessage("NUMSPME0196", param));
                        throw new NirvanaSPMException("NUMSPME0196", param, this);
                    }
                    final nRealm nRealmObj = new nRealm(remoteRealmName, connections);
                    try
                    {
                        // Binding an already bound realm is tolerated, so repeated calls with the
                        // same remote realm succeed.
                        realm.getSession().addRealm(nRealmObj);
                    }
                    catch (final nRealmAlreadyBoundException rabe)
                    {
                        _logger.debug("Remote realm is already bound");
                    }
                }
            }
            catch (final nBaseClientException e)
            {
                final Object[] param = { realm.getName(), remoteRealmName };
                _logger.error(Messages.getMessage("NUMSPME0196", param));
                throw new NirvanaSPMException("NUMSPME0196", param, e);
            }
            // If several entries share the name, the last one wins.
            final Vector<nRealmNode> realmList = realm.getRealmList();
            for (int x = 0; x < realmList.size(); x++)
            {
                final nRealmNode realmNodeObj = (nRealmNode) realmList.elementAt(x);
                if (realmNodeObj.getName().equals(remoteRealmName))
                {
                    remoteRealm = realmNodeObj;
                }
            }
            // Returns null when no connected realm with that name is in the list.
            if (remoteRealm != null && remoteRealm.isConnected())
            {
                final nNode obj = remoteRealm.findNode(name);
                leafNode = getLeafNode(name, obj);
            }
        }
        catch (final nAdminIllegalArgumentException e)
        {
            final Object[] param = { name, remoteRealmName };
            _logger.error(Messages.getMessage("NUMSPME0118", param));
            throw new NirvanaSPMException("NUMSPME0118", param, e);
        }
        return leafNode;
    }

    /**
     * Retrieves a leaf node from the current realm by name.
     * 
     * @param nodename
     * @return nLeafNode
     * @throws NirvanaSPMException
     */
    public nLeafNode getLeafNodeByName(final String nodename) throws NirvanaSPMException
    {
        nLeafNode leafNode = null;

        String name = nodename;

        if (name.contains(NAMESPACE_CHARS_COLONS))
        {
            name = name.replaceAll(NAMESPACE_CHARS_COLONS, NAMESPACE_CHARS_FORWARD_SLASH);
        }

        // A null or disconnected realm yields null rather than an exception.
        if (realm != null && realm.isConnected())
        {
            try
            {
                final nNode obj = realm.findNode(name);
                leafNode = getLeafNode(name, obj);
            }
            catch (final nAdminIllegalArgumentException e)
            {
                final Object[] param = { name, realm.getName() };
                _logger.error(Messages.getMessage("NUMSPME0118", param));
                throw new NirvanaSPMException("NUMSPME0118", param, e);
            }
        }
        return leafNode;
    }

    /**
     * Retrieves a leaf node.
     * 
     * @param name
     * @param obj
     * @return nLeafNode
     * @throws NirvanaSPMException
     */
    private nLeafNode getLeafNode(final String name, final nNode obj) throws NirvanaSPMException
    {
        nLeafNode leafNode = null;
        // A null node matches neither branch, so null is returned.
        if (obj instanceof nLeafNode)
        {
            leafNode = (nLeafNode) obj;
        }
        else if (obj instanceof nContainer)
        {
            try
            {
                leafNode = getLeafNode(name, ((nContainer) obj).findNode(name));
            }
            catch (final nAdminIllegalArgumentException e)
            {
                final Object[] param = { name, realm.getName() };
                _logger.error(Messages.getMessage("NUMSPME0118", param));
                throw new NirvanaSPMException("NUMSPME0118", param, e);
            }
        }
        return leafNode;
    }

    /**
     * Deletes a channel or queue from the current realm.
     * 
     * @param leafNode
     * @return boolean
     * @throws NirvanaSPMException
     */
    public boolean deleteNode(final nLeafNode leafNode) throws NirvanaSPMException
    {
        boolean deleted = false;

        try
        {
            // Returns true or throws: the helper below always throws, so false is never returned.
            realm.delLeafNode(leafNode);
            deleted = true;
        }
        catch (nUnknownRemoteRealmException | nSessionPausedException | nSecurityException
                | nChannelNotFoundException | nSessionNotConnectedException | nUnexpectedResponseException
                | nRequestTimedOutException | nIllegalArgumentException e)
        {
            final Object[] param = { leafNode.getName(), realm.getName() };
            _logger.error(Messages.getMessage("NUMSPME0141", param));
            throwNirvanaSPMException("NUMSPME0141", param, e);
        }
        return deleted;
    }

    /**
     * Updates an existing channel or queue with the specified configuration.
     * 
     * @param origNode
     * @param newAttr
     * @param tempAttr
     * @return nLeafNode
     * @throws NirvanaSPMException
     */
    public nLeafNode updateNode(final nLeafNode origNode, final nChannelAttributes newAttr,
            final nChannelAttributes tempAttr) throws NirvanaSPMException
    {
        // Null attributes are treated as "nothing to do" and return null without touching the
        // realm.
        if (newAttr == null || tempAttr == null)
        {
            return null;
        }
        try
        {
            // Copy the original node to a temporary node with tempAttr.
            origNode.copy(true, tempAttr, origNode.getACLs(), null);

            // Find the temp node.
            nLeafNode tmpnode = null;
            // Polls up to 10 times, 10 ms apart (about 100 ms), for the temporary copy to appear.
            // On interrupt the flag is restored and polling continues.
            for (int retries = 0; tmpnode == null && retries < 10; ++retries)
            {
                tmpnode = (nLeafNode) realm.findNode(tempAttr.getName());
                try
                {
                    Thread.sleep(10);
                }
                catch (final InterruptedException ie)
                {
                    Thread.currentThread().interrupt();
                }
            }

            // The original is still intact here, so returning null leaves the realm unchanged.
            if (tmpnode == null)
            {
                return null;
            }

            // The original is removed before the copy under newAttr is made, so newAttr may reuse
            // the original's name. From here until the copy succeeds, only the temporary node
            // holds the data.
            realm.delLeafNode(origNode);

            // Recreate the node from the temp node with newAttr.
            tmpnode.copy(realm, true, newAttr, tmpnode.getACLs(), null);

            // The temporary node is deleted only after the recreated node exists.
            realm.delLeafNode(tmpnode);

            // Now, find the new node
            return (nLeafNode) realm.findNode(newAttr.getName());
        }
        catch (final nUnsupportedCopyException uce)
        {
            final Object[] param = { origNode.getName(), realm.getName() };
            _logger.error(Messages.getMessage("NUMSPME0144", param));
            throwNirvanaSPMException("NUMSPME0144", param, uce);
        }
        catch (final nIllegalArgumentException iae)
        {
            final Object[] param = { origNode.getName(), realm.getName() };
            _logger.error(Messages.getMessage("NUMSPME0143", param));
            throwNirvanaSPMException("NUMSPME0143", param, iae);
        }
        catch (nUnknownRemoteRealmException | nSessionPausedException | nSecurityException
                | nChannelNotFoundException | nSessionNotConnectedException | nUnexpectedResponseException
                | nRequestTimedOutException | nBaseAdminException e)
        {
            final Object[] param = { origNode.getName(), realm.getName() };
            _logger.error(Messages.getMessage("NUMSPME0142", param));
            throwNirvanaSPMException("NUMSPME0142", param, e);
        }
        return null;
    }

    /**
     * Throws the NirvanaSPMException
     * 
     * @param messageKey
     * @param e
     * @throws NirvanaSPMException
     */
    public void throwNirvanaSPMException(final String messageKey, final Exception e) throws NirvanaSPMException
    {
        // Always throws. The cause is attached via initCause, since the constructor used takes no
        // cause.
        _logger.error(messageKey, e);
        final NirvanaSPMException exception = new NirvanaSPMException(messageKey, this);
        exception.initCause(e);
        throw exception;
    }

    /**
     * Throws the NirvanaSPMException
     * 
     * @param messageKey
     * @param param
     * @param e
     * @throws NirvanaSPMException
     */
    public void throwNirvanaSPMException(final String messageKey, final Object[] param, final Exception e)
            throws NirvanaSPMException
    {
        // Always throws. Callers may rely on control not returning.
        _logger.error(messageKey, e);
        final NirvanaSPMException exception = new NirvanaSPMException(messageKey, param, this);
        exception.initCause(e);
        throw exception;
    }

    /**
     * Builds a map holding the type of namespace character used in the name
     * (0 none, 1 "::", 2 "/").
     * 
     * @param name
     * @return Map<String, String>
     */
    public static Map<String, String> getTypeProperties(final String name)
    {

        final Map<String, String> typeProp = new TreeMap<String, String>();

        int origCharType = 0;
        // "::" is checked first, so "a/b::c" is type 1. Example: "a::b" gives "1", "/a/b" gives
        // "2", "ab" gives "0".
        if (name.contains(NAMESPACE_CHARS_COLONS))
        {
            origCharType = 1;
        }
        else if (name.contains(NAMESPACE_CHARS_FORWARD_SLASH))
        {
            origCharType = 2;
        }
        typeProp.put(TYPE_NS_PROP, Integer.toString(origCharType));
        return typeProp;
    }

    /**
     * Retrieve the namespace character type from the configuration instance
     * attributes
     * 
     * @param configurationInstance
     * @return int
     */
    public static int getTypeNSProperty(final ConfigurationInstance configurationInstance)
    {
        final Map<String, String> typeProp = configurationInstance.getAttributes();
        int origCharType = 0;
        // Null attributes give type 0. A map without TYPE_NS_PROP passes null to Integer.parseInt,
        // which throws NumberFormatException.
        if (typeProp != null)
        {
            origCharType = Integer.parseInt(typeProp.get(TYPE_NS_PROP));
        }

        return origCharType;
    }

    /**
     * Resolve the namespace character and return the corresponding naming
     * string
     * 
     * @param name
     * @param replacement
     * @return String
     * 
     */
    public static String resolveNameSpaceChars(final String name, final int replacement)
    {
        String newTypeName = null;
        if (replacement == 1)
        {
            newTypeName = substituteNamespaceChars(name, NAMESPACE_CHARS_COLONS);
        }
        else if (replacement == 2)
        {
            // A leading "/" is dropped first, so "/a/b" becomes "a--b" rather than "--a--b". An
            // empty name throws StringIndexOutOfBoundsException on charAt(0).
            if (NAMESPACE_CHARS_FORWARD_SLASH.equals(String.valueOf(name.charAt(0))))
            {
                newTypeName = substituteNamespaceChars(name.substring(1), NAMESPACE_CHARS_FORWARD_SLASH);
            }
            else
            {
                newTypeName = substituteNamespaceChars(name, NAMESPACE_CHARS_FORWARD_SLASH);
            }
        }
        else
        {
            // Type 0 and any other value leave the name unchanged.
            newTypeName = name;
        }
        return newTypeName;
    }

    /**
     * Resolve the replacement characters with corresponding namespace chars
     * 
     * @param id
     * @param origChars
     * @return String
     */
    public static String resolveReplacementChars(final String id, final int origChars)
    {
        String configTypeName = id;
        // Both types revert to "/" with a leading slash. Example: "a--b" with type 1 or 2 gives
        // "/a/b".
        if (origChars == 1 || origChars == 2)
        {
            configTypeName = "/" + revertToNamespaceChars(configTypeName, NAMESPACE_CHARS_FORWARD_SLASH);
        }
        return configTypeName;
    }

    /**
     * Replace the namespace with replacement chars.
     * 
     * @param orginalName
     * @param namespaceChars
     * @return String
     */
    public static String substituteNamespaceChars(final String orginalName, final String namespaceChars)
    {
        // replaceAll takes a regex. "::" and "/" have no special meaning there, so they match
        // literally.
        return orginalName.replaceAll(namespaceChars, NAMESPACE_REPALCEMENT_CHARS);
    }

    /**
     * Revert to the original name from replacement chars
     * 
     * @param orginalName
     * @param origChars
     * @return String
     */
    public static String revertToNamespaceChars(final String orginalName, final String origChars)
    {
        // Every "--" is reverted, including one that was in the name before substitution.
        return orginalName.replaceAll(NAMESPACE_REPALCEMENT_CHARS, origChars);
    }

    /**
     * Reads all the bytes from the file.
     * 
     * @param file
     * @return the file content, or null if the file does not exist
     * @throws IOException
     */
    public static byte[] readAllBytes(final File file) throws IOException
    {
        if (!file.exists())
        {
            return null;
        }

        // The length is cast to int, so files of 2 GB or more do not fit this array.
        final byte[] ret = new byte[(int) file.length()];
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
            fis.read(ret, 0, ret.length);
        }
        finally
        {
            // Closing in finally releases the stream even when read throws.
            if (fis != null)
            {
                fis.close();
            }
        }
        return ret;
    }

    /**
     * Validate if nirvana name contains valid characters.
     * 
     * @param name
     *            channel/queue name
     * @return true if the name matches the allowed pattern
     */
    public static boolean validateNameChars(String name)
    {
        // URI_FRIENDLY_PATTERN requires a word character first, then word characters, '-', '.', or
        // '~'.
        Pattern uriPattern = Pattern.compile(URI_FRIENDLY_PATTERN);
        // Namespace separators are replaced with '--' before validating.
        name = replaceNamespace(name);
        // Example: "/a/b" and "a::b" both become "a--b" and match. "-a" fails because of its first
        // character.
        return uriPattern.matcher(name).matches();
    }

    /**
     * Replace the name space pattern of channel/queue name
     * 
     * @param orginalName
     *            channel/queue name
     */
    private static String replaceNamespace(String orginalName)
    {
        orginalName = orginalName.replaceAll(NAMESPACE_CHARS_COLONS, NAMESPACE_REPALCEMENT_CHARS);
        // The leading "/" is stripped before the remaining slashes are replaced, so the result
        // does not start with "--".
        orginalName = orginalName.startsWith(NAMESPACE_CHARS_FORWARD_SLASH) ? orginalName.substring(1) : orginalName;
        return orginalName.replaceAll(NAMESPACE_CHARS_FORWARD_SLASH, NAMESPACE_REPALCEMENT_CHARS);
    }

    /**
     * Resolve the name-space of origin character.
     * 
     * @param name
     * @param orginChar
     * @return
     */
    public static String resolveNameSpaceCharsForDisplayName(String name, int orginChar)
    {
        String displayName = name;
        if (orginChar == 1)
        {
            // Example: "a::b" gives "/a/b".
            displayName = NAMESPACE_CHARS_FORWARD_SLASH + (displayName.replaceAll(NAMESPACE_CHARS_COLONS, NAMESPACE_CHARS_FORWARD_SLASH));
        }
        else if (orginChar == 2)
        {
            // Example: "a/b" gives "/a/b". "/a/b" is returned unchanged.
            displayName = displayName.startsWith(NAMESPACE_CHARS_FORWARD_SLASH) ? displayName : NAMESPACE_CHARS_FORWARD_SLASH + displayName;
        }
        return displayName;
    }

    /**
     * Enum for channel or queue types.
     */
    public static enum NodeTypes
    {
        /**
         * toString returns the display text, which is not always the constant name: OFFHEAP gives
         * "Off_Heap".
         */
        RELIABLE("Reliable"), PERSISTENT("Persistent"), MIXED("Mixed"), SIMPLE("Simple"), TRANSIENT("Transient"), OFFHEAP(
                "Off_Heap"), PAGED("Paged");
        private final String text;

        private NodeTypes(final String text)
        {
            this.text = text;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }
}
