package com.zallador.platform.management.common.template;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Service to handle management of templates.
 */
public interface TemplateService {

    /**
     * Create template with given configuration
     *
     * @param newTemplateMetadata the template metadata
     * @return the template operation results
     * @throws PlatformManagerException
     */
    TemplateOperationResult createTemplate(TemplateMetadata newTemplateMetadata) throws PlatformManagerException;

    /**
     * Apply a template to the installation identified by the given alias.
     *
     * @param alias    the product key of the installation
     * @param template the template to be applied
     * @return the template operation results
     * @throws PlatformManagerException
     */
    TemplateOperationResult applyTemplate(String alias, TemplateMetadata template) throws PlatformManagerException;

    /**
     * Retrieve meta data of all templates
     *
     * @return all templates metadata
     */
    Collection<TemplateMetadata> retrieveTemplatesMetadata();

    /**
     * Retrieve template information of given template.
     *
     * @param alias the alias of the template.
     * @return the template information model. Invalid or missing alias results in a null result.
     */
    TemplateInfoModel retrieveTemplate(String alias);

    /**
     * Export the given template to a zip file and return the file.
     *
     * @param alias the alias of the template.
     * @return the template zip file.
     * @throws PlatformManagerException
     */
    File exportTemplate(String alias) throws PlatformManagerException, IOException;

    /**
     * Import a template zip file.
     *
     * @param templateFile the template zip file
     * @return the alias of the imported template.
     * @throws PlatformManagerException
     */
    String importTemplate(File templateFile) throws PlatformManagerException, IOException;

    /**
     * Delete a given template from the repository.
     *
     * @param templateAlias the alias of the template
     * @throws PlatformManagerException
     * @throws IOException
     */
    void deleteTemplate(String templateAlias) throws PlatformManagerException, IOException;
}
