package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Instant;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;

/**
 * MeteringDataManagerImpl manages the metering data for both hours. Stores and loads the metering data to and from file.
 */
public class MeteringDataManagerImpl {
    private static final Logger logger = LoggerFactory.getSlf4jLogger(MeteringDataManagerImpl.class);
    /**
     * A read that hits an early end of file is tried at most MAX_RETRIES times, with PAUSE
     * milliseconds between tries. That is up to about 10 × 100 ms = 1 s of waiting.
     */
    private static final int MAX_RETRIES = 10;
    private static final long PAUSE = 100;
    private static final int NUMBER_OF_MONTH_PER_YEAR = 12;
    /**
     * Resolved against the install root, giving <root>/common/metering.
     */
    private static final String METERING_FOLDER = "common" + PlatformTools.FILE_SEPARATOR + "metering";

    public static final String METERING_DATA_FILE_EXTENSION = ".bin";

    /**
     * This id names the flush file and is compared when a file is loaded. It must not be null,
     * because setMeteringDataFromFile calls equals on it.
     */
    private String runtimeComponentId = null;
    private MeteringDataResultImpl meteringDataResult = null;
    private boolean initializedFromFile;

    MeteringDataManagerImpl() {
        this("");
    }

    MeteringDataManagerImpl(String runtimeComponentId) {
        this.runtimeComponentId = runtimeComponentId;
    }

    private String getRuntimeComponentId() {
        return runtimeComponentId;
    }

    /**
     * A missing flush file is only logged at debug level. The manager then starts with empty data,
     * created on demand.
     */
    public void initialize() {
        try {
            this.setMeteringDataFromFile();
        } catch (FileNotFoundException e) {
            logger.debug("{}: File with meteringDataResult not found! {}", this.getRuntimeComponentId(), e);
        }
    }

    /**
     * Loads the previously flushed metering data from file and uses it if it is from the current month and belongs to this
     * runtime component.
     */
    private void setMeteringDataFromFile() throws FileNotFoundException {
        // The file content replaces in-memory data only if three conditions hold. It must have a
        // current hour, that hour's timestamp must be unset or fall in the current calendar month,
        // and its runtime component id must equal this one. Otherwise nothing changes.
        synchronized (this) {
            MeteringDataResultImpl meteringDataResultFromFile = this.getMeteringDataFromFile();
            if (meteringDataResultFromFile == null)
                return;

            MeteringDataImpl currentHour = meteringDataResultFromFile.getCurrentHour();
            if (currentHour == null)
                return;

            Long timestamp = meteringDataResultFromFile.getCurrentHour().getTimestamp();

            // A timestamp of null or 0 counts as unset and skips the month check, so such data is
            // kept.
            if (!(timestamp == null || timestamp.equals(0L))) {
                if (getMonthDifference(timestamp) != 0)
                    return;
            }

            // Rejects a file written under a different runtime component id.
            if (!this.getRuntimeComponentId().equals(meteringDataResultFromFile.getRuntimeComponentId()))
                return;
            // set read data from file to actual meteringDataResult
            logger.debug("{}: Use previously flushed meteringDataResult", this.getRuntimeComponentId());
            this.meteringDataResult = meteringDataResultFromFile;
            this.setInitializedFromFile();
        }
    }

    /**
     * Gets the flushed metering data from file.
     *
     * @return metering data from file
     */
    protected MeteringDataResultImpl getMeteringDataFromFile() throws FileNotFoundException {
        synchronized (this) {
            MeteringDataResultImpl meteringDataResultFromFile = null;

            // Only EOFException, an incomplete file, is retried. Any other read error stops at
            // once and returns null.
            int retries = MAX_RETRIES;
            while (retries > 0) {
                String filePath = this.getFilePath(true);
                // FileNotFoundException goes to the caller and is not retried.
                FileInputStream fin = new FileInputStream(this.getFilePath(true));
                try (FileInputStream fileIn = fin; ObjectInputStream ois = new ObjectInputStream(fileIn)) {
                    meteringDataResultFromFile = this.readMeteringDataFromFile(ois);
                    logger.debug("{}: MeteringDataResult read from file {}", this.getRuntimeComponentId(), filePath);
                    break;

                } catch (EOFException e) {
                    // incomplete file: pause and retry
                    try {
                        // wait releases this object's monitor during the pause, so other
                        // synchronized methods of this manager can run meanwhile. It must stay
                        // inside the synchronized block, or it throws
                        // IllegalMonitorStateException.
                        this.wait(PAUSE);
                    } catch (InterruptedException e1) {
                        // keep the interrupt status and stop retrying
                        Thread.currentThread().interrupt();
                        break;
                    }
                    // After MAX_RETRIES early ends the loop exits and null is returned.
                    retries--;
                } catch (IOException | ClassNotFoundException e) {
                    logger.error("SPMCOME0061", e);
                    break;
                }
            }

            return meteringDataResultFromFile;
        }
    }

