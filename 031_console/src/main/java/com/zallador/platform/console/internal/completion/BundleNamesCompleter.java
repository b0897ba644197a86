/*
 * Completes against the symbolic names of the bundles installed in the OSGi framework, reading
 * them afresh on each call through the context of the bundle that loaded this class.
 */
package com.zallador.platform.console.internal.completion;

import java.util.List;

import jline.console.completer.Completer;
import jline.console.completer.StringsCompleter;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class BundleNamesCompleter implements Completer {
  public static final BundleNamesCompleter INSTANCE = new BundleNamesCompleter();

  private BundleNamesCompleter() {}

  @Override
  public int complete(String buffer, int cursor, List<CharSequence> candidates) {
    BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
    Bundle[] bundles = bc.getBundles();
    String[] names = new String[bundles.length];
    for (int i = 0; i < bundles.length; i++) {
      names[i] = bundles[i].getSymbolicName();
    }

    // A new StringsCompleter is built on each call, so the list follows bundles installed or
    // removed since the last completion; its start offset is returned unchanged.
    return new StringsCompleter(names).complete(buffer, cursor, candidates);
  }
}
