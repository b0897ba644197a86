/*
 * An immutable value describing one log: its id, alias, display name, last-modified time in epoch
 * milliseconds, and size. Equality and hashing use only the id, so two sources with the same id
 * count as one in a set even when their other fields differ.
 */
package com.zallador.platform.management.diagnostics.logretrieval.impl;

import com.zallador.platform.management.common.logretrieval.LogSource;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

import java.util.Date;

public class LogSourceImpl implements LogSource {

  private final int id;

  private final String alias;

  private final String displayName;

  private final long lastModifiedDate;

  private final long size;

  public LogSourceImpl(int id, String alias, String displayName, long lastModifiedDate, long size) {
    this.id = id;
    this.alias = alias;
    this.displayName = displayName;
    this.lastModifiedDate = lastModifiedDate;
    this.size = size;
  }

  public int getId() {
    return id;
  }

  @Override
  public String getAlias() {
    return alias;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  /**
   * A new Date is built on each call, so changing the returned object does not change the stored
   * time.
   */
  public Date getLastModifiedDate() {
    return new Date(lastModifiedDate);
  }

  public long getSize() {
    return size;
  }

  @Override
  public int hashCode() {
    return HashTools.getHashCode(new Object[] {id});
  }

  @Override
  public boolean equals(Object o) {
    // Objects are equal only when EqualityTools.isSameClass holds and they are either the same
    // object or share an id; hashCode uses the same id, keeping the two consistent.
    return (EqualityTools.isSameClass(this, o))
        && (EqualityTools.isSameObject(this, o) || isLogicallyEqual((LogSourceImpl) o));
  }

  private boolean isLogicallyEqual(LogSourceImpl other) {
    return (id == other.id);
  }
}