    /**
     * Reads the serialized meteringDataResultImpl object from file.
     *
     * @return meteringDataResult
     */
    protected MeteringDataResultImpl readMeteringDataFromFile(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // If the file holds another type, the cast throws ClassCastException, which propagates to
        // the caller.
        return (MeteringDataResultImpl) ois.readObject();
    }

    /**
     * Gets the difference of months from the given timestamp and the actual time stamp. Used to check if the timestamp is correct in order to
     * identify the right metering data from file.
     *
     * @return amount of month between given timestamp and actual timestamp
     */
    private int getMonthDifference(long timestamp) {
        // Counts calendar months, not elapsed time, in the JVM default time zone. Calendar.MONTH
        // is 0-based: data in month 11 of year Y and now month 0 of year Y+1 give 1 * 12 + 0 - 11
        // = 1.
        Calendar dataCalendar = new GregorianCalendar();
        dataCalendar.setTimeInMillis(timestamp);
        Calendar currentCalendar = new GregorianCalendar();
        currentCalendar.setTimeInMillis(Instant.now().toEpochMilli() );

        return (currentCalendar.get(Calendar.YEAR) - dataCalendar.get(Calendar.YEAR)) * NUMBER_OF_MONTH_PER_YEAR
                + currentCalendar.get(Calendar.MONTH) - dataCalendar.get(Calendar.MONTH);
    }

    private void setInitializedFromFile() {
        initializedFromFile = true;
    }

    public boolean isInitializedFromFile() {
        return initializedFromFile;
    }

    /**
     * Gets the flush file path for metering data (metering path + /runtimeComponentId.bin).
     *
     * @return metering data file path
     */
    public String getFilePath() {
        return this.getFilePath(false);
    }

    /**
     * Gets the flush file path for metering data (metering path + /runtimeComponentId.bin), optionally creating the metering
     * directory.
     *
     * @return metering data file path
     */
    private String getFilePath(boolean createIfNoExistent) {
        String meteringPath = this.getMeteringPath();
        if (createIfNoExistent) {
            // Only the read and write paths create the directory. The public getFilePath() does
            // not.
            ensurePathExists(meteringPath);
        }

        logger.debug("{}: Path to flush file is {}", this.getRuntimeComponentId(), meteringPath);
        // For example <root>/common/metering/<runtimeComponentId>.bin.
        return meteringPath + PlatformTools.FILE_SEPARATOR + getFileName() + METERING_DATA_FILE_EXTENSION;
    }

    /**
     * @return true when the directory exists or if the directory could be created
     */
    private boolean ensurePathExists(String meteringPath) {
        File testFile = new File(meteringPath);
        if (!testFile.exists()) {
            logger.debug("{}: Create meteringPath {}", this.getRuntimeComponentId(), meteringPath);
            return testFile.mkdirs();
        }
        return true;
    }

    /**
     * Gets the installation root from the system property com.zallador.install.root
     *
     * @return installation root path
     */

    protected String getInstallationRoot() {
        // Overriding this changes where all flush files are read and written. If the property is
        // unset this returns null, and the StringBuilder in getMeteringPath then throws
        // NullPointerException.
        return System.getProperty("com.zallador.install.root");
    }

    /**
     * Gets the flush file directory (installation root + /common/metering).
     *
     * @return flush file directory
     */
    public String getMeteringPath() {
        StringBuilder meteringPath = new StringBuilder(this.getInstallationRoot());

        meteringPath.append(PlatformTools.FILE_SEPARATOR);
        meteringPath.append(METERING_FOLDER);
        return meteringPath.toString();
    }

    /**
     * Gets the flush file name.
     *
     * @return flush file name (the runtime component id)
     */
    private String getFileName() {
        return this.getRuntimeComponentId();
    }

    /**
     * Stores the metering data to a file
     */
    public void flush() {
        // Holds this lock so other synchronized methods cannot change the result while it is
        // serialized.
        synchronized (this) {
            try {
                this.storeMeteringDataToFile();
            } catch (FileNotFoundException e) {
                logger.error("SPMCOME0062", e);
            }
        }
    }

