/* Stand-in for com.pcbsys.nirvana.client.nStoreProperties of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the storage settings of a channel or queue. */
package com.pcbsys.nirvana.client;

public class nStoreProperties {
    private boolean syncOnEachWrite, multicast, cacheOnReload = true, enableCaching = true, honorCapacityWhenFull, performAutomaticMaintenance;
    private int multiFileEventsPerSpindle, priority = 4, stampDictionary, syncBatchTime, syncMaxBatchSize;
    private String fanoutArchiveTarget;

    public void copy(nStoreProperties o) {
        syncOnEachWrite = o.syncOnEachWrite; multicast = o.multicast; cacheOnReload = o.cacheOnReload; enableCaching = o.enableCaching;
        honorCapacityWhenFull = o.honorCapacityWhenFull; performAutomaticMaintenance = o.performAutomaticMaintenance;
        multiFileEventsPerSpindle = o.multiFileEventsPerSpindle; priority = o.priority; stampDictionary = o.stampDictionary;
        syncBatchTime = o.syncBatchTime; syncMaxBatchSize = o.syncMaxBatchSize; fanoutArchiveTarget = o.fanoutArchiveTarget;
    }

    public boolean canSyncOnEachWrite() { return syncOnEachWrite; }
    public boolean getSyncEachWrite() { return syncOnEachWrite; }
    public void setSyncOnEachWrite(boolean b) { syncOnEachWrite = b; }
    public boolean enableMulticast() { return multicast; }
    public void enableMulticast(boolean b) { multicast = b; }
    public boolean getEnableMulticast() { return multicast; }
    public boolean getCacheOnReload() { return cacheOnReload; }
    public void setCacheOnReload(boolean b) { cacheOnReload = b; }
    public boolean getEnableCaching() { return enableCaching; }
    public void setEnableCaching(boolean b) { enableCaching = b; }
    public boolean getHonorCapacityWhenFull() { return honorCapacityWhenFull; }
    public boolean getHonourCapacity() { return honorCapacityWhenFull; }
    public void setHonorCapacityWhenFull(boolean b) { honorCapacityWhenFull = b; }
    public boolean getPerformAutomaticMaintenance() { return performAutomaticMaintenance; }
    public boolean getAutoMaintenance() { return performAutomaticMaintenance; }
    public void setPerformAutomaticMaintenance(boolean b) { performAutomaticMaintenance = b; }
    public int getMultiFileEventsPerSpindle() { return multiFileEventsPerSpindle; }
    public int getEventsPerSpindle() { return multiFileEventsPerSpindle; }
    public void setMultiFileEventsPerSpindle(int i) throws nIllegalArgumentException {
        if (i < 0) {
            throw new nIllegalArgumentException("Events per spindle must not be negative: " + i);
        }
        multiFileEventsPerSpindle = i;
    }
    public int getPriority() { return priority; }
    public void setPriority(int i) throws nIllegalArgumentException {
        if (i < 0 || i > 9) {
            throw new nIllegalArgumentException("Priority must be 0..9: " + i);
        }
        priority = i;
    }
    public int getStampDictionary() { return stampDictionary; }
    public void setStampDictionary(int i) { stampDictionary = i; }
    public int getSyncBatchTime() { return syncBatchTime; }
    public void setSyncBatchTime(int i) { syncBatchTime = i; }
    public int getSyncMaxBatchSize() { return syncMaxBatchSize; }
    public int getSyncBatchSize() { return syncMaxBatchSize; }
    public void setSyncMaxBatchSize(int i) { syncMaxBatchSize = i; }
    public String getFanoutArchiveTarget() { return fanoutArchiveTarget; }
    public void setFanoutArchiveTarget(String s) { fanoutArchiveTarget = s; }
}
