/*
 * Wraps one version string, which the constructor does not check for null, and bases equality and
 * hashing on that string alone, so two instances built from equal strings act as the same key.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.common.inventory.Version;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

/**
 * An Immutable implementation of a {@link Version}.
 */
public class VersionImpl implements Version {
	
	private final String versionString;
	
	public VersionImpl(String version) {
		this.versionString = version;
	}
	
	
	public String getString() {
		return versionString;
	}
	

	public int hashCode() {
		return HashTools.getHashCode(new Object[]{versionString});
	}

	
	/**
	 * Only same-class instances can match; nullAgnosticEquals then decides on the two strings,
	 * including when they are null.
	 */
	public boolean equals(Object other) {
		return EqualityTools.isSameClass(this, other) 
		    && (EqualityTools.isSameObject(this, other) || isLogicallyEqual((VersionImpl)other));
	}
	
	
	private boolean isLogicallyEqual(VersionImpl other) {
		return EqualityTools.nullAgnosticEquals(versionString, other.versionString);
	}
}
