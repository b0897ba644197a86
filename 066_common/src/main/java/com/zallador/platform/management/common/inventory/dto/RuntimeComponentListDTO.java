package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * DTO class for storing list of {@link RuntimeComponentDTO}.
 */
@XmlRootElement(name = "inventory")
@CsvTsvRootElement
public class RuntimeComponentListDTO {

  /**
   * Null until setRuntimeComponents is called, so the getter returns null rather than an empty
   * collection.
   */
  private Collection<RuntimeComponentDTO> runtimeComponents;

  /**
   * Gets all {@link RuntimeComponentDTO}s.
   *
   * @return all the runtime components.
   */
  @XmlElementWrapper(name = "runtimeComponents")
  @XmlElement(name = "runtimeComponent")
  @CsvTsvElementWrapper
  public Collection<RuntimeComponentDTO> getRuntimeComponents() {
    // XML output nests as inventory, then runtimeComponents, then one runtimeComponent per item.
    // The stored collection itself is returned, not a copy.
    return runtimeComponents;
  }

  /**
   * Sets all {@link RuntimeComponentDTO}s.
   *
   * @param runtimeComponents {@link Collection} of {@link RuntimeComponentDTO}s
   */
  public void setRuntimeComponents(Collection<RuntimeComponentDTO> runtimeComponents) {
    this.runtimeComponents = runtimeComponents;
  }
}
