/*
 * Names one credentials entry by user name, runtime component id and port alias, and converts it
 * to and from a single string. encodeKey adds a fixed prefix and joins the three values with a
 * bar; isKey and parseCredentialsDataStoreKey split on that bar to get them back. equals and
 * hashCode both use the same three fields, so the key can serve as a map or set entry.
 */
package com.zallador.platform.management.core.security.datastore;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

public class CredentialsDataStoreKey {
    /**
     * DELIMITER_REGEX is the escaped form needed by String.split, where a bare | would be an empty
     * alternation and split the text between every character.
     */
    static final String PREFIX = "spm::";
    static final String DELIMITER = "|";
    static final String DELIMITER_REGEX = "\\|";
    private final String userName;
    private final String runtimeComponentId;
    private final String portAlias;

    public CredentialsDataStoreKey(String userName, String runtimeComponentId, String portAlias) {
        this.userName = userName;
        this.runtimeComponentId = runtimeComponentId;
        this.portAlias = portAlias;
    }

    public String encodeKey() {
        // A null field becomes the text "null": (alice, comp1, null) gives
        // "spm::alice|comp1|null", which parses back as the string "null", not as null.
        return "spm::" + this.userName + "|" + this.runtimeComponentId + "|" + this.portAlias;
    }

    public static boolean isKey(String key) {
        // String.split drops trailing empty parts, so an empty port alias yields only two parts
        // and the key is rejected; a bar inside any field adds a part and is rejected as well.
        return key.startsWith("spm::") && key.split("\\|").length == 3;
    }

    public static CredentialsDataStoreKey parseCredentialsDataStoreKey(String key) throws PlatformManagerException {
        if (!isKey(key)) {
            throw new PlatformManagerException(new IllegalArgumentException("Key: " + key + " is not a valid credentials store key."));
        } else {
            // replace removes every occurrence of the prefix, not only the leading one. Example:
            // "spm::alice|comp1|http" becomes "alice|comp1|http" and splits into alice, comp1 and
            // http.
            String noPrefixKey = key.replace("spm::", "");
            String[] splittedKey = noPrefixKey.split("\\|");
            String userName = splittedKey[0];
            String runtimeComponentId = splittedKey[1];
            String portAlias = splittedKey[2];
            return new CredentialsDataStoreKey(userName, runtimeComponentId, portAlias);
        }
    }

    public String getUserName() {
        return this.userName;
    }

    public String getRuntimeComponentId() {
        return this.runtimeComponentId;
    }

    public String getPortAlias() {
        return this.portAlias;
    }

    @Override
    public String toString() {
        return "CredentialsDataStoreKey [userName=" + this.userName + ", runtimeComponentId=" + this.runtimeComponentId + ", portAlias=" + this.portAlias + "]";
    }

    @Override
    public int hashCode() {
        return HashTools.getHashCode(new Object[]{this.portAlias, this.runtimeComponentId, this.userName});
    }

    @Override
    public boolean equals(Object o) {
        // The cast happens only after EqualityTools.isSameClass passes; the identity check then
        // skips the field comparison for the same instance.
        return !EqualityTools.isSameClass(this, o) ? false : EqualityTools.isSameObject(this, o) || this.isLogicallyEqual((CredentialsDataStoreKey) o);
    }

    private boolean isLogicallyEqual(CredentialsDataStoreKey other) {
        return EqualityTools.nullAgnosticEquals(this.portAlias, other.portAlias) && EqualityTools.nullAgnosticEquals(this.runtimeComponentId, other.runtimeComponentId) && EqualityTools.nullAgnosticEquals(this.userName, other.userName);
    }
}
