/*
 * Immutable CCE credential key. Its encodeKey form is "cce::" followed by node alias, user,
 * component and port, joined by '|'. That form is the handle stored in the password manager, and
 * the CCE comparator and the factory parser later split it. Equality and hashing use the same four
 * fields.
 */
package com.zallador.platform.management.security.common.datastore.impl;

import com.zallador.platform.management.common.security.datastore.CredentialsDataStoreKey;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

public class CceCredentialsDataStoreKeyImpl implements CredentialsDataStoreKey {

	private final String nodeAlias;
	private final String userName;
	private final String runtimeComponentId;
	private final String portAlias;

	public CceCredentialsDataStoreKeyImpl(final String nodeAlias, final String userName, final String runtimeComponentId, final String portAlias) {
		this.nodeAlias = nodeAlias;
		this.userName = userName;
		this.runtimeComponentId = runtimeComponentId;
		this.portAlias = portAlias;
	}

	@Override
	public String encodeKey() {
		// A field containing '|' adds elements, so the factory parser rejects the handle and the
		// comparator throws. A null field is written as the text "null".
		return "cce::" + nodeAlias + "|" + userName + "|" + runtimeComponentId + "|" + portAlias;
	}

	public String getNodeAlias() {
		return nodeAlias;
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
		return "CredentialsDataStoreKey [nodeAlias=" + nodeAlias + ", userName=" + userName + ", runtimeComponentId=" + runtimeComponentId + ", portAlias=" + portAlias + "]";
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as isLogicallyEqual, so equal keys hash alike.
		return HashTools.getHashCode(nodeAlias, portAlias, runtimeComponentId, userName);
	}

	@Override
	public boolean equals(final Object obj) {
		// The cast runs only once isSameClass has returned true. Identity short-circuits before
		// the field-by-field check.
		return EqualityTools.isSameClass(this, obj) &&
			(EqualityTools.isSameObject(this, obj) ||
			(obj != null && isLogicallyEqual((CceCredentialsDataStoreKeyImpl) obj)));
	}

	private boolean isLogicallyEqual(final CceCredentialsDataStoreKeyImpl other) {
		return EqualityTools.nullAgnosticEquals(nodeAlias, other.nodeAlias) &&
			EqualityTools.nullAgnosticEquals(portAlias, other.portAlias) &&
			EqualityTools.nullAgnosticEquals(runtimeComponentId, other.runtimeComponentId) &&
			EqualityTools.nullAgnosticEquals(userName, other.userName);
	}

}
