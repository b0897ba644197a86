package com.zallador.platform.management.spm.diagnostics.administration.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element for a list of plugin summaries. The annotation sits on the field, and the getter
 * returns that same live list.
 */
@XmlRootElement(name = "pluginInfoList")
public class PluginInfoListWrapperDTO {

    @XmlElement(name = "pluginInfo")
    private List<PluginInfoDTO> beans = new ArrayList<>();

    public Collection<PluginInfoDTO> getPluginInfoList() {
        return beans;
    }
}
