/* Stand-in for com.pcbsys.nirvana.nJMS.Constants of the messaging realm server's JMS library (com.pcbsys.*, not served anywhere): the JMS defaults used when a destination is made. */
package com.pcbsys.nirvana.nJMS;

public class Constants {
    public static boolean useJMSEngine() { return Boolean.getBoolean("nirvana.useJMSEngine"); }
    public static boolean enableAutoMaintenance() { return Boolean.getBoolean("nirvana.enableAutoMaintenance"); }
    public static int getGlobalStoreCapacity() { return Integer.getInteger("nirvana.globalStoreCapacity", 0); }
}
