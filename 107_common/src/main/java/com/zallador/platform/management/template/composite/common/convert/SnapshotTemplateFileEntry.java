package com.zallador.platform.management.template.composite.common.convert;

/**
 * Model class for files to be inlined by {@link SnapshotTemplateFileConvertTask}.
 */
public class SnapshotTemplateFileEntry {
    /**
     * The fields are set once in the constructor and never changed here. Any of them may be null;
     * SnapshotTemplateLicenseEntry always passes a null archive path.
     */
    private String suiteInstallRelativePath;
    private String archivePath;
    private String compositeTemplateAlias;

    /**
     * @param archivePath
     *            the {@link #getArchivePath() path} of the file be inlined as a template file
     * @param suiteInstallRelativePath
     *            the {@link #getSuiteInstallRelativePath() suite-install-relative path} of the file when it is placed by the new
     *            template
     * @param compositeTemplateAlias
     *            The alias of the composite template defining the file
     */
    public SnapshotTemplateFileEntry(String archivePath, String suiteInstallRelativePath, String compositeTemplateAlias) {
        // No validation is done. The archive path is resolved later, either as absolute or against
        // the composite template directory.
        this.suiteInstallRelativePath = suiteInstallRelativePath;
        this.archivePath = archivePath;
        this.compositeTemplateAlias = compositeTemplateAlias;
    }

    /**
     * Returns the suite-install-relative path where the resulting template will place this file.
     * 
     * @return the suite-install-relative path
     */
    public String getSuiteInstallRelativePath() {
        return suiteInstallRelativePath;
    }

    /**
     * Returns the path of the file to inline, either absolute or relative to the composite template directory.
     * 
     * @return the archive path
     */
    public String getArchivePath() {
        return archivePath;
    }

    /**
     * Returns The alias of the template defining this file.
     * 
     * @return the composite template alias
     */
    public String getCompositeTemplateAlias() {
        return compositeTemplateAlias;
    }
}
