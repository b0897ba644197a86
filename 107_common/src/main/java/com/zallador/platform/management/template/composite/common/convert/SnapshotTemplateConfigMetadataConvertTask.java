/*
 * Writes the template descriptor entry "template.xml" holding the alias and description. An empty
 * configuration-option element is added only when CONFIGURATION is among the recorded options. The
 * converter records options as option tasks are registered and runs this task only in convert, so
 * the options seen here include every option set beforehand.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.common.template.dto.ConfigurationOptionDTO;
import com.zallador.platform.management.common.template.dto.TemplateMetadataDTO;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

public class SnapshotTemplateConfigMetadataConvertTask extends SnapshotTemplateMetadataBaseConvertTask {

    public SnapshotTemplateConfigMetadataConvertTask(String alias, String description) {
        super(alias, description);
    }

    @Override
    public void execute(ZipOutputStream zipOutputStream) throws PlatformManagerException, IOException {
        TemplateMetadataDTO templateMetadataDto = new TemplateMetadataDTO();
        templateMetadataDto.setAlias(getAlias());
        templateMetadataDto.setDescription(getDescription());
        // The empty DTO's presence alone marks that the template carries configurations.
        if (getOptions().contains(Types.CONFIGURATION)) {
            ConfigurationOptionDTO configOptionDto = new ConfigurationOptionDTO();
            templateMetadataDto.setConfigurationOption(configOptionDto);
        }
        byte[] templateMetadataBytes = marshallAndGetBytes(templateMetadataDto);
        putZipEntry(zipOutputStream, "template.xml", templateMetadataBytes);
    }

    @Override
    protected Class[] typesToConvert() {
        return new Class[]{TemplateMetadataDTO.class};
    }
}
