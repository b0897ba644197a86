/*
 * Factory contract that returns Lar entry points typed for ACDL composite assets or Properties.
 */
package com.zallador.platform.lar.api;

import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.Properties;

public interface LarService {

  Lar<AcdlCompositeAsset> createAcdlLarBuilder();
  
  Lar<Properties> createPropertiesLarBuilder();
  
}
