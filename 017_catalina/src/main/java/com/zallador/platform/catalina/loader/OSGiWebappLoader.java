/*
 * Sets the OSGi webapp class loader as the default loader class and, after the standard start,
 * gives that loader its context, bundle resources and lifecycle events.
 */
package com.zallador.platform.catalina.loader;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.loader.WebappLoader;

public class OSGiWebappLoader extends WebappLoader
{
  public static final String  DEFAULT_WEBAPP_LOADER_CLASS = OSGiWebappClassLoader.class.getName();

  private String                bundleResources;

  public OSGiWebappLoader() {
    this(null);
  }

  public OSGiWebappLoader(ClassLoader parent) {
    super(parent);
    setLoaderClass(DEFAULT_WEBAPP_LOADER_CLASS);
  }

  @Override
  public void startInternal() throws LifecycleException {
    // Runs first because it creates the class loader that the checks below inspect.
    super.startInternal();
    if (getClassLoader() instanceof OSGiWebappClassLoader && getContext() instanceof StandardContext) {
      StandardContext context = (StandardContext) getContext();
      OSGiWebappClassLoader osgiLoader = (OSGiWebappClassLoader) getClassLoader();
      osgiLoader.setContext(context);
      if (bundleResources != null) {
        // Example: "a, b" splits into "a" and " b", and trimming adds bundle resources a and b.
        String[] bundleResourcesArr = bundleResources.split(",");
        for (String bundleResource : bundleResourcesArr) {
          osgiLoader.addBundleResource(bundleResource.trim());
        }
      }
      context.addLifecycleListener(osgiLoader);
    }
  }

  public String getBundleResources() {
    return bundleResources;
  }

  /**
   * Only read during start, so a later change waits for the next start.
   */
  public void setBundleResources(String bundleResources) {
    this.bundleResources = bundleResources;
  }

}
