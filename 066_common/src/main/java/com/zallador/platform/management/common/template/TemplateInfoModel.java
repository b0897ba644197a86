package com.zallador.platform.management.common.template;

import java.io.File;
import java.io.IOException;

/**
 * Model object incorporating template metadata and configuration files.
 */
public interface TemplateInfoModel {

    /**
     * Get template alias (identifier).
     *
     * @return template alias
     */
    String getAlias();

    /**
     * Get template configuration model.
     *
     * @param type template types directory
     * @return template models
     * @throws IOException if model could not be retrieved
     */
    <T> TemplateItemModel<T> getModel(Types type) throws IOException;

    /**
     * Get the directory with configuration files for the model.
     *
     * @return template configuration directory
     * @throws IOException if model could not be retrieved
     */
    File getTemplateDir() throws IOException;

    /**
     * Set alternative configuration directory for the model
     *
     * @param templateDir alternative configuration directory
     */
    void setTemplateDir(File templateDir);

    /**
     * Get template metadata
     *
     * @return template metadata
     */
    TemplateMetadata getTemplateMetadata();

    /**
     * Set alternative metadata model for the model
     *
     * @param templateMetadata alternative metadata
     */
    void setTemplateMetadata(TemplateMetadata templateMetadata);
}
