package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.data.IData;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 *
 * This class handles the migration of the SMH plugin files from the source
 * profile to the destination profile (CTP).
 *
 *
 */

public class SMHMigrator extends AbstractProfileMigrator {

	private static final String MIGRATOR_ID = "SMH Migrator for Platform";

    private static final String PROFILE_CTP = "/profiles/CTP";

    /** Directory containing SMH plugin files*/
    private static final String SMH_DIR = "/workspace/webapps/smh";

    /**Login SMH file */
    private static final String SMH_LOGIN = "login.htm";

    /**Index SMH file */
    private static final String SMH_INDEXF = "index.html";

    /** Number of SMH files to copy to destination installation (for checkup)*/
    private static  int SMH_NR_FILESTOCOPY = 2;

    /**Source installation profile directory */
    private String sourceInstallProfileDir;

    /**Destination installation profile directory */
    private String destinationInstallProfileDir;

    /**
	 * @see com.zallador.platform.migration.migrators.AbstractProfileMigrator#getMigratorId()
	 */
	@Override
	protected String getMigratorId() {

		return MIGRATOR_ID;

	}//getMigratorId;


	/**
	 * migrateProfile
	 * Migrate for the destination installation profile
	 *
	 *  @param migrationData IData
	 *  @param srcProfileDir File
	 *  @param destProfileDir File
	 */
	@Override
	protected boolean migrateProfile( IData migrationData,  File srcProfileDir,
									  File destProfileDir ) throws MigrationException {
		// Starts as true so that profiles other than CTP report success without copying anything.
		boolean migrationResult = true;

		this.sourceInstallProfileDir = srcProfileDir.getAbsolutePath();
		this.destinationInstallProfileDir = destProfileDir.getAbsolutePath();

		String destDirName = getComparableDir(this.destinationInstallProfileDir );
		LogUtil.debug("SMHMigrator:migrateProfile "+destDirName);

		// SMH files are only migrated into the CTP profile

		if (destDirName.contains( PROFILE_CTP ) ) {

			// A plain substring test on the comparable directory name, so any destination path
			// containing "/profiles/CTP" gets the SMH files.
			migrationResult =  migrateSMHFiles();
		}//if


		LogUtil.debug("SMHMigrator:migrateProfile result:"+migrationResult);
        return migrationResult;

	}//migrateProfile


	/**
	 * isSMHFile
	 * check if file name matches the SMH files
	 * @param file File
	 */
    private boolean isSMHFile( File file ){

   		// Exact, case-sensitive match on the two SMH file names only.
   		if (file.getName().equals( SMH_LOGIN ) || file.getName().equals( SMH_INDEXF )) {

   			return true;

   		}//if

   		return false;

   	}//isSMHFile


   	/**
   	 *
   	 * migrateSMHFiles
   	 * Copy all SMH files to destination installation profile
   	 *
   	 *
   	 */
   	private boolean migrateSMHFiles() {
   		boolean bret = false;
   		int nrFilesCopied = 0;
   		// Two files are expected, login.htm and index.html, and success needs both to be copied.
   		int mrFilesToCopy = SMH_NR_FILESTOCOPY;

        File fSrcDir = new File(this.sourceInstallProfileDir+SMH_DIR);
        File fSrcLogin =  new File(this.sourceInstallProfileDir+SMH_DIR+"/"+SMH_LOGIN);
        File fSrcIndex =  new File(this.sourceInstallProfileDir+SMH_DIR+"/"+SMH_INDEXF);

        File fDestDir = new File(this.destinationInstallProfileDir+SMH_DIR);
        File fDestLogin =  new File(this.destinationInstallProfileDir+SMH_DIR+"/"+SMH_LOGIN);
        File fDestIndex =  new File(this.destinationInstallProfileDir+SMH_DIR+"/"+SMH_INDEXF);

        LogUtil.debug("migrateSMHFiles SMH src dir:"+fSrcDir+" exists:"+fSrcDir.exists());
        LogUtil.debug("migrateSMHFiles SMH src  F1:"+fSrcLogin+" exists:"+fSrcLogin.exists());
        LogUtil.debug("migrateSMHFiles SMH src  F2:"+fSrcIndex+" exists:"+fSrcIndex.exists());

        LogUtil.debug("migrateSMHFiles SMH dst dir:"+fDestDir+" exists:"+fDestDir.exists());
        LogUtil.debug("migrateSMHFiles SMH dst  F1:"+fDestLogin+" exists:"+fDestLogin.exists());
        LogUtil.debug("migrateSMHFiles SMH dst  F2:"+fDestIndex+" exists:"+fDestIndex.exists());

        // 1- Check source and destination  folder existence
    	// 2- Check source  SMH files existence and their directory
        // 3- Copy source directory files to destination

        if (!fSrcDir.exists() || !fDestDir.exists() ||
        	!fDestLogin.exists() || !fDestIndex.exists() ||
        	!fSrcLogin.exists()  || !fSrcIndex.exists() ) {

        	// SMH folders don't exist or SMH files  don't exists,  skip SMH migration
        	bret = true;
        }
        else {

            // Reached only when both SMH folders and all four files exist. Otherwise migration is
            // skipped and reported as successful.
            File[] flSrcDir = fSrcDir.listFiles();
    		for(int i=0; i<flSrcDir.length; i++) {
    			LogUtil.debug("migrateSMHFiles file:"+flSrcDir[i].getPath());
    			// Subfolders and other files in the SMH folder are ignored.
    			if (flSrcDir[i].isFile() && isSMHFile(flSrcDir[i]) ) {
    				// Source SMH File
    				String name = flSrcDir[i].getName();
        			LogUtil.debug("migrateSMHFiles SMH src file:"+flSrcDir[i].getPath());

        			// construct the absolute name of the file in the destination directory
                    File fDest = new File(this.destinationInstallProfileDir+SMH_DIR+"/"+name);

                    LogUtil.debug("migrateSMHFiles SMH dst file:"+fDest+" exists:"+fDest.exists());

		            // When this returns false the file is not copied, so the count falls short and
		            // the result is false.
		            if (checkFileExistAndBackitup( fDest.getPath() ) ) {

		            	// The destination files are required to exist above, so without
		            	// REPLACE_EXISTING Files.copy would throw FileAlreadyExistsException.
		            	CopyOption[] options = new CopyOption[] {StandardCopyOption.REPLACE_EXISTING };

		            	Path pSrc  = flSrcDir[i].toPath();
		            	Path pDest = fDest.toPath();

		            	try {

		            		Files.copy(pSrc,pDest,options);
		            		nrFilesCopied++;
		            		LogUtil.info("OGIMIGI0101",flSrcDir[i].getPath(),fDest.getPath());
		            	}
		                catch(IOException e) {
			            	// cannot copy
		            		LogUtil.error(e,"OGIMIGE0102",flSrcDir[i].getPath(),fDest.getPath());
			            	// A failed copy does not stop the loop. The remaining file is still
			            	// tried, but the count cannot reach two, so the result is false.
			            	failureReasonMessage = Messages.getMessage("OGIMIGE0102",flSrcDir[i].getPath(),fDest.getPath());
		            	}

		            }//if (checkFileExistAndBackitup( fDest.getPath() ))

    			}//if isFile

    		}//for

    		// check that we copied all files
    		bret = (mrFilesToCopy==nrFilesCopied) ? true:false;

        }//else

   		LogUtil.debug("migrateSMHFiles ret:"+bret+" nrFilesCopied:"+nrFilesCopied);
   		return  bret;

   	}//migrateSMHFiles

}//SMHMigrator
