/*
 * Applies the URL-aware copying transformation and then passes its output through
 * TokenTransformer. Install tokens are therefore applied to the already rewritten path.
 */
package com.zallador.platform.migration.transform;

import com.zallador.platform.migration.LogUtil;

import java.io.File;

public class CopyingURLTokenTransformer extends CopyingURLTransformer
{


    @Override
    public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile,
        String sourceDirectory, String destinationDirectory)
    {

        if ( propertyValueToTransform != null && !"".equals(propertyValueToTransform) )
        {
            String newvalue = propertyValueToTransform;

            // check if it's a URL and transform, otherwise return the same string.
            newvalue =
                super.transform(property, propertyValueToTransform, sourceFile, destinationFile, sourceDirectory,
                    destinationDirectory);

            // transform in install tokens (@tokens)
            TokenTransformer tokenTrans = new TokenTransformer();
            // Token handling works on the result of the path step, not on the raw property value.
            return tokenTrans.transform(property, newvalue, sourceFile, destinationFile, sourceDirectory,
                destinationDirectory);
        }
        else
        {
            // A null or empty value is logged as an error and yields null before any path or file
            // work is done.
            LogUtil.error("OGIMIGE0103", property, sourceFile);
            return null;
        }
    }
}
