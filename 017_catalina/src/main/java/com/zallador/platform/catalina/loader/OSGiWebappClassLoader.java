/*
 * As a lifecycle listener, the loader needs setContext before the configure start event arrives.
 * addBundleResource grows the fallback list that findClass walks after its own search fails.
 * copyWithoutTransformers carries the list and the context into a started copy.
 */
package com.zallador.platform.catalina.loader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.loader.WebappClassLoaderBase;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleReference;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Class loader of a web application bundle: its parent is the bundle's class loader, classes it
 * cannot find there come from the bundles named by symbolic name in bundleResources. On configure
 * start it puts the bundle's context into the servlet context attribute "osgi-bundlecontext".
 */
public class OSGiWebappClassLoader extends WebappClassLoaderBase implements LifecycleListener {

  /**
   * Copy-on-write, so findClass reads a snapshot while other threads may still add names.
   */
  private final List<String> bundleResources = new CopyOnWriteArrayList<>();

  /**
   * Must be set before the configure start event, since lifecycleEvent dereferences it.
   */
  private StandardContext context;

  public OSGiWebappClassLoader(ClassLoader parent) {
    super(parent);
  }

  public void setContext(StandardContext context) {
    this.context = context;
  }

  public void addBundleResource(String symbolicName) {
    bundleResources.add(symbolicName);
  }

  public void lifecycleEvent(LifecycleEvent event) {
    // Only a parent that is a bundle's class loader has a bundle context to publish.
    if (Lifecycle.CONFIGURE_START_EVENT.equals(event.getType()) && getParent() instanceof BundleReference) {
      context.getServletContext().setAttribute("osgi-bundlecontext",
          ((BundleReference) getParent()).getBundle().getBundleContext());
    }
  }

  @Override
  public Class<?> findClass(String name) throws ClassNotFoundException {
    try {
      // The web application's own repositories are searched first.
      return super.findClass(name);
    } catch (ClassNotFoundException e) {
      // Walks every bundle known to the framework through this class's bundle. Only bundles named
      // in bundleResources and with a wiring are asked, and the first one that loads the class
      // wins.
      for (Bundle bundle : FrameworkUtil.getBundle(OSGiWebappClassLoader.class).getBundleContext().getBundles()) {
        if (bundleResources.contains(bundle.getSymbolicName()) && bundle.adapt(BundleWiring.class) != null) {
          try {
            return bundle.adapt(BundleWiring.class).getClassLoader().loadClass(name);
          } catch (ClassNotFoundException notThere) {
            // next bundle
          }
        }
      }
      // If no listed bundle has the class, the exception from the web application's own search is
      // thrown.
      throw e;
    }
  }

  @Override
  public OSGiWebappClassLoader copyWithoutTransformers() {
    OSGiWebappClassLoader result = new OSGiWebappClassLoader(getParent());
    // The base class copies its own state; the bundle names and the context are copied here.
    super.copyStateWithoutTransformers(result);
    result.bundleResources.addAll(bundleResources);
    result.setContext(context);
    try {
      result.start();
    } catch (LifecycleException e) {
      // LifecycleException is checked, and this override declares none, so it is wrapped.
      throw new IllegalStateException(e);
    }
    return result;
  }
}
