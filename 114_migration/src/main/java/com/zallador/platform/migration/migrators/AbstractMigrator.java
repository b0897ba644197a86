/*
 * Base for migrators that run a subclass's migrateInternal step and, when it returns false, roll
 * back the files it touched. Backups made through backupFile are recorded in migratedFilesMap, and
 * files the migrator creates go into createdFilesList. On rollback, assureEnvironmentIsNotTouched
 * copies each backup over its original name, deletes the backup, then deletes the created files.
 * migrate fixes the order: log start, migrateInternal, rollback on false, then logFinishMigrator,
 * which also posts a MigrationEvent. An exception from migrateInternal skips both the rollback and
 * the event.
 */
package com.zallador.platform.migration.migrators;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.Messages;
import com.zallador.platform.migration.util.CommonMigrationUtil;
import com.wm.app.b2b.server.migrate.InstallationData;
import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.b2b.server.migrate.MigrationBase;
import com.wm.app.b2b.server.migrate.MigrationEvent;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.app.b2b.server.migrate.MigrationUtil;
import com.wm.data.IData;
import com.wm.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractMigrator extends MigrationBase {

	/**
	 * Set once by the constructor; getContext reads its over-install flag for the log banners.
	 */
	private InstallationData		installData;
	/* Used for keeping track of the migrated files (backup file -> original file name). */
	protected Map<File, String>		migratedFilesMap;
	/* Used for keeping track of the created files by the migrator. Helps to clean them up in case of failure. */
	protected List<String>			createdFilesList;
	/**
	 * Filled by checkFileExistAndBackitup on a backup error and printed by logFinishMigrator
	 * through the getter.
	 */
	public String					failureReasonMessage;

	/**
	 * Takes installation data from MigrationApp's current user feedback provider, so that provider
	 * must already be in place when a migrator is built.
	 */
	protected AbstractMigrator() {
		this(MigrationApp.getUserFeedbackProvider().getInstallationData());
	}

	/**
	 * Each instance starts with an empty backup map and an empty created-files list.
	 */
	protected AbstractMigrator(final InstallationData installData) {
		this.installData = installData;
		this.migratedFilesMap = new HashMap<File, String>();
		this.createdFilesList = new ArrayList<String>();
	}

	public InstallationData getInstallationData() {
		return this.installData;
	}

	private String getContext() {
		// Yields e.g. "<id> [Side-By-Side-Install]" when isOverInstall() is false.
		return getMigratorId() + " [" + (this.installData.isOverInstall() ? "Over-Install" : "Side-By-Side-Install") + "]";
	}

	private String getMigratorName() {
		// migratorBean comes from MigrationBase; its name becomes the source name of the
		// MigrationEvent built in logFinishMigrator.
		return this.migratorBean.getName();
	}

	protected abstract String getMigratorId();

	public Map<File, String> getMigratedFilesMap() {
		return this.migratedFilesMap;
	}

	/**
	 * Replaces the map outright; a later rollback iterates and empties whatever map is set here.
	 */
	public void setMigratedFilesMap(final Map<File, String> migratedFilesMap) {
		this.migratedFilesMap = migratedFilesMap;
	}

	protected void addMigratedFileToMap(final File backupFile, final String fileName) {
		LogUtil.debug(String.format("Added new file in the migrated files map with key->value %1s %2s", backupFile.getAbsoluteFile(), fileName));
		// Keyed by backup File, so recording the same backup again overwrites the original name
		// stored for it.
		this.migratedFilesMap.put(backupFile, fileName);
	}

	public List<String> getCreatedFilesList() {
		return this.createdFilesList;
	}

	/**
	 * Replaces the list outright; the rollback treats a null list as nothing to delete.
	 */
	public void setCreatedFilesList(final List<String> createdFilesList) {
		this.createdFilesList = createdFilesList;
	}

	protected void addCreatedFileToList(final String file) {
		LogUtil.debug(String.format("Added newly created file in the created files list with value %s", file));
		// Duplicates are kept, so a path added twice is deleted twice and the second delete counts
		// as a failure.
		this.createdFilesList.add(file);
	}

	public String getFailureReasonMessage() {
		return this.failureReasonMessage;
	}

	public void setFailureReasonMessage(final String failureReasonMessage) {
		this.failureReasonMessage = failureReasonMessage;
	}

	/**
	 * Backs up a specified file if it exists and is a regular file.
	 * Backup errors are logged and stored as the failure reason.
	 * @param fileName the file to back up
	 * @return 	<b>true</b> if the file was backed up successfully.
	 * <br><br><b>false</b> if the file doesn't exist, is not a file, or the backup failed.
	 */
	public boolean checkFileExistAndBackitup(final String fileName) {
		final File file = new File(fileName);
		// A missing path or a directory returns false without setting failureReasonMessage, so the
		// return value alone does not separate "nothing to back up" from a failed backup.
		if (file.exists() && file.isFile()) {
			// Backup file
			LogUtil.debug("Backing up destination file:" + fileName);
			try {
				backupFile(file);
			} catch (final IOException ioException) {
				// The IOException is logged with the exception, while the MigrationException below
				// is logged with only the message key.
				LogUtil.error(ioException, "OGIMIGE0035", fileName);
				this.failureReasonMessage = Messages.getMessage("OGIMIGE0035", fileName);
				return false;
			} catch (final MigrationException migrationException) {
				LogUtil.error("OGIMIGE0083", fileName);
				this.failureReasonMessage = Messages.getMessage("OGIMIGE0083", fileName);
				return false;
			}
			return true;
		}
		return false;
	}
	public String getComparableDir(final String dir){
		// Converts Windows separators, e.g. "C:\inst\conf" becomes "C:/inst/conf", so paths
		// compare equal whatever separator style they came with.
		return dir.replace('\\', '/');
	}

	/**
	 * Actual migration implementation.
	 *
	 * The migrator implementations may throw an exception.
	 */
	protected abstract boolean migrateInternal(IData migrationData) throws Exception;

	protected void logStartMigrator() {
		LogUtil.info(String.format("-------------------- Start execution of %s --------------------%n", getContext()));
	}

	protected void logFinishMigrator(final boolean migrationResult) {
		// With a false result and no reason set, this reads "with error. Reason null".
		final String migrationStatus = migrationResult ? "successfully" : "with error. Reason " + getFailureReasonMessage();
		LogUtil.info(String.format("%1s ended %2s.", getMigratorId(), migrationStatus));

		// adding a migration event with the result of this migrator
		final String statusMessage = migrationResult ? Messages.getString("OGIMIGI0000") : Messages.getString("OGIMIGE0001");
		final MigrationEvent event = new MigrationEvent(getMigratorName(), MigrationUtil.formatMessage(getMigratorId()),
				MigrationUtil.formatMessage(statusMessage), migrationResult);
		MigrationApp.addMigrationEvent(event);
		LogUtil.info(String.format("------------------ Finished execution of %s ------------------%n", getContext()));

		// Matches on the simple class name only, so a subclass of CTPConfMigrator, which has its
		// own simple name, does not log OGIMIGI0105.
		if (this.getClass().getSimpleName().equals(CTPConfMigrator.class.getSimpleName())) {
			LogUtil.info("OGIMIGI0105");
		}
	}

	/**
	 * Declared final so every migrator keeps this order; rollback runs before the finish log, so
	 * its messages appear between the start and finish banners.
	 */
	public final void migrate(final IData migrationData) throws Exception {
		logStartMigrator();
		final boolean migrationResult = migrateInternal(migrationData);

		if (!migrationResult) {
			// Rollback runs only on a false result; an exception propagates before reaching here.
			assureEnvironmentIsNotTouched();
		}

		logFinishMigrator(migrationResult);
	}

	/**
	 * Backs up a specified file.
	 *
	 * @param destinationFile the file that will be backed up.
	 * @return  the File object of the backup file.
	 */
	public File backupFile(final File destinationFile) throws IOException, MigrationException {
		// The map is handed to the helper so the new backup can be recorded for rollback.
		return CommonMigrationUtil.backupFile(destinationFile, this.migratedFilesMap);
	}

	/**
	 * Backs up a specified file given by the Path object.
	 *
	 * @param destinationPath the path to the destination file.
	 * @param suffix 		  the extension for the backup file.
	 *
	 * @return the Path object of the backup file.
	 */
	public Path backupFile(final Path destinationPath, final String suffix) throws IOException, MigrationException {
		// Same as the File variant but with a caller-chosen suffix for the backup name.
		return CommonMigrationUtil.backupFile(destinationPath, suffix, this.migratedFilesMap);
	}

	/**
	 * Restores every recorded backup, then deletes every recorded created file, logging whether
	 * each count matched. The map ends empty whatever the outcome, while createdFilesList is left
	 * unchanged.
	 */
	public void assureEnvironmentIsNotTouched() {

		LogUtil.debug(String.format("ENTER: assureEnvironmentIsNotTouched()"));
		int successfullyRestoredFiles = 0;
		// Captured before the loop because the loop removes every entry, so size() would read 0 at
		// the end.
		final int initialMapSize = this.migratedFilesMap.size();
		final Iterator migratedFilesIterator = this.migratedFilesMap.entrySet().iterator();
		LogUtil.debug(String.format("START ITERATION OVER MAP: migratedFilesMap"));
		while (migratedFilesIterator.hasNext()) {
			final Map.Entry pairs = (Map.Entry) migratedFilesIterator.next();
			final File backupFile = (File) pairs.getKey();
			final String originalFileName = (String) pairs.getValue();
			LogUtil.debug(String.format("FOUND ELEMENT: key->value %1s -> %2s", backupFile, originalFileName));
			File restoredFile = null;
			try {
				restoredFile = restoreBackupFile(backupFile, originalFileName);
				if (restoredFile != null) {
					++successfullyRestoredFiles;
				}
			} catch (final MigrationException me) {
				LogUtil.info("We tried restoring your environment but the restoration failed. Please check the messages above.");
				// %3$s prints only the exception message; the other two arguments are unused.
				LogUtil.debug(String.format("Caught MigrationException: %3$s", backupFile, originalFileName, me.getMessage()));
			}
			// Removing through the iterator is the only way to drop entries while iterating the
			// entry set.
			migratedFilesIterator.remove(); // avoids a ConcurrentModificationException
			LogUtil.debug(String.format("REMOVED ELEMENT: key->value %1s -> %2s", backupFile, originalFileName));
		}
		// Example: 3 entries with 2 restored logs "Expected 3, but got 2". An empty map gives 0 ==
		// 0, so the success message is logged anyway.
		if (successfullyRestoredFiles == initialMapSize) {
			LogUtil.info("Despite the unsuccessful migration we have succeeded restoring your environment as it was.");
			LogUtil.debug(String.format("Environment restored successfuly indicated by these values equal: successfullyRestoredFiles %1d and initialMapSize %2d", successfullyRestoredFiles, initialMapSize));
		} else {
			LogUtil.info("Expected " + initialMapSize + ", but got " + successfullyRestoredFiles
					+ " restored files. We tried restoring your environment but this resulted in different number than the expected files. Please look at the messages above.");
			LogUtil.debug(String.format("WARNING: Environment WAS NOT restored successfuly indicated by these values NOT equal: successfullyRestoredFiles %1d and initialMapSize %2d", successfullyRestoredFiles, initialMapSize));
		}

		int successfullyRemovedFiles = 0;
		// A null or empty list skips deletion and its summary message.
		if (this.createdFilesList != null && !this.createdFilesList.isEmpty()) {
			final Iterator<String> createdFilesIterator = this.createdFilesList.iterator();
			while (createdFilesIterator.hasNext()) {
				final String file = createdFilesIterator.next();
				// delete() also returns false for a file that is already gone, which is counted as
				// a failed removal.
				final boolean fileDeletedSuccessfully = new File(file).delete();
				if (!fileDeletedSuccessfully) {
					LogUtil.info(String.format("We failed to delete the following file: %s", file));
				} else {
					++successfullyRemovedFiles;
				}
			}
			// Example: 2 listed files with 1 deleted logs "Expected 2, but got 1 removed files".
			if (successfullyRemovedFiles == this.createdFilesList.size()) {
				LogUtil.info("Despite the unsuccessful migration we have succeeded restoring your environment as it was.");
			} else {
				LogUtil.info("Expected " + this.createdFilesList.size() + ", but got " + successfullyRemovedFiles
						+ " removed files. We tried restoring your environment but this resulted in different number than the expected files. Please look at the messages above.");
			}
		}
		LogUtil.debug(String.format("EXIT: assureEnvironmentIsNotTouched()"));
	}

	/**
	 * Throws for a null or nonexistent backup and returns null when the copy fails. Otherwise it
	 * returns the restored file, even if the backup itself could not be deleted.
	 */
	public File restoreBackupFile(final File backupFile, final String originalFileName) throws MigrationException {
		LogUtil.debug(String.format("ENTER: restoreBackupFile() with arguments %1s %2s", backupFile, originalFileName));
		if (backupFile == null) {
			LogUtil.debug(String.format("Variable passed as an argument backupFile is with value null"));
			LogUtil.info("ERROR: This is not a valid destination backup file: null ");
			throw new MigrationException("ERROR: This is not a valid destination backup file: null ");
		}
		final String backupFilePath = backupFile.getAbsolutePath();
		if (!backupFile.exists()) {
			LogUtil.debug(String.format("Backup file with path %s does not exist ", backupFilePath));
			LogUtil.info(String.format("The backup file %1s does not exist! ", backupFilePath));
			throw new MigrationException("ERROR: This destination backup file does not exist: " + backupFilePath);
		}
		final String backupFileDirectory = backupFile.getParent();
		// The original name is resolved against the backup's own directory, so the backup must sit
		// next to the file it replaces.
		final File restoredFile = new File(backupFileDirectory, originalFileName);
		LogUtil.debug(String.format("Created new file from the restored file: %s ", restoredFile));
		try {
			// An IOException or a false copy result is treated as a failed restore here.
			final boolean copyResult = FileUtil.copyTo(backupFile, restoredFile);
			LogUtil.debug(String.format("Status of copying: %b . Copied file %1s to %2s ", copyResult, backupFile, restoredFile));
			if (!copyResult) {
				LogUtil.info(String.format("Restoring the backup file %1s failed.", backupFilePath));
				return null;
			}
			LogUtil.info(String.format("Copied back original destination file: %1s into: %2s", backupFilePath, restoredFile.getAbsolutePath()));
		} catch (final IOException ioe) {
			LogUtil.debug(String.format("Caught IOException with reson: %1s while trying to copy file %2s  to %3s", ioe.getMessage(), backupFile, restoredFile));
			LogUtil.info(String.format("Restoring the backup file %1s failed. Reason: %2s", backupFilePath, ioe.getMessage()));
			return null;
		}
		// The backup is deleted only after a successful copy, so a failed copy leaves it on disk.
		final boolean result = backupFile.delete();
		if (result) {
			LogUtil.debug(String.format("Successfully executed operation backupFile.delete() on file %s", backupFile));
			LogUtil.info(String.format("Deleted the backup file %1s", backupFilePath));
		} else {
			LogUtil.debug(String.format("Error while executing operation backupFile.delete() on file %s", backupFile));
			LogUtil.info(String.format("Deletion of backup file %1s failed.", backupFilePath));
		}
		LogUtil.debug(String.format("EXIT: restoreBackupFile() with result file %s", restoredFile));
		return restoredFile;
	}

	/**
	 * Migrators that wish to load additional, custom mapping information
	 * should override this method and load the necessary mappings there.
	 */
	public void loadAdditionalMappingProperties() throws Exception {
		// Do nothing by default
	}

}
