package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.template.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Base for all "<Types>.xml" (i.e. packages.xml, fixes.xml, files.xml, etc.) item producers for a snapshot template archive. The result of the {@link #execute(ZipOutputStream)} task is the respective archive entry
 * (i.e. <Types>.xml) that has been added to the given output stream.
 */
public abstract class SnapshotTemplateMetadataBaseConvertTask extends SnapshotTemplateBaseConvertTask {
    /**
     * Alias and description are stored as given, and null is accepted.
     */
    private String alias;
    private String description;
    private Collection<Types> options;

    /**
     * @param alias
     *            the alias of the produced template
     * @param description
     *            the description of the produced template
     */
    public SnapshotTemplateMetadataBaseConvertTask(String alias, String description) {
        super();
        options = new ArrayList<Types>();
        this.alias = alias;
        this.description = description;
    }

    /**
     * @return {@link #alias}
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @return {@link #description}
     */
    public String getDescription() {
        return description;
    }

    /**
     * Adds an option to the task, so that at {@link #execute(ZipOutputStream)}, it will be added to the resultant <Types>.xml
     * 
     * @param option
     *            the option to add
     */
    public void addOption(Types option) {
        if (options == null) {
            options = new ArrayList<Types>();
        }
        // Duplicates are kept and insertion order is preserved.
        options.add(option);
    }

    /**
     * Returns the set of options collected by this task that should be included in the archive
     * 
     * @return an unmodifiable view of the options
     */
    public Collection<Types> getOptions() {
        // The view is live, so options added later through addOption show up in it.
        return Collections.unmodifiableCollection(options);
    }

}
