/*
 * Limits a path transformation to local values: a value that parses as a file URL, or that does
 * not parse as a URL at all, goes to the inherited PathTransformer logic, while any other URL,
 * such as http, is returned unchanged. A null or empty value is reported and yields null.
 */
package com.zallador.platform.migration.transform;

import com.zallador.platform.migration.LogUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class URLTransformer extends PathTransformer {

	public static final String FILE_PROTOCOL = "file";

	@Override
	public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile, String sourceDirectory, String destinationDirectory) {
		String newvalue = null;		
		if (propertyValueToTransform == null || "".equals(propertyValueToTransform)) {
			LogUtil.error("OGIMIGE0103", property, sourceFile);
			return newvalue;
		}
         try {
            URL urlToTransform = new URL(propertyValueToTransform);
            // Plain paths with no scheme make the URL constructor throw MalformedURLException, so
            // they reach the catch branch and are handled as paths as well.
            if (urlToTransform.getProtocol() == null || FILE_PROTOCOL.equals(urlToTransform.getProtocol())) {
                newvalue = super.transform(property, propertyValueToTransform, sourceFile, destinationFile, sourceDirectory, destinationDirectory);
                LogUtil.debug("URLTransformer transform 1 P:" +propertyValueToTransform + " NV:" + newvalue + " SF:" + sourceFile.getPath() + " DF:" + destinationFile.getPath()
                        + " SD:" + sourceDirectory + " DD:" + destinationDirectory);
                return newvalue;
            } 
            return propertyValueToTransform;
         }  catch (MalformedURLException e) {
            newvalue = super.transform(property, propertyValueToTransform, sourceFile, destinationFile, sourceDirectory, destinationDirectory);
            LogUtil.debug("URLTransformer transform 2 P:" +propertyValueToTransform + " NV:" + newvalue + " SF:" + sourceFile.getPath() + " DF:" + destinationFile.getPath()
                       + " SD:" + sourceDirectory + " DD:" + destinationDirectory);
                return newvalue;
          }
  }
}
