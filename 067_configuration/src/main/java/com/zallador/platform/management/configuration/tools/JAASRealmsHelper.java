/*
 * Static helpers that convert between login context entries and their JAAS realm text form through
 * JaasConfigUtil. Each method catches any exception and rethrows it as a PlatformManagerException
 * with code SPMCFGE0201 and CommonJAASRealmsConfigurationManager as the reporting class.
 */
package com.zallador.platform.management.configuration.tools;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.spi.CommonJAASRealmsConfigurationManager;
import com.zallador.security.sin.jaas.util.JaasConfigUtil;
import com.zallador.security.sin.jaas.util.SAGLoginContextEntry;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;

public class JAASRealmsHelper {

    /**
     * Wraps the one entry in a singleton set and returns the text JaasConfigUtil writes for it.
     */
    public static String getRealmFromEntry( SAGLoginContextEntry entry ) throws PlatformManagerException {
        try {
            StringBuffer entryToBuffer = JaasConfigUtil.convertSAGLoginContextEntries(Collections.singleton(entry));
            return entryToBuffer.toString();
        } catch (Exception ex) {
            throw new PlatformManagerException("SPMCFGE0201", ex, CommonJAASRealmsConfigurationManager.class); //$NON-NLS-1$
        }
    }
    
    /**
     * Parses realm text into entries; the LinkedHashSet keeps entries in insertion order.
     */
    public static LinkedHashSet<SAGLoginContextEntry> getEntriesFromString(String realm) throws PlatformManagerException {
        try {
            return JaasConfigUtil.getSAGLoginContextEntrys(realm);
        } catch (Exception ex) {
            throw new PlatformManagerException("SPMCFGE0201", ex, CommonJAASRealmsConfigurationManager.class); //$NON-NLS-1$
        }
    }

    /**
     * Same parsing as getEntriesFromString but reading from a file; any error while reading or
     * parsing surfaces as the same wrapped exception.
     */
    public static LinkedHashSet<SAGLoginContextEntry> parseJAASEntriesFromFile(File jaasConfigFile) throws PlatformManagerException {
        try {
            return JaasConfigUtil.getSAGLoginContextEntrys(jaasConfigFile);
        } catch (Exception ex) {
            throw new PlatformManagerException("SPMCFGE0201", ex, CommonJAASRealmsConfigurationManager.class); //$NON-NLS-1$
        }
    }
}
