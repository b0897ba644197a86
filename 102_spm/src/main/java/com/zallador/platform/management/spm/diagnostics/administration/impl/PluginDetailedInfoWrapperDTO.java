/*
 * Root element pluginDetailedInfoList, with each PluginDetailedInfoDTO written as
 * pluginDetailedInfo. There is no setter, so entries are added through the live collection the
 * getter returns.
 */
package com.zallador.platform.management.spm.diagnostics.administration.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pluginDetailedInfoList")
public class PluginDetailedInfoWrapperDTO {

    private List<PluginDetailedInfoDTO> beans = new ArrayList<>();

    @XmlElement(name = "pluginDetailedInfo")
    public Collection<PluginDetailedInfoDTO> getPluginInfoList() {
        return beans;
    }
}
