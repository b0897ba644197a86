package com.zallador.platform.management.template.composite.common.convert;

/**
 * Model class for licenses to be inlined by the template.
 */
public class SnapshotTemplateLicenseEntry extends SnapshotTemplateFileEntry {
    /**
     * Alias and contents are not set by the constructor. The setters must run before the license
     * task executes, because the file name and hash depend on them.
     */
    private String alias;
    private String aliasTemplatePattern;
    private String contents;

    /**
     * @param aliasTemplatePattern
     *            The pattern with which the template for this license will be distinguished.
     * @param suiteInstallRelativePath
     *            the {@link #getSuiteInstallRelativePath() suite-install-relative path} of the file when it is placed by the new
     *            template
     * @param compositeTemplateAlias
     *            The alias of the composite template defining the file
     */
    public SnapshotTemplateLicenseEntry(String aliasTemplatePattern, String suiteInstallRelativePath, String compositeTemplateAlias) {
        // The archive path is always null. Only SnapshotTemplateLicenseConvertTask, which reads
        // the contents instead, can handle these entries; the base file task would try to resolve
        // the null path.
        super(null, suiteInstallRelativePath, compositeTemplateAlias);
        this.aliasTemplatePattern = aliasTemplatePattern;
    }

    /**
     * Alias for the license.
     * 
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias
     * 
     * @param alias
     *            the alias of the license
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The pattern string with which the new template with this license will be distinguished
     * 
     * @return the alias template pattern
     */
    public String getAliasTemplatePattern() {
        return aliasTemplatePattern;
    }

    /**
     * Returns the contents of the license file.
     * 
     * @return the contents
     */
    public String getContents() {
        return contents;
    }

    /**
     * Set the contents of the license file
     * 
     * @param contents
     *            the license file contents
     */
    public void setContents(String contents) {
        this.contents = contents;
    }
}
