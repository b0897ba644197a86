package com.zallador.platform.management.common.inventory;

import java.util.Collection;
import java.util.Date;

/**
 * Information about a Fix.
 * 
 */
public interface Fix extends InventoryArtifact {

    /**
     * Retrieve the name of the fix.
     *
     * @return The name. 
     */
    public String getDisplayName();

    /**
     * Retrieve the name of the group - eg ROLLUP
     *
     * @return The name. 
     */
    public String getGroup();

    /**
     * Retrieve internal number of the fix. 
     * Consists of four parts. All integer numbers: YYYY mm dd HHMM 
     *
     * @return The fix name.
     */
    public String getFixName();

    /**
     * Retrieve the fix id
     *
     * @return The fix id. 
     */
    public String getFixID();

    /**
     * Retrieve the fix identifier
     * Consists of 4 parts with "." as separators. All integer numbers: YYYY.mm.dd.HHMM 
     *
     * @return The id. 
     */
    @Override
    public String getId();
    
    /**
     * Returns the version of fix. 
     * It pattern is YYYY-mm-dd
     *
     * @return The version.
     */
    public String getVersion();

    /**
     * Returns the date and time when the fix was installed.
     *
     * @return The installation time.
     */
    public Date getInstallDate();
    
    /**
     * @return The product ids the fix is for.
     */
    public Collection<String> getProductIds();

}
