package com.zallador.platform.management.spm.diagnostics.administration.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element for a list of plugin summaries. The getter returns the live list.
 */
@XmlRootElement(name = "pluginInfoList")
public class PluginInfoListWrapperDTO {

    private List<PluginInfoDTO> beans = new ArrayList<>();

    @XmlElement(name = "pluginInfo")
    public Collection<PluginInfoDTO> getPluginInfoList() {
        return beans;
    }
}
