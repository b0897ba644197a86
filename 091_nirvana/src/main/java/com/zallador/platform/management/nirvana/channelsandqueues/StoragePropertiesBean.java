/*
 * Carries a queue's storage settings as plain bean properties for XML and CSV/TSV output under the
 * StorageProperties root element, in the element order set by propOrder. There are no
 * CsvTsvProperty ids or XmlElement names here, so element names come from the accessor names.
 * equals and hashCode cover all twelve fields.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "StorageProperties")
@CsvTsvRootElement
@XmlType(propOrder = {"autoMaintenance", "honourCapacity", "enableCaching", "cacheOnReload",
  "enableMulticast", "syncEachWrite", "syncBatchSize", "syncBatchTime", "fanoutArchiveTarget",
  "priority", "eventsPerSpindle", "stampDictionary"
})
public class StoragePropertiesBean {
  private boolean autoMaintenance;
  
  private boolean honourCapacity;
  
  private boolean enableCaching;
  
  private boolean cacheOnReload;
  
  private boolean enableMulticast;
  
  private boolean syncEachWrite;
  
  // Batch size and batch time are kept as text, so this bean neither parses nor range-checks them,
  // and null is an allowed value.
  private String syncBatchSize;
  
  private String syncBatchTime;
  
  private String fanoutArchiveTarget;
  
  // priority and eventsPerSpindle are 0 when never set, and 0 is compared and hashed like any
  // other value.
  private int priority;
  
  private int eventsPerSpindle;
  
  private String stampDictionary;
  
  
  public boolean getAutoMaintenance() {
    return autoMaintenance;
  }
  public void setAutoMaintenance(boolean autoM) {
    this.autoMaintenance=autoM;
  }
  
  public boolean getHonourCapacity() {
    return honourCapacity;
  }
  public void setHonourCapacity(boolean hCapacity) {
    this.honourCapacity = hCapacity;
  }
  
  public boolean getEnableCaching() {
    return enableCaching;
  }
  public void setEnableCaching(boolean caching) {
    this.enableCaching=caching;
  }
  
  public boolean getCacheOnReload() {
    return cacheOnReload;
  }
  public void setCacheOnReload(boolean cachereload) {
    this.cacheOnReload=cachereload;
  }
  
  public boolean getEnableMulticast() {
    return enableMulticast;
  }
  public void setEnableMulticast(boolean multicast) {
    this.enableMulticast=multicast;
  }
 
  public boolean getSyncEachWrite() {
    return syncEachWrite;
  }
  public void setSyncEachWrite(boolean syncwrite) {
    this.syncEachWrite=syncwrite;
  }
  
  public String getSyncBatchSize() {
    return syncBatchSize;
  }
  public void setSyncBatchSize(String size) {
    this.syncBatchSize=size;
  }
  
  public String getSyncBatchTime() {
    return syncBatchTime;
  }
  public void setSyncBatchTime(String time) {
    this.syncBatchTime=time;
  }
  
  public String getFanoutArchiveTarget() {
    return fanoutArchiveTarget;
  }
  public void setFanoutArchiveTarget(String fanout) {
    this.fanoutArchiveTarget=fanout;
  }
  
  public int getPriority() {
    return priority;
  }
  public void setPriority(int priority) {
    this.priority=priority;
  }
  
  public int getEventsPerSpindle() {
    return eventsPerSpindle;
  }
  public void setEventsPerSpindle(int eventsPerSpindle) {
    this.eventsPerSpindle = eventsPerSpindle;
  }
  
  public String getStampDictionary() {
    return stampDictionary;
  }
  public void setStampDictionary(String stampDictionary) {
    this.stampDictionary = stampDictionary;
  }

  // Booleans add 1231 for true and 1237 for false, the constants Boolean.hashCode uses; ints are
  // added as they are, and null strings add 0. Starting from 1, a true autoMaintenance gives 31 *
  // 1 + 1231 = 1262 before the next field is mixed in.
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (autoMaintenance ? 1231 : 1237);
    result = prime * result + (cacheOnReload ? 1231 : 1237);
    result = prime * result + (enableCaching ? 1231 : 1237);
    result = prime * result + (enableMulticast ? 1231 : 1237);
    result = prime * result + eventsPerSpindle;
    result = prime * result + ((fanoutArchiveTarget == null) ? 0 : fanoutArchiveTarget.hashCode());
    result = prime * result + (honourCapacity ? 1231 : 1237);
    result = prime * result + priority;
    result = prime * result + ((stampDictionary == null) ? 0 : stampDictionary.hashCode());
    result = prime * result + ((syncBatchSize == null) ? 0 : syncBatchSize.hashCode());
    result = prime * result + ((syncBatchTime == null) ? 0 : syncBatchTime.hashCode());
    result = prime * result + (syncEachWrite ? 1231 : 1237);
    return result;
  }

  // Checks the same twelve fields as hashCode, so equal beans hash alike; the getClass test means
  // an instance of a subclass is never equal to an instance of this class.
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    StoragePropertiesBean other = (StoragePropertiesBean) obj;
    if (autoMaintenance != other.autoMaintenance) {
      return false;
    }
    if (cacheOnReload != other.cacheOnReload) {
      return false;
    }
    if (enableCaching != other.enableCaching) {
      return false;
    }
    if (enableMulticast != other.enableMulticast) {
      return false;
    }
    if (eventsPerSpindle != other.eventsPerSpindle) {
      return false;
    }
    // Each String field is compared so that two nulls match and a null never matches a non-null
    // value.
    if (fanoutArchiveTarget == null) {
      if (other.fanoutArchiveTarget != null) {
        return false;
      }
    } else if (!fanoutArchiveTarget.equals(other.fanoutArchiveTarget)) {
      return false;
    }
    if (honourCapacity != other.honourCapacity) {
      return false;
    }
    if (priority != other.priority) {
      return false;
    }
    if (stampDictionary == null) {
      if (other.stampDictionary != null) {
        return false;
      }
    } else if (!stampDictionary.equals(other.stampDictionary)) {
      return false;
    }
    if (syncBatchSize == null) {
      if (other.syncBatchSize != null) {
        return false;
      }
    } else if (!syncBatchSize.equals(other.syncBatchSize)) {
      return false;
    }
    // Batch settings compare as exact text, so "10" and "010" are unequal.
    if (syncBatchTime == null) {
      if (other.syncBatchTime != null) {
        return false;
      }
    } else if (!syncBatchTime.equals(other.syncBatchTime)) {
      return false;
    }
    if (syncEachWrite != other.syncEachWrite) {
      return false;
    }
    return true;
  }

  
}
