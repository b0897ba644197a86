/*
 * Converts a version between its XML string form and a Version object: unmarshalling wraps the raw
 * text in a new VersionDTO, and marshalling writes Version.getString().
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.inventory.Version;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter that allows to marshal and unmarshal {@link Version} classes.
 */
public class VersionAdapter extends XmlAdapter<String, Version> {

  @Override
  public Version unmarshal(String v) throws Exception {
    VersionDTO versionDTO = new VersionDTO();
    versionDTO.setVersion(v);
    return versionDTO;
  }

  @Override
  public String marshal(Version v) throws Exception {
    return v.getString();
  }
}
