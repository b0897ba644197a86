/*
 * Classifies OSGi bundles by searching their symbolic names for fixed substrings, which may occur
 * anywhere in the name; isCCBundle accepts a bundle matching any of the three checks.
 */
package com.zallador.platform.management.util;

import org.osgi.framework.Bundle;

public class OsgiTools
{
  static final String PREFIX_CCE_BUNDLE =    "com.zallador.plm.cce";
  static final String PREFIX_SPM_BUNDLE =    "com.zallador.plm.spm";
  static final String PREFIX_SHARED_BUNDLE = "com.zallador.plm.cc";
  
  public static boolean isCCBundle(Bundle bundle)
  {
    return isCceBundle(bundle) || isSpmBundle(bundle) || isSharedBundle(bundle);
  }
  
  public static boolean isCceBundle(Bundle bundle)
  {
    return bundle.getSymbolicName().contains(PREFIX_CCE_BUNDLE);
  }

  public static boolean isSpmBundle(Bundle bundle)
  {
    return bundle.getSymbolicName().contains(PREFIX_SPM_BUNDLE);
  }

  public static boolean isSharedBundle(Bundle bundle)
  {
    // Because contains is used, a symbolic name holding com.zallador.plm.cce also matches here.
    return bundle.getSymbolicName().contains(PREFIX_SHARED_BUNDLE);
  }
}