    /**
     * Stores the metering data to a file
     */
    protected void storeMeteringDataToFile() throws FileNotFoundException {
        // Callers should hold this lock, as flush does. The file is truncated before the new
        // object is written, so a partly written file ends early, and getMeteringDataFromFile
        // retries on that.
        String filePath = this.getFilePath(true);
        FileOutputStream fout = new FileOutputStream(filePath, false);
        try (FileOutputStream fileOut = fout; ObjectOutputStream oos = new ObjectOutputStream(fileOut)) {
            this.writeMeteringDataToFile(oos);
            logger.debug("{}: MeteringDataResult flushed to {}", this.getRuntimeComponentId(), filePath);
        } catch (IOException e) {
            logger.error("SPMCOME0062", e);
        }
    }

    /**
     * Writes the metering data result to a file.
     */
    protected void writeMeteringDataToFile(ObjectOutputStream oos) throws IOException {
        // getMeteringDataResult creates an empty result when none exists, so a flush always writes
        // an object, never null.
        oos.writeObject(this.getMeteringDataResult());
    }

    /**
     * Gets the metering data. If no metering data exists a new metering data result will been created.
     *
     * @return metering data result
     */
    public MeteringDataResultImpl getMeteringDataResult() {
        synchronized (this) {
            // Created with this manager's id, so a later load of the flushed file passes the id
            // check.
            if (this.meteringDataResult == null) {
                this.meteringDataResult = new MeteringDataResultImpl();
                this.meteringDataResult.setRuntimeComponentId(this.getRuntimeComponentId());
            }
            return this.meteringDataResult;
        }
    }

    /**
     * Gets the metering data of the current hour. If none exists, new metering data is created for the current hour.
     *
     * @return metering data
     */
    public MeteringDataImpl getCurrentHour() {
        synchronized (this) {
            MeteringDataResultImpl meteringDataResultItem = this.getMeteringDataResult();

            MeteringDataImpl actualMeteringData = meteringDataResultItem.getCurrentHour();

            // Never returns null: a zeroed hour is created and stored in the result.
            if (actualMeteringData == null) {
                actualMeteringData = new MeteringDataImpl();
                meteringDataResultItem.setCurrentHour(actualMeteringData);
            }

            return actualMeteringData;
        }
    }

    /**
     * Sets the metering data of the current hour.
     */
    public void setCurrentHour(MeteringDataImpl currentHour) {
        synchronized (this) {
            this.getMeteringDataResult().setCurrentHour(currentHour);
        }
    }

    /**
     * Gets the metering data of the previous hour
     *
     * @return metering data
     */
    public MeteringDataImpl getPreviousHour() {
        synchronized (this) {
            MeteringDataResultImpl meteringDataResultItem = this.getMeteringDataResult();

            MeteringDataImpl previousMeteringData = meteringDataResultItem.getPreviousHour();

            // Same on-demand creation as getCurrentHour.
            if (previousMeteringData == null) {
                previousMeteringData = new MeteringDataImpl();
                meteringDataResultItem.setPreviousHour(previousMeteringData);
            }

            return previousMeteringData;
        }
    }

    /**
     * Sets the metering data of the previous hour.
     */
    public void setPreviousHour(MeteringDataImpl previousHour) {
        synchronized (this) {
            this.getMeteringDataResult().setPreviousHour(previousHour);
        }
    }

    /**
     * Resets the all metering data
     */
    public void resetMeteringData() {
        synchronized (this) {
            this.resetCurrentHour();
            this.resetPreviousHour();
        }
    }

    /**
     * Resets the metering data of the current hour
     */
    public void resetCurrentHour() {
        synchronized (this) {
            // The next getCurrentHour call creates a fresh zeroed instance.
            this.getMeteringDataResult().setCurrentHour(null);
        }
    }

    /**
     * Resets the metering data of the previous hour
     */
    public void resetPreviousHour() {
        synchronized (this) {
            this.getMeteringDataResult().setPreviousHour(null);
        }
    }

    /**
     * Copies the current hour to previous hour and resets the data of the current hour
     */
    public void switchHours() {
        synchronized (this) {
            MeteringDataResultImpl meteringDataResultItem = this.getMeteringDataResult();

            // The same object becomes the previous hour, not a copy. References taken earlier from
            // getCurrentHour now point at previous-hour data.
            meteringDataResultItem.setPreviousHour(meteringDataResultItem.getCurrentHour());

            // Must run after the move, or the previous hour would receive null.
            this.resetCurrentHour();
            logger.debug("{}: Hour switch processed", this.getRuntimeComponentId());
        }
    }
}
