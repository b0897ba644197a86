/*
 * Rewrites a path property the way PathTransformer does, then makes sure the referenced source
 * file actually exists at the rewritten location. If the destination file is missing, the source
 * file is copied there. If the destination file exists with different content, it is backed up and
 * then overwritten. Copy and backup errors are only logged, and the rewritten path is returned
 * either way.
 */
package com.zallador.platform.migration.transform;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.util.CommonMigrationUtil;
import com.wm.app.b2b.server.migrate.MigrationException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.FileUtils;

public class CopyingPathTransformer extends PathTransformer
{

    @Override
    public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile,
        String sourceDirectory, String destinationDirectory)
    {
        // This call must run first because it sets originalFile and isFileURI, which every check
        // below reads.
        String transformedPath =
            super.transform(property, propertyValueToTransform, sourceFile, destinationFile, sourceDirectory,
                destinationDirectory);

        // if no transformation - shouldn't copy
        // if originalfile is not a file. not need to check contents
        if ( transformedPath != null && originalFile != null && originalFile.isFile() &&
        // final path differs from original
            !transformedPath.equals(originalFile.getPath()) )
        {
            File transformedFile = null;
            // When isFileURI is set, the parent class returned a URI string such as
            // file:/opt/dest/pub/a.htm, so it is parsed as a URI to get the File
            // /opt/dest/pub/a.htm rather than treated as a literal path.
            if ( isFileURI )
            {
                try
                {
                    transformedFile = new File(new URI(transformedPath));
                }
                catch ( URISyntaxException use )
                {
                    LogUtil.error(use, "OGIMIGE0106", transformedPath);
                    // If the URI cannot be parsed, nothing is copied and the rewritten value is
                    // still returned.
                    return transformedPath;
                }
            }
            else
            {
                transformedFile = new File(transformedPath);
            }

            // final file check
            if ( transformedFile.exists() )
            {
                // check to see if they are same
                boolean contentIsEqual = CommonMigrationUtil.compareFileContent(originalFile, transformedFile);
                // Identical content means neither a backup nor a copy is done.
                if ( contentIsEqual )
                {
                    LogUtil.debug("OGIMIGI0100", transformedFile);
                }
                else
                {

                    // need to overwrite
                    try
                    {
                        // The backup is inside the same try block as the copy, so a failed backup
                        // means the existing file is not overwritten.
                        CommonMigrationUtil.backupFile(transformedFile, null);
                        FileUtils.copyFile(originalFile, transformedFile);
                        LogUtil.info("OGIMIGI0101", originalFile, transformedFile);
                    }
                    catch ( IOException | MigrationException cce )
                    {
                        LogUtil.error(cce, "OGIMIGE0102", originalFile, transformedFile);
                    }
                }

            }
            else
            {
                // finished path is file - need to copy
                try
                {
                    // FileUtils.copyFile creates any missing parent directories of the target.
                    FileUtils.copyFile(originalFile, transformedFile);
                    LogUtil.info("OGIMIGI0101", originalFile, transformedFile);
                }
                catch ( IOException e )
                {
                    LogUtil.error(e, "OGIMIGE0102", originalFile, transformedFile);
                }
            }
        }
        // The caller gets the rewritten path even when copying failed, because errors were only
        // logged.
        return transformedPath;
    }
}
