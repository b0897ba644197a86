/*
 * Builds a snapshot template zip in memory. The constructor registers the metadata task first.
 * Each setter given usable data adds an option task and records that task's type as an option on
 * the metadata task. convert runs the tasks in registration order on one ZipOutputStream and
 * returns the finished bytes. Setters must run before convert to be included, and calling a setter
 * twice adds a second task of the same type.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.util.NullCollection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * Collects and executes tasks responsible for actual parts of snapshot Template conversion.
 */
public class SnapshotTemplateConverter {

    /**
     * List order is the order in which entries are written to the zip, with the metadata task
     * always first.
     */
    private Collection<SnapshotTemplateConvertTask> convertTasks = new ArrayList<>();
    private SnapshotTemplateMetadataBaseConvertTask metadataConvertTask;

    public Collection<Types> getOptions() {
        // Delegates to the metadata task, so the result reflects only the option tasks added so
        // far.
        return metadataConvertTask.getOptions();
    }

    public SnapshotTemplateConverter(SnapshotTemplateMetadataBaseConvertTask metadataConvertTask) {
        this.metadataConvertTask = metadataConvertTask;
        addTask(metadataConvertTask);
    }

    public void setConfigurations(Map<ConfigurationInstance, Map<String, ?>> configurations) {
        // A null or empty map adds no task and records no option; the same rule holds for every
        // other setter except setPatches.
        if (configurations != null && !configurations.isEmpty()) {
            addOptionTask(new SnapshotTemplateConfigurationConvertTask(configurations));
        }
    }

    public void setFiles(Collection<SnapshotTemplateFileEntry> files, File compositeTemplateDir) {
        if (files != null && !files.isEmpty()) {
            addOptionTask(new SnapshotTemplateFileConvertTask(files, compositeTemplateDir));
        }
    }

    public void setLicenses(Collection<SnapshotTemplateLicenseEntry> licenses, File compositeTemplateDir) {
        if (licenses != null && !licenses.isEmpty()) {
            addOptionTask(new SnapshotTemplateLicenseConvertTask(licenses, compositeTemplateDir));
        }
    }

    public void setProducts(Collection<String> products) {
        if (products != null && !products.isEmpty()) {
            addOptionTask(new SnapshotTemplateProductConvertTask(products));
        }
    }

    public void setFixes(Collection<String> fixes) {
        if (fixes != null && !fixes.isEmpty()) {
            addOptionTask(new SnapshotTemplateFixConvertTask(fixes));
        }
    }

    public void setPatches(Collection<String> patches) {
        // The check is by reference against the object NullCollection.get() returns. Any other
        // collection, even an empty one, adds a patches task and records its option.
        if (NullCollection.get() != patches) {
            addOptionTask(new SnapshotTemplatePatchesConvertTask(patches));
        }
    }


    public void setInstances(Collection<SnapshotTemplateInstanceEntry> instances) {
        if (instances != null && !instances.isEmpty()) {
            addOptionTask(new SnapshotTemplateInstanceConvertTask(instances));
        }
    }

    public void setMigrations(Collection<SnapshotTemplateMigrationEntry> migrations) {
        if (migrations != null && !migrations.isEmpty()) {
            addOptionTask(new SnapshotTemplateMigrationConvertTask(migrations));
        }
    }

    public byte[] convert() throws PlatformManagerException, IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream, which finishes the archive, before the bytes
        // are read below. Reading them inside the block would yield an incomplete archive.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(bOut)) {
            for (SnapshotTemplateConvertTask convertTask : this.convertTasks) {
                // An exception from any task stops the loop and propagates, and the zip stream is
                // still closed on the way out.
                convertTask.execute(zipOutputStream);
            }
        }
        return bOut.toByteArray();
    }

    private void addOptionTask(SnapshotTemplateOptionBaseConvertTask optionTask) {
        addTask(optionTask);
        // The option type is recorded at registration, although the metadata task runs first in
        // convert; it reads the options only then, so it sees every option.
        storeOptionTaskType(optionTask);
    }

    private void storeOptionTaskType(SnapshotTemplateOptionBaseConvertTask optionTask) {
        metadataConvertTask.addOption(optionTask.getType());
    }

    private void addTask(SnapshotTemplateConvertTask task) {
        this.convertTasks.add(task);
    }

}
