/*
 * Maps each option constant to a Consumer that adjusts a ProvisionOptions object; the one constant
 * switches on automatic uninstall of patches.
 */
package com.zallador.platform.management.provision;

import com.zallador.fixinstall.spm.api.ProvisionOptions;

import java.util.function.Consumer;

public enum Options {
  AUTO_SUPPORT_PATCH_UNINSTALL(po -> po.setUninstallPatchesAuto(true));
  
  private final Consumer<ProvisionOptions> apply;

  private Options(Consumer<ProvisionOptions> apply) {
    this.apply = apply;
  }

  /**
   * @return the apply
   */
  public Consumer<ProvisionOptions> getApply() {
    return apply;
  }
}
