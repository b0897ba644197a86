/*
 * Post-fix extension hook: apply takes no arguments and reports nothing back.
 */
package com.zallador.platform.management.provision.ext;

public interface PostFixProvisionOperation extends Operation {
  public void apply();  
}
