/*
 * Mutable JAXB-bound counterpart of ConfigurationOption, with root element configurationOption. It
 * is a no-argument bean whose four flags start as false and can each be set, unlike the immutable
 * option. Its type is pinned to CONFIGURATION.
 */
package com.zallador.platform.management.common.template.dto;

import com.zallador.platform.management.common.template.Types;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "configurationOption")
public class ConfigurationOptionDTO {
    private Types type = Types.CONFIGURATION;

    public Types getType() {
        return type;
    }

    /**
     * Discards its argument, so type stays CONFIGURATION even when unmarshalled input names
     * another type.
     */
    public void setType(Types type) {
        // no-op, the type is fixed
    }

    /**
     * Each flag mirrors the flag of the same name in ConfigurationOption, and
     * TemplateMetadataDTOFactory copies all four.
     */
    private boolean replaceConfiguration;
    private boolean restartRuntimeComponents;

    private boolean rollbackConfigurations;

    /**
     * Any error in configurations should cause stop to text deployments
     */
    private boolean abortOnFailure;

    public boolean getReplaceConfiguration() {
        return replaceConfiguration;
    }

    public void setReplaceConfiguration(boolean replaceConfiguration) {
        this.replaceConfiguration = replaceConfiguration;
    }

    public boolean getRestartRuntimeComponents() {
        return restartRuntimeComponents;
    }

    public void setRestartRuntimeComponents(boolean restartRuntimeComponents) {
        this.restartRuntimeComponents = restartRuntimeComponents;
    }

    public boolean isAbortOnFailure() {
        return abortOnFailure;
    }

    public void setAbortOnFailure(boolean abortOnFailure) {
        this.abortOnFailure = abortOnFailure;
    }

    public boolean getRollbackConfigurations() {
        return rollbackConfigurations;
    }

    public void setRollbackConfigurations(boolean rollbackConfigurations) {
        this.rollbackConfigurations = rollbackConfigurations;
    }

}
