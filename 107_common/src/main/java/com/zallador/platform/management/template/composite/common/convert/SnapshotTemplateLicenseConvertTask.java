/*
 * Inlines license keys whose text is held in memory, not on disk. The inherited execute loop still
 * writes one Location XML and one data entry per license. This class overrides how the Data DTO
 * and the data bytes are made so that both use the entry's contents string. One generated name,
 * built from the alias and the suite-install-relative path, is used for both the data URL and the
 * archive location, so the two match.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.template.common.Data;
import com.zallador.platform.management.util.FileSystemTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Inlines licenses as template files, taking their contents from the {@link SnapshotTemplateLicenseEntry} instead of the file system.
 */
public class SnapshotTemplateLicenseConvertTask extends SnapshotTemplateFileConvertTask {
    /**
     * Matches backslash, slash, colon, double quote, asterisk, question mark, angle brackets, pipe
     * and dot; "conf/key.txt" becomes "conf_key_txt".
     */
    private static final String REGEX_SPECIAL_CHARACTERS_FILE_PATH = "[\\\\/:\"*?<>|.]";
    private static final String FILE_PATH_REPLACE_STRING = "_";

    /**
     * @param licenses
     *            List of licenses
     * @param compositeTemplateDir
     *            Directory where the composite template is located
     */
    public SnapshotTemplateLicenseConvertTask(Collection<SnapshotTemplateLicenseEntry> licenses, File compositeTemplateDir) {
        super(getFiles(licenses), compositeTemplateDir);
    }

    private static Collection<SnapshotTemplateFileEntry> getFiles(Collection<SnapshotTemplateLicenseEntry> licenses) {
        // Each license is used as a file entry. A null collection makes the ArrayList constructor
        // throw NullPointerException.
        return new ArrayList<SnapshotTemplateFileEntry>(licenses);
    }

    @Override
    protected Data getDataDto(SnapshotTemplateFileEntry fileEntry) throws MalformedURLException {
        SnapshotTemplateLicenseEntry licenseEntry = (SnapshotTemplateLicenseEntry)fileEntry;
        Data data = new Data();
        String md5Hash = getMD5HashFromContents(licenseEntry);
        // The parent method also replaces every non-alphanumeric character, so
        // "LicenseKey_A_conf_key_txt.xml" becomes "LicenseKey_A_conf_key_txt_xml" under the data
        // directory.
        String dataFileMetadataRelativeLocation = getDataFileMetadataRelativeLocation(getFileNameFromAlias(licenseEntry));
        URL dataFileUrl = getFileUrl(dataFileMetadataRelativeLocation);
        data.setValue(dataFileUrl);
        data.setHash(md5Hash);

        return data;
    }

    @Override
    protected void putDataFile(ZipOutputStream zipOutputStream, SnapshotTemplateFileEntry fileEntry) throws IOException {
        SnapshotTemplateLicenseEntry licenseEntry = (SnapshotTemplateLicenseEntry)fileEntry;
        try (InputStream is = getInputStreamFromContents(licenseEntry.getContents())) {
            byte[] contentsBytes = IOUtils.toByteArray(is);
            // This builds the same name as getDataDto, so the written entry is the one the
            // Location's data URL points to.
            putZipEntry(zipOutputStream, getDataFileLocation(getFileNameFromAlias(licenseEntry)), contentsBytes);
        }
    }

    private String getFileNameFromAlias(SnapshotTemplateLicenseEntry licenseEntry) {
        // A null alias appears as the literal text "null" in the name.
        return String.format("LicenseKey_%s_%s.xml", licenseEntry.getAlias(), removeSpecialFilePathCharacters(licenseEntry.getSuiteInstallRelativePath()));
    }

    private String removeSpecialFilePathCharacters(String filePath) {
        return filePath.replaceAll(REGEX_SPECIAL_CHARACTERS_FILE_PATH, FILE_PATH_REPLACE_STRING);
    }

    private String getMD5HashFromContents(SnapshotTemplateLicenseEntry licenseEntry) {
        String contents = licenseEntry.getContents();
        InputStream is = getInputStreamFromContents(contents);
        // The hash covers the same US-ASCII bytes that putDataFile writes, so it matches the
        // packaged content.
        return FileSystemTools.getMD5Hash(is);
    }

    private InputStream getInputStreamFromContents(String contents) {
        // Characters outside US-ASCII become "?" in the bytes; a null contents string throws
        // NullPointerException.
        return new ByteArrayInputStream(contents.getBytes(StandardCharsets.US_ASCII));
    }

}
