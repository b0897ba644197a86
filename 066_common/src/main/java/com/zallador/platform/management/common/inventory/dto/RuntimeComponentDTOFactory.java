package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.inventory.RuntimeComponent;

/**
 * Factory to create {@link RuntimeComponentDTO} from given {@link RuntimeComponent}.
 */
public final class RuntimeComponentDTOFactory {

  private RuntimeComponentDTOFactory() {
    // static factory
  }

  /**
   * Create {@link RuntimeComponentDTO} from {@link RuntimeComponent}.
   *
   * @param rc {@link RuntimeComponent}
   * @return {@link RuntimeComponentDTO}
   */
  public static RuntimeComponentDTO createRuntimeComponent(RuntimeComponent rc) {
    // Copies exactly these five fields. A field added to RuntimeComponent stays unset in the DTO
    // until it is copied here. A null rc throws NullPointerException.
    RuntimeComponentDTO runtimeComponentDTO = new RuntimeComponentDTO();

    runtimeComponentDTO.setId(rc.getId());
    runtimeComponentDTO.setDisplayName(rc.getDisplayName());
    runtimeComponentDTO.setProductId(rc.getProductId());
    runtimeComponentDTO.setCategory(rc.getCategory());
    runtimeComponentDTO.setRuntimeParentId(rc.getRuntimeParentId());

    return runtimeComponentDTO;
  }
}
