package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.Data;
import com.zallador.platform.management.template.common.Location;
import com.zallador.platform.management.template.common.Path;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

/**
 * Produces the {@link Location} and {@link Data} archive entries for the files to be inlined in a snapshot template.
 */
public class SnapshotTemplateFileConvertTask extends SnapshotTemplateOptionBaseConvertTask {
    /**
     * The string that will replace all special characters in a file name, whenever the file name should correspond to a file expected
     * within the produced archive.
     */
    public static final String SPECIAL_CHARS_REPLACEMENT = "_";

    /**
     * The regex that will match all special characters in a file name, whenever the file name should correspond to a file expected
     * within the produced archive.
     */
    public static final String SPECIAL_CHARS_REGEX = "[^a-zA-Z0-9]";

    private static final Logger logger = LoggerFactory.getSlf4jLogger(SnapshotTemplateFileConvertTask.class);

    /**
     * The prefix for the generated {@link Location} XML file names.
     */
    public static final String LOCATION_FILE_PREFIX = "location";

    private Collection<SnapshotTemplateFileEntry> files;

    private File compositeTemplateDir;
    /**
     * One generator shared by all instances; only generateFileName draws from it, to name the
     * location XML entries.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * A list of the files that should be inlined and of the destination inside the new templates.
     * 
     * @param files
     *            the list of files to be inlined. May be {@code null}, in which case {@link #execute(ZipOutputStream)} fails with a
     *            {@link NullPointerException}
     * @param compositeTemplateDir
     *            the composite template's definition parent directory
     */
    public SnapshotTemplateFileConvertTask(Collection<SnapshotTemplateFileEntry> files, File compositeTemplateDir) {
        super(Types.FILES);

        // A null collection leaves files null, so execute throws NullPointerException. Otherwise
        // the entries are copied, so later changes to the caller's collection do not reach this
        // task.
        if (files != null) {
            this.files = new ArrayList<SnapshotTemplateFileEntry>(files);
        }

        this.compositeTemplateDir = compositeTemplateDir;
    }

    @Override
    public void execute(ZipOutputStream zipOutputStream) throws PlatformManagerException, IOException {
        // For each entry the location XML is written before the raw file. A missing source file
        // throws while the location DTO is built, before either entry for that file is written.
        // Entries already written for earlier files stay in the stream.
        Iterator<SnapshotTemplateFileEntry> iterator = files.iterator();
        while (iterator.hasNext()) {
            SnapshotTemplateFileEntry fileEntry = iterator.next();
            putLocationFile(zipOutputStream, fileEntry);
            putDataFile(zipOutputStream, fileEntry);
        }
    }

    @Override
    protected Class[] typesToConvert() {
        // Location holds a Path and a Data, so all three classes are listed for the DTOs written
        // here.
        return new Class[] {
                Location.class, Path.class, Data.class
        };
    }

    private void putLocationFile(ZipOutputStream zipOutputStream, SnapshotTemplateFileEntry fileEntry) throws IOException, PlatformManagerException {
        Location location = getLocationDto(fileEntry);
        byte[] locationBytes = marshallAndGetBytes(location);
        // The location entry name is random and is drawn anew on every call.
        putZipEntry(zipOutputStream, getLocationFileLocation(), locationBytes);
    }

    private Location getLocationDto(SnapshotTemplateFileEntry fileEntry) throws MalformedURLException, PlatformManagerException {
        Location location = new Location();
        Path path = getPathDto(fileEntry);
        location.setPath(path);
        Data data = getDataDto(fileEntry);
        location.setData(data);
        return location;
    }

    /**
     * Creates the {@link Data} entry for the given {@code fileEntry}, holding the MD5 hash of the file and the URL of its
     * packaged copy.
     * 
     * @param fileEntry
     *            information about an archive entry
     * @return the data entry
     * @throws PlatformManagerException
     *             in case {@code fileEntry#getArchivePath()} is invalid
     * @throws MalformedURLException
     *             in case the URL of the packaged file cannot be built
     */
    protected Data getDataDto(SnapshotTemplateFileEntry fileEntry) throws MalformedURLException, PlatformManagerException {
        Data data = new Data();

        // The hash comes from the source file. The URL points at the sanitized name that
        // putDataFile writes. Both names are built from the same suite-install-relative path,
        // which keeps them aligned.
        File file = getTemplateDependentFile(fileEntry);
        String md5Hash = FileSystemTools.getMD5Hash(file);
        String dataFileMetadataRelativeLocation = getDataFileMetadataRelativeLocation(fileEntry.getSuiteInstallRelativePath());
        URL dataFileUrl = getFileUrl(dataFileMetadataRelativeLocation);
        data.setValue(dataFileUrl);
        data.setHash(md5Hash);

        return data;
    }

