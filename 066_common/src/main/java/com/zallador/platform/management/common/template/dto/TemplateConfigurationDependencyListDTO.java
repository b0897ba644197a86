package com.zallador.platform.management.common.template.dto;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ordered list of template configuration types.
 */
@XmlRootElement(name = "templateConfigurationDependencyList")
@CsvTsvRootElement
public class TemplateConfigurationDependencyListDTO {
    /**
     * Order is significant. The list is stored and returned by reference, so later changes by the
     * caller show up here.
     */
    private List<String> configurationTypesOrder;

    /**
     * Return the configuration types in their order.
     * @return ordered configuration types
     */
    @XmlElement(name = "configurationType")
    public List<String> getConfigurationTypesOrder() {
        return configurationTypesOrder;
    }

    public void setConfigurationTypesOrder(List<String> configurationTypesOrder) {
        this.configurationTypesOrder = configurationTypesOrder;
    }

}
