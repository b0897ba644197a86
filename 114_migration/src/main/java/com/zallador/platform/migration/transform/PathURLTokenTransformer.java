/*
 * Rewrites path properties with PathTransformer's non-copying logic, then resolves install tokens
 * through TokenTransformer. One sshd key setting is special-cased and replaced directly with a
 * token path.
 */
package com.zallador.platform.migration.transform;

import com.zallador.platform.migration.LogUtil;

import java.io.File;

public class PathURLTokenTransformer extends PathTransformer
{

    /**
     * These four values together select the single bypass case: the keyFile property, in a file
     * whose name ends with com.zallador.sshd.pid.properties, with the exact value
     * ../configuration/sshd.key.
     */
    private static String CONF_SSH_KEY_NEW = "@path:osgi.configuration.area/sshd.key";
    private static String CONF_SSH_KEY_OLD = "../configuration/sshd.key";
    private static String CONF_SSH_KEY_FILENAME = "com.zallador.sshd.pid.properties";
    private static String CONF_SSH_KEY_PROPERTY = "keyFile";

    @Override
    public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile,
        String sourceDirectory, String destinationDirectory)
    {

        if ( propertyValueToTransform != null && !"".equals(propertyValueToTransform) )
        {

            // special handling com.zallador.sshd.pid.properties
            if ( sourceFile.getName().endsWith(CONF_SSH_KEY_FILENAME) && property.equals(CONF_SSH_KEY_PROPERTY)
                && propertyValueToTransform.equals(CONF_SSH_KEY_OLD) )
            {

                LogUtil.debug("PathURLTokenTransformer special handling property:" + property + " value returned:"
                    + CONF_SSH_KEY_NEW);
                // The token value is returned directly and skips both the path step and the token
                // step.
                return CONF_SSH_KEY_NEW;

            }

            // transform the path, then the tokens

            String newvalue;
            
            
                // The six-argument form passes false for ignoreFileExists and
                // tryResolveRelativePath, so a relative value such as conf/a.txt comes back
                // unchanged.
                newvalue =
                    super.transform(property, propertyValueToTransform, sourceFile, destinationFile, sourceDirectory,
                        destinationDirectory);
     

            // transform in install tokens (@tokens)
            TokenTransformer tokenTrans = new TokenTransformer();
            return tokenTrans.transform(property, newvalue, sourceFile, destinationFile, sourceDirectory,
                destinationDirectory);
        }
        else
        {
            // A null or empty value is logged as an error and returns null.
            LogUtil.error("OGIMIGE0103", property, sourceFile);
            return null;
        }
    }
}
