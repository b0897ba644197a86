package com.zallador.platform.migration.transform;

import com.zallador.platform.migration.LogUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class CopyingURLTransformer extends CopyingPathTransformer
{
    @Override
    public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile,
        String sourceDirectory, String destinationDirectory)
    {

        if ( propertyValueToTransform != null && !"".equals(propertyValueToTransform) )
        {
            String newvalue = propertyValueToTransform;

            try
            {
                // check if it's a fileURL
                URL urlToTransform = new URL(propertyValueToTransform);
                if ( (urlToTransform.getProtocol() == null) || "file".equals(urlToTransform.getProtocol()) )
                {
                    newvalue =
                        super.transform(property, propertyValueToTransform, sourceFile, destinationFile,
                            sourceDirectory, destinationDirectory);
                }
            }
            // not a URL - just a path
            catch ( MalformedURLException e )
            {

                // A value with no URL protocol, such as /opt/src/pub/a.htm, throws
                // MalformedURLException, so it is handled as a plain file path.
                newvalue =
                    super.transform(property, propertyValueToTransform, sourceFile, destinationFile, sourceDirectory,
                        destinationDirectory);

            }

            return newvalue;
        }
        else
        {
            // A null or empty value is logged and returns null without reaching the path logic.
            LogUtil.error("OGIMIGE0103", property, sourceFile);
            return null;
        }
    }
}
