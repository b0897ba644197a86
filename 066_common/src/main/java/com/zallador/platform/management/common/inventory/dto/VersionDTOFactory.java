package com.zallador.platform.management.common.inventory.dto;

/**
 * Factory that creates {@link VersionDTO}s.
 */
public final class VersionDTOFactory {

  private VersionDTOFactory() {
    // static factory
  }

  /**
   * Creates {@link VersionDTO} for given string representation of a version.
   * @param version - version string
   *
   * @return created {@link VersionDTO}
   */
  public static VersionDTO createVersion(String version) {
    // Same conversion as VersionAdapter.unmarshal, so keep the two in step.
    VersionDTO versionDTO = new VersionDTO();
    versionDTO.setVersion(version);

    return versionDTO;
  }

}
