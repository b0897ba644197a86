/*
 * Identifies a stored credential by user name, runtime component id and port alias, turning the
 * three values into one "spm::"-prefixed string key. Equality and hashing are based on the same
 * three fields, so keys built from equal values match each other.
 */
package com.zallador.platform.management.security.common.datastore.impl;

import com.zallador.platform.management.common.security.datastore.CredentialsDataStoreKey;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

public class SpmCredentialsDataStoreKeyImpl implements CredentialsDataStoreKey {

    private final String     userName;
    private final String     runtimeComponentId;
    private final String     portAlias;

    public SpmCredentialsDataStoreKeyImpl(String userName, String runtimeComponentId, String portAlias) {
        this.userName = userName;
        this.runtimeComponentId = runtimeComponentId;
        this.portAlias = portAlias;
    }

    @Override
    public String encodeKey() {
        // Fields are joined with "|" in a fixed order, for example ("ann", "rc1", "p1") becomes
        // "spm::ann|rc1|p1".
        return "spm::" + this.userName + "|" + this.runtimeComponentId + "|" + this.portAlias;
    }

    public String getUserName() {
        return userName;
    }

    public String getRuntimeComponentId() {
        return runtimeComponentId;
    }

    public String getPortAlias() {
        return portAlias;
    }

    @Override
    public String toString() {
        return "CredentialsDataStoreKey [userName=" + this.userName + ", runtimeComponentId=" + this.runtimeComponentId + ", portAlias=" + this.portAlias + "]";
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal keys share a hash code.
        return HashTools.getHashCode(new Object[] { portAlias, runtimeComponentId, userName });
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check skips field comparison, and the cast is reached only after
        // EqualityTools confirms the same class.
        return EqualityTools.isSameClass(this, obj) && (EqualityTools.isSameObject(this, obj) || obj != null && isLogicallyEqual((SpmCredentialsDataStoreKeyImpl) obj));
    }

    private boolean isLogicallyEqual(SpmCredentialsDataStoreKeyImpl other) {
        // All three fields must match for logical equality.
        return EqualityTools.nullAgnosticEquals(this.portAlias, other.portAlias) && EqualityTools.nullAgnosticEquals(this.runtimeComponentId, other.runtimeComponentId)
               && EqualityTools.nullAgnosticEquals(this.userName, other.userName);
    }
    
    
}
