/*
 * Describes one UI property with its key, display name, type, format and secure flag, all set once
 * in the constructor and exposed through getters only. Equality and hash code use the key alone.
 * So two instances with the same key but different display name, type, format or flag count as
 * equal and replace each other in hash-based collections, while toString still prints all five
 * fields.
 */
package com.zallador.platform.management.template.composite.common.impl;

import com.zallador.platform.management.common.template.composite.UiMetadataProperty;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

public class UiMetadataPropertyImpl implements UiMetadataProperty
{
	private String key = null;
	private String displayName = null;
	private String type = null;
	private String format = null;
	/**
	 * A Boolean object rather than a primitive, so isSecure can return null when no flag was
	 * given, a third state besides true and false.
	 */
	private Boolean secure = null;
	
	/**
	 * @param key
	 * @param displayName
	 * @param type
	 * @param format
	 * @param secure
	 */
	public UiMetadataPropertyImpl(String key, String displayName, String type, String format, Boolean secure)
	{
		super();
		this.key = key;
		this.displayName = displayName;
		this.type = type;
		this.format = format;
		this.secure = secure;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.template.composite.UiMetadataProperty#getKey()
	 */
	@Override
	public String getKey()
	{
		return key;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.template.composite.UiMetadataProperty#getDisplayName()
	 */
	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.template.composite.UiMetadataProperty#getType()
	 */
	@Override
	public String getType()
	{
		return type;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.template.composite.UiMetadataProperty#getFormat()
	 */
	@Override
	public String getFormat()
	{
		return format;
	}

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.template.composite.UiMetadataProperty#isSecure()
	 */
	@Override
	public Boolean isSecure()
	{
		return secure;
	}



	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Only the key feeds the hash, which keeps it consistent with equals, since equal objects
		// share a key.
		return HashTools.getHashCode(new Object[] { this.key });
	}



	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Because && short-circuits, the cast to UiMetadataPropertyImpl is reached only after
		// isSameClass returns true. An identical reference then succeeds without comparing fields.
		return EqualityTools.isSameClass(this, obj) && 
			(EqualityTools.isSameObject(this, obj) || isLogicallyEqual((UiMetadataPropertyImpl)obj));
	}
	private boolean isLogicallyEqual(UiMetadataPropertyImpl other)
	{
		// Only the key is compared; display name, type, format and the secure flag play no part in
		// equality.
		return EqualityTools.nullAgnosticEquals(this.key, other.key);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return String.format("UiMetadataPropertyImpl [key=%s, displayName=%s, type=%s, format=%s, secure=%s]",
				this.key, this.displayName, this.type, this.format, this.secure);
	}

}
