package com.zallador.platform.migration.transform;

import java.io.File;

/**
 * Passes the value through unchanged, including null and empty values, with no checks of its own.
 */
public class RenameTransformer implements PropertyTransformer
{
	@Override
	public String transform(String propertyToRename, String propertyValueToTransform, File sourceFile, File destinationFile, String sourceDirectory, String destinationDirectory)
	{
		/* If the transform value of this property differs from the propertyToRename, property
		 * will be added to destination file with value of the transform value. NO CHANGES on source file
		 * 
		 * Set the same property value if you do ONLY a rename. --> No magic value. Just a rename!!
		 */
		
		return propertyValueToTransform;
	}
}