    private Path getPathDto(SnapshotTemplateFileEntry fileEntry) throws MalformedURLException {
        Path path = new Path();
        // This uses the unsanitized suite-install-relative path, unlike the data file name.
        path.setValue(getFileUrl(fileEntry.getSuiteInstallRelativePath()).toString());
        path.setType(Path.Type.SUITE_INSTALL_RELATIVE);
        return path;
    }

    /**
     * Puts the file of the given {@code fileEntry} in the given {@code zipOutputStream}. The file's destination is the one returned by
     * {@link #getDataFileLocation(String)} for the entry's suite-install-relative path.
     * 
     * @param zipOutputStream
     *            an output stream of a zip archive
     * @param fileEntry
     *            information about an archive entry
     * @throws IOException
     *             in case of a failure to read the file or to write the archive entry
     * @throws PlatformManagerException
     *             in case the provided template path is invalid
     */
    protected void putDataFile(ZipOutputStream zipOutputStream, SnapshotTemplateFileEntry fileEntry) throws IOException, PlatformManagerException {
        File file = getTemplateDependentFile(fileEntry);
        // The whole file is read into memory before the entry is written.
        try (InputStream is = Files.newInputStream(file.toPath())) {
            byte[] fileBytes = IOUtils.toByteArray(is);
            putZipEntry(zipOutputStream, getDataFileLocation(fileEntry.getSuiteInstallRelativePath()), fileBytes);
        }
    }

    /**
     * Calculates the path relative to the template's metadata directory, where the raw data (that has been packaged within the
     * composite template) resides in the newly created template.
     * 
     * @param suiteInstallRelativePath
     *            the {@link SnapshotTemplateFileEntry#getSuiteInstallRelativePath()} of the file that is being packaged.
     * @return said path
     */
    protected String getDataFileMetadataRelativeLocation(String suiteInstallRelativePath) {
        StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getDataDirName());
        result.append(File.separatorChar);

        // Every character outside ASCII letters and digits becomes "_", including separators and
        // dots. For example "conf/app.properties" becomes "conf_app_properties". Distinct paths
        // such as "a/b" and "a.b" both become "a_b".
        result.append(suiteInstallRelativePath.replaceAll(SPECIAL_CHARS_REGEX, SPECIAL_CHARS_REPLACEMENT));
        return result.toString();
    }

    /**
     * Calculates the path relative to the template's root, where the raw data (that has been packaged within the
     * composite template) resides in the newly created template.
     * 
     * @param suiteInstallRelativePath
     *            the {@link SnapshotTemplateFileEntry#getSuiteInstallRelativePath()} of the file that is being packaged.
     * @return said path
     */
    protected String getDataFileLocation(String suiteInstallRelativePath) {
        StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getMetadataDirName());
        result.append(File.separatorChar);

        // The result is the metadata dir, a separator, the data dir, a separator and the sanitized
        // name. The URL in getDataDto uses only the part after the metadata dir.
        result.append(getDataFileMetadataRelativeLocation(suiteInstallRelativePath));
        return result.toString();
    }

    private String getLocationFileLocation() {
        StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getMetadataDirName());
        result.append(File.separatorChar);

        result.append(generateFileName(LOCATION_FILE_PREFIX, ".xml"));
        return result.toString();
    }

    private static String generateFileName(String prefix, String suffix) {
        // n lies in [0, Integer.MAX_VALUE), so n = 42 gives "location42.xml". Nothing here checks
        // whether the number was drawn before.
        int n = random.nextInt(Integer.MAX_VALUE);
        return prefix + Integer.toString(n) + suffix;
    }

    /**
     * Returns the {@link File} instance pointed to by the archive path of {@code fileEntry}. A relative path is resolved on
     * {@link #compositeTemplateDir}. The returned file must exist in the filesystem.
     * 
     * @param fileEntry
     *            information about an archive entry whose path will be resolved
     * @return the resolved file
     * @throws PlatformManagerException
     *             in case the provided template path is invalid
     */
    protected File getTemplateDependentFile(SnapshotTemplateFileEntry fileEntry) throws PlatformManagerException {
        File file = null;

        // Paths.get throws InvalidPathException for a malformed string and NullPointerException
        // for a null archive path.
        java.nio.file.Path path = Paths.get(fileEntry.getArchivePath());
        if (path.isAbsolute()) {
            file = new File(fileEntry.getArchivePath());
        } else {
            file = new File(compositeTemplateDir, fileEntry.getArchivePath());
        }

        // Only existence is checked, so a directory passes this test and then fails when
        // putDataFile reads it.
        if (!file.exists()) {
            String fileAbsolutePath = file.getAbsolutePath();
            logger.error("The inline template file entry {} is not present on the file system.", fileAbsolutePath);
            throw new PlatformManagerException("SPMCTCE0001", new String[] {
                    fileAbsolutePath
            }, SnapshotTemplateFileConvertTask.class);
        }

        return file;
    }
}
