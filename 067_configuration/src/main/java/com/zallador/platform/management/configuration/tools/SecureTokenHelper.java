/*
 * Turns a password handle into an encrypted value through the caller's security context. A handle
 * starting with @secure: names a password held by a passman MBean reached over JMX; its clear text
 * is fetched with retrievePassword and encrypted. Other handles are encrypted as given, and a
 * missing context or handle yields an empty string.
 */
package com.zallador.platform.management.configuration.tools;

import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.slf4j.Logger;

public class SecureTokenHelper {
    
    private static final String TOKEN_SECURE = "@secure:"; //$NON-NLS-1$
    private static final String PASSMAN_MBEAN = "com.zallador:type=passman,version=1.0"; //$NON-NLS-1$
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static final String METHOD_PASSMAN_NAME = "retrievePassword"; //$NON-NLS-1$
    private static Logger logger = LoggerFactory.getSlf4jLogger(SecureTokenHelper.class);
    
    public static String encryptSecureHandlePassword (JmxConnectorFactoryService  jmxFactoryService ,
                                                      RuntimeComponent  runtimeComponent , 
                                                      String  handle ,
                                                      ConfigurationSecurityContext  securityContext ) 
            throws PlatformManagerException, IOException  {
        if (securityContext != null && handle != null )  {
            String clearTextPass  ;
            // For example, @secure:db sends db to retrievePassword, while a handle such as secret
            // skips JMX and is encrypted below.
            if( handle.startsWith( TOKEN_SECURE)) {
                String parsedHandle = handle.substring(TOKEN_SECURE.length());
                // try-with-resources closes the connector after each lookup; the MBean operation
                // takes one String argument, so the signature array names java.lang.String.
                try( JMXConnector jmxConnector = jmxFactoryService.getJmxConnector( runtimeComponent)) {
                    MBeanServerConnection serverConnection = jmxConnector.getMBeanServerConnection();
                    ObjectName oName = new ObjectName( PASSMAN_MBEAN);
                    char[] clearTextPassChars = (char[]) serverConnection.invoke(oName,
                            METHOD_PASSMAN_NAME,
                            new String[]{ parsedHandle},
                            new String[]{ String.class.getName()});
                    // No stored password for the handle: fall through and encrypt the handle itself
                    if( clearTextPassChars != null ) {
                        clearTextPass = new String( clearTextPassChars);
                        return  securityContext.encrypt( clearTextPass );
                    }
                } catch (Exception e ) {
                    // On any failure the factory's connector for this component is also closed
                    // before the error is wrapped and rethrown, so no partial result is returned.
                    logger.warn( "[SPMCFGW0200]", e);
                    jmxFactoryService.closeJmxConnector(runtimeComponent);
                    throw new PlatformManagerException(e );
                }

            }
            // Also reached when the MBean returns null, in which case the full handle, including
            // its @secure: prefix, is encrypted.
            return securityContext.encrypt(handle);
        }else {
            return EMPTY_STRING;
        }
    }
    
}
