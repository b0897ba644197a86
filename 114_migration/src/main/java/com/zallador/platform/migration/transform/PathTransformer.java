package com.zallador.platform.migration.transform;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.migrators.GlobalParameters;
import com.zallador.platform.migration.util.CommonMigrationUtil;
import com.wm.app.b2b.server.migrate.InstallationData;
import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.b2b.server.migrate.MigrationEvent;
import com.wm.app.b2b.server.migrate.MigrationUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;

/**
 * Transforms paths inside the source installation to the matching path in the
 * destination installation. Takes care of relative paths. Takes care of
 * absolute paths, which can be file urls or local files.
 * 
 */

public class PathTransformer implements PropertyTransformer
{
	/**
	 * The file in the source installation that the last transformed path
	 * referred to, set when that path lies inside the source installation.
	 */
	protected File originalFile;
	
	/**
	 * True if the property value was a file URL
	 */
	protected boolean isFileURI;

	/**
	 * Convenience overload that leaves relative paths unresolved.
	 */
	public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile,
			String sourceDirectory, String destinationDirectory, boolean ignoreFileExists)
	{
		return transform(property, propertyValueToTransform, sourceFile, destinationFile, sourceDirectory,
				destinationDirectory, ignoreFileExists, false);
	}

	/**
	 * ignoreFileExists skips the existence checks; tryResolveRelativePath turns a relative value
	 * into an absolute destination path. originalFile and isFileURI are written per call, so
	 * concurrent calls on one instance overwrite each other's values.
	 */
	public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile,
			String sourceDirectory, String destinationDirectory, boolean ignoreFileExists,
			boolean tryResolveRelativePath)
	{
		// sourceFile and destinationFile are dereferenced here, so neither may be null.
		LogUtil.debug("PathTransformer P:" + propertyValueToTransform + 
				" SF:" + sourceFile.getPath() + 
				" DF:" + destinationFile.getPath() + 
				" SD:" + sourceDirectory + 
				" DD:" + destinationDirectory
		);

		/*
		 * Possible path formats:
		 * - local file: C:\data\IntegrationServer/pub/example.htm
		 * - file URL: file:///C:/data/IntegrationServer/pub/example.htm
		 * - path relative to the installation
		 */

		LogUtil.debug("OGIMIGI0088", propertyValueToTransform, sourceFile);

		
		// An empty value is reported as a migration event, not only logged, and yields null.
		if (propertyValueToTransform == null || "".equals(propertyValueToTransform))
        {
			String msg =
					MigrationUtil.formatMessage(Messages.RESOURCE_BUNDLE, "OGIMIGE0089", new Object[]
					{ property, sourceFile });

			MigrationEvent
					migrationEvent =
							new MigrationEvent(GlobalParameters.getCustomWrapperMigratorIdentifier(), msg,
									"Transformation of property value, that is empty path", true);
			MigrationApp.addMigrationEvent(migrationEvent);

			LogUtil.debug("Event JSWConfigurationMigrator with message " + msg
					+ " occurred inside  inside PathTransformer.transform method");

            return null;
        }        
		
		File sourceFolder = new File(sourceDirectory);
		Path normalizedSourcePath = sourceFolder.getAbsoluteFile().toPath().normalize();		
		
		File destinationFolder = new File(destinationDirectory);
		Path normalizedDestinationPath = destinationFolder.getAbsoluteFile().toPath().normalize();

		// Without a recognizable installation root on either side, nothing can be mapped and null
		// is returned.
		Path originalInstallRoot = CommonMigrationUtil.determineInstallationRootDirectory(sourceFolder);
		
		if (originalInstallRoot == null)
		{
			return null;
		}
		
		Path installationTargetRoot = CommonMigrationUtil.determineInstallationRootDirectory(destinationFolder);
		
		if (installationTargetRoot == null)
		{
			return null;
		}		
		
		InstallationData installationData = MigrationApp.getUserFeedbackProvider().getInstallationData();
		boolean migrationFromZip = installationData.isSrcFromArchive();
		// A source counts as a folder migration only if it is not an archive and the given
		// directory is itself the installation root. This only chooses between info and warning
		// for absolute paths outside the installation.
		boolean migrationFromFolder = !migrationFromZip && originalInstallRoot.equals(normalizedSourcePath);

		LogUtil.debug("migrationFromZip:" + migrationFromZip + 
				" migrationFromFolder:" + migrationFromFolder + 
				" OIR:" + originalInstallRoot + 
				" NSD:" + normalizedSourcePath);		
		
		// Tokens are normalized and resolved before parsing, so a tokenized value is handled as
		// the path it stands for.
		propertyValueToTransform = CommonMigrationUtil.normalizePathToken(propertyValueToTransform);
		
		TokenTransformer tokenTrans = new TokenTransformer();
		
		propertyValueToTransform = tokenTrans.resolveToken(property, propertyValueToTransform, sourceFile, destinationFile
				, sourceDirectory
				, destinationDirectory
				);

		File fileProperty = null;
		try
		{
			// new URL fails for plain and Windows drive paths, and File(URI) fails for non-file
			// URLs such as http or for file URLs with an authority. All of these fall back to
			// treating the value as a path.
			URL fileURL = new URL(propertyValueToTransform);
	        //	We expect a filebased url like file:/D:/data/pub/template/example.docx
			fileProperty = new File(fileURL.toURI());
			isFileURI = true;
		}
		catch (URISyntaxException | MalformedURLException | IllegalArgumentException e)
		{
			//	this is not a URL
			isFileURI = false;
			fileProperty = new File(propertyValueToTransform);
		}
		
		Path filePath = fileProperty.toPath();

		if (filePath.isAbsolute())
		{
			// An absolute value that exists when appended to the destination directory is returned
			// as that path at once. Example: /pub/a.htm with destination /opt/dst gives
			// /opt/dst/pub/a.htm.
			File linuxAbsolute = new File(destinationDirectory, propertyValueToTransform);
			
			if (linuxAbsolute.exists())
			{
				return linuxAbsolute.getAbsolutePath();
			}
			
			filePath = filePath.normalize();
			
			Path realFilePath = null;
			Path realOriginalInstallRoot = null;
			
			// The file and the source install root may be reached through symbolic links,
			// so both are converted to a real path
			try
			{
				// toRealPath fails for files that do not exist, which then fall back to comparing
				// absolute, normalized paths.
				realFilePath = filePath.toRealPath();
				realOriginalInstallRoot = originalInstallRoot.toRealPath();
			}
			catch (IOException e)
			{
				//	fall back to absolute paths
				
				LogUtil.debug("The file path or the source install root cannot be converted to a real path. Reason: " 
						+ e.getClass().getName() + ": " + e.getMessage());

				realFilePath = filePath.toAbsolutePath();
				realOriginalInstallRoot = originalInstallRoot.toAbsolutePath();
			}
			
			// Path.startsWith compares whole name elements, so /opt/src2/x does not count as
			// inside /opt/src.
			if (realFilePath.startsWith(realOriginalInstallRoot))
			{		
				// determine relative file path
				Path relativeFilePath = realOriginalInstallRoot.relativize(realFilePath);
				
				//	original path			
				Path actualFilePath = normalizedSourcePath.resolve(relativeFilePath);
				
				if (!actualFilePath.toFile().exists() && !ignoreFileExists)
				{
					LogUtil.error("OGIMIGE0092", propertyValueToTransform, sourceFile, actualFilePath);				
					LogUtil.debug("PathTransformer ret:null-1" + 
							" propertyValueToTransform:'" + propertyValueToTransform + "'" + 
							" sourceFile:'" + sourceFile.getPath() + "'" + 
							" filePath:'" + actualFilePath + "'"
					);
					
					return null;
				}				
				
				// determine the new expected path
				
				Path transformedPath = normalizedDestinationPath.resolve(relativeFilePath);
				File transformedFile = transformedPath.toAbsolutePath().toFile();
				
				// Set only on this branch. A later call that returns elsewhere leaves the value
				// from an earlier call in place.
				originalFile = actualFilePath.toFile();

				String result = null;
				
				// The result keeps the input's format: a file URL in gives a file URL out.
				if (isFileURI)
				{
					result = transformedFile.toURI().toString();
				}
				else
				{
					result = transformedFile.getPath();
				}

                // info to be logged not as "successful" but just as a routine
                LogUtil.info("OGIMIGI0091", propertyValueToTransform, sourceFile, result);
				
				LogUtil.debug("PathTransformer ret:" + result);
				return result;
			}
			
			// absolute path outside the installation
			if (!realFilePath.toFile().exists() && !ignoreFileExists)
			{
				LogUtil.error("OGIMIGE0095", propertyValueToTransform, sourceFile);
				LogUtil.debug("PathTransformer ret:null-2" + 
						" propertyValueToTransform:'" + propertyValueToTransform + "'" + 
						" sourceFile:'" + sourceFile.getPath() + "'" + 
						" filePath:'" + filePath + "'"
				);
				return null;
			}

			if (migrationFromFolder)
            {
                LogUtil.info("OGIMIGI0093", propertyValueToTransform); 
            }
			else
            {
                LogUtil.warning("OGIMIGW0094", propertyValueToTransform);
            }

			return propertyValueToTransform;
		}

		// relative path
		if (!tryResolveRelativePath)
		{
			// Without tryResolveRelativePath a relative value is returned unchanged.
			LogUtil.info("OGIMIGW0096", propertyValueToTransform, sourceFile);
			LogUtil.debug("PathTransformer ret:" + propertyValueToTransform);
			return propertyValueToTransform;
		}

		File absoluteFile = new File(destinationDirectory, propertyValueToTransform);
		// With ignoreFileExists the relative value is made absolute even when nothing exists
		// there.
		if (absoluteFile.exists() || ignoreFileExists)
		{
			LogUtil.debug(propertyValueToTransform + " is a relative path, transforming it as "
					+ absoluteFile.getAbsolutePath());
			return absoluteFile.getAbsolutePath();
		}
		else
		{
			LogUtil.debug(propertyValueToTransform + " is either not a relative path to the installation or is not a path at all.");
			return propertyValueToTransform;
		}
	}


	@Override
	public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile,
			String sourceDirectory, String destinationDirectory)
	{
		// The interface form checks that files exist and leaves relative paths as they are.
		return transform(property, propertyValueToTransform, sourceFile, destinationFile, sourceDirectory,
				destinationDirectory, false, false);
	}

	/**
	 * Returns the file in the source installation that the last transformed
	 * path referred to, if that path lay inside the source installation.
	 */
	public File getOriginalFile()
	{
		return originalFile;
	}
}
