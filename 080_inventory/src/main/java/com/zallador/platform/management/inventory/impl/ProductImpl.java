/*
 * Immutable value object for one installed product, filled by ProductFactoryImpl. Equality and
 * hashing use only the id, and toString is built once and cached.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.common.inventory.Version;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

import java.io.File;
import java.util.Date;

public class ProductImpl implements ProductEx {

	private final String id;
	private final String group;
	private final Version version;
	private final String canonicalId;
	private final String code;
	private final String parentId;
	private final String displayName;
	private final File installDirectory;
	private final File profileDirectory;
	private final File suiteInstallDirectory;
	private final Date installTime;

	/**
	 * Lazy cache for toString. Every field it reads is final, so the cached text never goes stale.
	 */
	private String stringRepresentation;

	/**
	 * installTime must be non-null because it is copied here, and version must be non-null before
	 * toString is called.
	 */
	public ProductImpl(final String canonicalId, final String id, final String parentId, final String displayName, final Version version, final String group,
			final File installDirectory, final File profileDirectory, final String code,final File suiteInstallDirectory,Date installTime) {
		this.canonicalId = canonicalId;
		this.id = id;
		this.parentId = parentId;
		this.displayName = displayName;
		this.version = version;
		this.group = group;
		this.installDirectory = installDirectory;
		this.profileDirectory = profileDirectory;
		this.code = code;
		this.suiteInstallDirectory = suiteInstallDirectory;
		// Copied on the way in and again in getInstallTime, so callers cannot change the stored
		// time through a shared Date.
		this.installTime = new Date(installTime.getTime());
	}

	public String getCanonicalId() {
		return canonicalId;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public Version getVersion() {
		return version;
	}

	public String getGroup() {
		return group;
	}

	public String getCode() {
		return code;
	}

	public File getProfileDir() {
		return profileDirectory;
	}

	@Override
	public File getSuiteInstallDirectory() {
		return suiteInstallDirectory;
	}

	public Date getInstallTime() {
		return new Date(this.installTime.getTime());
	}

	/**
	 * Hashes only the id, matching equals.
	 */
	@Override
	public int hashCode() {
		return HashTools.getHashCode(new Object[]{id});
	}

	/**
	 * Identity is the id alone: two products with the same id are equal whatever their version or
	 * directories, which fits the factory keying products by id.
	 */
	@Override
	public boolean equals(Object o) {
		return EqualityTools.isSameClass(this, o) && (EqualityTools.isSameObject(this, o) || isLogicallyEqual((ProductImpl) o));
	}

	private boolean isLogicallyEqual(ProductImpl other) {
		return EqualityTools.nullAgnosticEquals(id, other.id);
	}

	// TODO we should consider the verbosity of this method on a non debug level? to reduce noise
	@Override
	public String toString() {
		// Built on the first call. version.getString() is called here, so a null version fails at
		// this point.
		if (stringRepresentation == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Product [");
			sb.append("displayName=");
			sb.append(displayName);
			sb.append(", installDir=");
			sb.append(installDirectory);
			sb.append(", id=");
			sb.append(id);
			sb.append(", canonicalId=");
			sb.append(canonicalId);
			sb.append(", parentId=");
			sb.append(parentId);
			sb.append(", code=");
			sb.append(code);
			sb.append(", group=");
			sb.append(group);
			sb.append(", profileDir=");
			sb.append(profileDirectory);
			sb.append(", version=");
			sb.append(version.getString());
			sb.append(", suiteInstallDirectory=");
			sb.append(suiteInstallDirectory);
			sb.append(", installTime=");
			sb.append(installTime);
			sb.append(']');
			stringRepresentation = sb.toString();
		}

		return stringRepresentation;
	}

}
