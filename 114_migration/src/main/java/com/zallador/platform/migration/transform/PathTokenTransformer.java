package com.zallador.platform.migration.transform;

import com.zallador.platform.migration.LogUtil;

import java.io.File;

/**
 * Transforms paths which contain old product directory to new path if the
 * referenced file already exists there, otherwise skips the property and gives
 * a warning. Takes care of absolute and relative paths.
 * 
 * <br>
 * DEPRECATED. use PathURLTokenTransformer if path can be a URL, otherwise use
 * PathTransformer.
 * 
 */
@Deprecated
public class PathTokenTransformer implements PropertyTransformer
{

	/**
	 * Returns null whenever the value cannot be migrated, so no unresolved path is written for the
	 * property.
	 */
	@Override
	public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile,
			String sourceDirectory, String destinationDirectory)
	{
		if (propertyValueToTransform == null || propertyValueToTransform.isEmpty())
		{
			LogUtil.debug("No transformation was done, property " + property + " value is empty.");
			return null;
		}

		LogUtil.debug("-------------------- Migrating property " + property + " --------------------");
		LogUtil.debug("Checking if path for property " + property + " which is " + propertyValueToTransform
				+ " is absolute, or relative, or contains source installation path inside.");

		String filePath = propertyValueToTransform;

		// paths with @ tokens are left to be resolved in the destination installation
		if (filePath.contains("@"))
		{
			LogUtil.debug("This path contains special tokens, which are expected to be resolved in the destination installation."
					+ filePath);
			return null;
		}

		File file = new File(filePath);

		// Comparisons use absolute forms, so a relative value is resolved against the working
		// directory here, not against either installation.
		String absoluteFilePath = file.getAbsolutePath();
		String absoluteSourceDir = new File(sourceDirectory).getAbsolutePath();
		String absoluteDestDir = new File(destinationDirectory).getAbsolutePath();

		// 1. First case - replace source with destination directory if the
		// prefix to migrate is part of the absolute path.
		if (absoluteFilePath.contains(absoluteSourceDir))
		{
			LogUtil.debug("The path: " + filePath + " contains source directory " + sourceDirectory
					+ " Check if destination file exists there.");

			// replace swaps every occurrence of the source directory, and contains above matches
			// it anywhere in the path, not only as a prefix. Example: source /opt/a, destination
			// /opt/b, value /opt/a/conf/x.cnf gives /opt/b/conf/x.cnf.
			String newFilePath = absoluteFilePath.replace(absoluteSourceDir, absoluteDestDir);

			if (new File(newFilePath).exists())
			{
				LogUtil.debug("The path: " + filePath + " was transformed to: " + newFilePath
						+ " Writing this to the new configuration.");
				return newFilePath;

			}
			else
			{
				// If there is not already an existing file in the destination
				// directory we cannot migrate this automatically. The file has
				// to be migrated otherwise or manually by the user.
				LogUtil.debug("The path: " + filePath + " was transformed to: " + newFilePath
						+ " but the file was not found...");
				LogUtil.warning("OGIMIGW0008", filePath);
				LogUtil.debug("File contains source installation path. File not found by replacing with destination installation path. Check if the file was migrated and if not migrate it manually."
						+ filePath);
				LogUtil.debug("-------------------- End migrating property " + property + " --------------------");
				return null;
			}
		}
		else
		{
			// The file exists at its own path, returning without changes.
			boolean isFile = file.isFile();
			boolean exists = file.exists();
			// An existing file outside the source installation is kept as it is. A path naming an
			// existing directory falls through to the relative check below.
			if (isFile && exists)
			{
				LogUtil.debug("There is a file with this absolute file path: " + filePath);
				return propertyValueToTransform;

			}
			else if (!isFile)
			{
				LogUtil.debug("There is no file with this absolute file path: " + filePath
						+ " Trying to find it by looking into source installation directory.");
			}
		}

		// 2. Last case - relative path. Check if the file already exists at
		// the new location.

		String relativeToSourceFilePathString = sourceDirectory + filePath;

		// The directories are joined to the value by plain concatenation, so sourceDirectory needs
		// a trailing separator: /opt/src/ plus conf/a.txt gives /opt/src/conf/a.txt, but /opt/src
		// gives /opt/srcconf/a.txt.
		File relativeToSourceFile = new File(relativeToSourceFilePathString);

		if (relativeToSourceFile.isFile() && relativeToSourceFile.exists())
		{
			LogUtil.debug("File found inside source installation. Searching it in the destination installation...");

			String relativeToDestinationFilePathString = destinationDirectory + filePath;

			File relativeToDestinationFile = new File(relativeToDestinationFilePathString);

			// The relative value is returned unchanged only when the file exists in both
			// installations, since it then resolves the same way in the destination.
			if (relativeToDestinationFile.isFile() && relativeToDestinationFile.exists())
			{
				LogUtil.debug("Found the file in destination installation. This is a safe migration.");
				LogUtil.debug("-------------------- End migrating property " + property + " --------------------");
				return propertyValueToTransform;
			}

		}

		LogUtil.debug("Referenced file was found in the source installation but was not found in the destination installation. Check if the file was migrated and if not migrate it manually."
				+ relativeToSourceFilePathString);
		LogUtil.debug("The path: " + filePath + " does not contain source directory" + sourceDirectory
				+ " Check if destination file exists there.");
		// Every other case, including a file missing from the source installation, ends here with
		// a warning and null.
		LogUtil.warning("OGIMIGW0009", filePath);
		LogUtil.debug("File not found in the destination installation. Should be either migrated manually or later by this tool.");
		LogUtil.debug("-------------------- End migrating property " + property + " --------------------");
		return null;

	}
}
