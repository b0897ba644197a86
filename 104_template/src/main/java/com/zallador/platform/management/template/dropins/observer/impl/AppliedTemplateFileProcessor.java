/*
 * Runs as a job that finishes off a dropped-in template file. It optionally waits for the
 * apply-template job, then moves the file out of the inbound directory into a processed or a
 * failed directory under the profile directory. The target is chosen after the wait from the job's
 * final status, and having no job at all counts as failure. Progress is reported at 30, 80, 90 and
 * 100, with localized texts looked up through the message-id constants.
 */
package com.zallador.platform.management.template.dropins.observer.impl;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;

/**
 * This class is responsible for waiting for the job completion and move the processed template file
 * to the different location depending on the job status.
 */
public class AppliedTemplateFileProcessor implements JobCallable<Void> {

    /**
     * These constants are keys into the localized message resources for the job description and
     * progress texts, not texts themselves.
     */
    private static final String DONE_MSG_ID = "SPMTEMI0045";
    private static final String MOVING_FILE_MSG_ID = "SPMTEMI0044";
    private static final String PROCESS_TEMPLATE_MSG_ID = "SPMTEMI0043";
    private static final String WAIT_PROGRESS_MSG_ID = "SPMTEMI0042";
    private static final String TEMPLATE_PROCESS_DESCRIPTION_MSG_ID = "SPMTEMI0041";
    private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(AppliedTemplateFileProcessor.class);

    private static final String TEMPLATE_DROPINS_FAILED_LOCATION_DEFAULT = "templates/failed";
    private static final String TEMPLATE_DROPINS_FAILED_LOCATION_KEY = "template.dropins.failed.location";
    /**
     * Relative to the profile directory and read once when the class loads, so later changes to
     * the system property have no effect. The processed location below works the same way.
     */
    static final String TEMPLATE_DROPINS_FAILED_LOCATION = System.getProperty(
            TEMPLATE_DROPINS_FAILED_LOCATION_KEY, TEMPLATE_DROPINS_FAILED_LOCATION_DEFAULT);
    private static final String TEMPLATE_DROPINS_PROCESSED_LOCATION_DEFAULT = "templates/processed";
    private static final String TEMPLATE_DROPINS_PROCESSED_LOCATION_KEY = "template.dropins.processed.location";
    static final String TEMPLATE_DROPINS_PROCESSED_LOCATION = System.getProperty(
            TEMPLATE_DROPINS_PROCESSED_LOCATION_KEY, TEMPLATE_DROPINS_PROCESSED_LOCATION_DEFAULT);

    private final File templateFile;
    /**
     * Not final because the single-argument constructor leaves it null, which later routes the
     * file to the failed directory.
     */
    private Job<?> applyTemplateJob = null;

    /**
     * @param applyTemplateJob the job started to apply template.
     * @param templateFile the template file in the inbound directory of the Platform Manager.
     */
    public AppliedTemplateFileProcessor(Job<?> applyTemplateJob, File templateFile) {
        super();
        this.applyTemplateJob = applyTemplateJob;
        this.templateFile = templateFile;
    }

    /**
     * @param templateFile the template file in the inbound directory of the Platform Manager.
     */
    public AppliedTemplateFileProcessor(File templateFile) {
        super();
        this.templateFile = templateFile;
    }

    public String getDescription() {
        return loadMessage(TEMPLATE_PROCESS_DESCRIPTION_MSG_ID);
    }

    @Override
    public Void call(JobContextEx jobContext) throws PlatformManagerException {
        LOGGER.debug("Start post template apply file processing {}", templateFile);

        jobContext.setProgressDescription(loadMessage(WAIT_PROGRESS_MSG_ID));
        jobContext.setProgress(30);

        // Wait for job completion.
        try {
            // A failure while waiting is only logged, so the file is still moved. The status check
            // afterwards decides the target, so a job whose wait threw but whose status is not
            // ERROR ends up in processed.
            waitForJobIfAvailable();
        } catch (PlatformManagerException e) {
            LOGGER.warn("Exception waiting for job result.", e);
        }

        // Process template file.
        jobContext.setProgressDescription(loadMessage(PROCESS_TEMPLATE_MSG_ID));
        jobContext.setProgress(80);

        try {
            // Resolved only now, after the wait, because the choice depends on the job's final
            // status.
            Path destinationDirectoryPath = prepareDestinationDirectory();

            Path templateFilePath = templateFile.toPath();

            jobContext.setProgressDescription(loadMessage(MOVING_FILE_MSG_ID));
            jobContext.setProgress(90);

            // Keeps the original file name. With defaults, inbound t1.zip after a failed job
            // becomes <profile>/templates/failed/t1.zip.
            Path resolvedDestination = destinationDirectoryPath.resolve(templateFilePath.getFileName());
            LOGGER.debug("Moving template file to: {}", resolvedDestination);
            // REPLACE_EXISTING overwrites a file of the same name left by an earlier drop, so a
            // repeated template name does not make the move fail.
            Files.move(templateFilePath, resolvedDestination, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Directory-creation and move failures are wrapped and thrown, so the job ends in
            // error instead of reporting 100.
            throw new PlatformManagerException(e);
        }

        jobContext.setProgressDescription(loadMessage(DONE_MSG_ID));
        jobContext.setProgress(100);
        LOGGER.debug("End post template apply file processing {}", templateFile);
        return null;
    }

    /**
     * We wait for job result if {@link Job} instance is present.
     * 
     * @throws PlatformManagerException
     */
    private void waitForJobIfAvailable() throws PlatformManagerException {
        // Without a job there is nothing to wait on; the single-argument constructor path goes
        // straight to moving the file.
        if (applyTemplateJob != null) {
            applyTemplateJob.waitForResult();
        }
    }

    private String findDestinationDirectory() {
        String destinationDirectoryLocation = TEMPLATE_DROPINS_PROCESSED_LOCATION;
        // Only ERROR status, or no job at all, selects the failed directory; any other final
        // status goes to processed.
        if (isFailedJobStatus()) {
            destinationDirectoryLocation = TEMPLATE_DROPINS_FAILED_LOCATION;
        }
        return destinationDirectoryLocation;
    }

    private boolean isFailedJobStatus() {
        // applyTemplate not invoked.
        return applyTemplateJob == null || applyTemplateJob.getStatus() == JobStatus.ERROR;
    }

    /**
     * An existing path is reused as is; creation of a missing one is delegated to FileSystemTools.
     */
    private void ensureDestinationDirectory(File destinationDir) throws IOException {
        if (destinationDir.exists()) {
            return;
        }
        LOGGER.debug("Destination directory created {}", destinationDir);
        FileSystemTools.createDir(destinationDir);
    }

    /**
     * Prepares the destination directory {@link Path}.
     *
     * @return the {@link Path} of the destination directory.
     * @throws IOException
     */
    private Path prepareDestinationDirectory() throws IOException {
        String destinationDirectoryLocation = findDestinationDirectory();
        String profileDir = Suite.getProfileDir();
        File destinationDir = new File(profileDir, destinationDirectoryLocation);
        ensureDestinationDirectory(destinationDir);
        return destinationDir.toPath();
    }

    private String loadMessage(String messageKey) {
        return Resources.getMessage(messageKey, AppliedTemplateFileProcessor.class);
    }
}
