package com.zallador.platform.catalina.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.LifecycleState;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * A {@code URLClassLoader} with a configurable "delegate first" lookup order that also acts as a lifecycle
 * component.
 */
public class CommonClassLoader extends URLClassLoader implements Lifecycle
{
  /**
   * Per-lookup tracing is guarded by isDebugEnabled() to skip string building when debug is off.
   */
  private static final Log   LOG      = LogFactory.getLog(CommonClassLoader.class);

  /**
   * When false (the default), local repositories are searched before the parent. When true, the
   * parent is asked first.
   */
  private boolean            delegate     = false;

  /**
   * Volatile so a state set by start() or stop() is seen by threads that later call loadClass().
   */
  private volatile LifecycleState      state    = LifecycleState.NEW;

  // ----------------------------------------------------------- Constructors
  /**
   * Construct a new ClassLoader for the given URLs using the default parent
   * ClassLoader.
   */
  public CommonClassLoader(URL[] urls) {
    super(urls);
  }

  /**
   * Construct a new ClassLoader for the given URLs and the given parent ClassLoader.
   *
   * @param parent Our parent class loader
   */
  public CommonClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  /**
   * Construct a new ClassLoader.
   *
   * @param urls The URLs to search for classes and resources
   * @param parent Our parent class loader
   * @param factory The URLStreamHandlerFactory to use when creating URLs
   */
  public CommonClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {
    super(urls, parent, factory);
  }

  /**
   * Find the specified resource in our local repository or the parent, and return a
   * {@code URL} referring to it, or {@code null} if this resource cannot be found.
   *
   * @param name Name of the resource to be found
   */
  @Override
  public URL getResource(String name) {
    // Lookup order is parent, then local when delegate is true, and local, then parent when false.
    // Each source is asked at most once, and null means no source had it.
    if (LOG.isDebugEnabled()) {
      LOG.debug("getResource(" + name + ")");
    }

    URL url = null;

    // (1) Delegate to parent if requested
    if (delegate) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Delegating to parent classloader: " + getParent());
      }
      url = getParent().getResource(name);
      if (url != null) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("  --> Returning '" + url.toString() + "'");
        }
        return url;
      }
    }

    // (2) Search local repositories
    url = findResource(name);
    if (url != null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("  --> Returning '" + url.toString() + "'");
      }
      return url;
    }

    // (3) Delegate to parent unconditionally if not already attempted
    if (!delegate) {
      url = getParent().getResource(name);
      if (url != null) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("  --> Returning '" + url.toString() + "'");
        }
        return url;
      }
    }

    // (4) Resource was not found
    if (LOG.isDebugEnabled()) {
      LOG.debug("  --> Resource not found, returning null");
    }
    return null;
  }

  /**
   * Return an input stream to the specified resource found within the repositories of this class loader. If this
   * resource is not found, return {@code null}.
   *
   * @param name Name of the resource to return an input stream for
   */
  @Override
  public InputStream getResourceAsStream(String name) {
    // Same order as getResource(). A local URL that fails to open is logged at debug and treated
    // as not found locally.
    if (LOG.isDebugEnabled()) {
      LOG.debug("getResourceAsStream(" + name + ")");
    }
    InputStream in = null;

    // (1) Delegate to parent classloader if requested
    if (delegate) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Delegating to parent classloader " + this.getParent());
      }
      in = this.getParent().getResourceAsStream(name);
      if (in != null) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("  --> Returning stream from parent");
        }
        return in;
      }
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("Searching local repositories");
    }
    URL url = findResource(name);
    if (url != null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("  --> Returning stream from local");
      }
      try {
        in = url.openStream();
      } catch (IOException e) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("    Failed to load stream from local repositories", e);
        }
      }

      // With delegate false, a failed local open still falls through to the parent. With delegate
      // true the parent was already asked, so null is returned.
      if (in != null) {
        return in;
      }
    }

    // (3) Delegate to parent classloader unconditionally if not already attempted
    if (!delegate) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("  Delegating to parent classloader unconditionally " + this.getParent());
      }
      in = this.getParent().getResourceAsStream(name);
      if (in != null) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("  --> Returning stream from parent");
        }
        return in;
      }
    }

    // (4) Resource was not found
    if (LOG.isDebugEnabled()) {
      LOG.debug("  --> Resource not found, returning null");
    }
    return null;
  }

  @Override
  public Class<?> loadClass(String name) throws ClassNotFoundException {
    return loadClass(name, false);
  }

  /**
   * Synchronized, so loads through this loader run one at a time.
   */
  @Override
  public synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("loadClass(" + name + ", " + resolve + ")");
    }
    Class<?> clazz = null;

    // The exception is thrown and caught only to attach a stack trace to the warning. Loading
    // still goes ahead in any state other than STARTED.
    if (!state.equals(LifecycleState.STARTED)) {
      try {
        throw new IllegalStateException();
      } catch (IllegalStateException e) {
        if (LOG.isWarnEnabled()) {
          LOG.warn(String.format(
              "Illegal access: this %s instance has been stopped already or not started yet. May not properly load %s.",
              this.getClass().getSimpleName(), name) , e);
        }
      }
    }

    // (0) Check our previously loaded local class cache
    clazz = findLoadedClass(name);
    // A class already defined by this loader is returned first, whatever the delegate setting.
    if (clazz != null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("  Returning class from cache");
      }
      if (resolve) {
        resolveClass(clazz);
      }
      return clazz;
    }

    // (1) Delegate to our parent if requested
    if (delegate) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("  Delegating to parent classloader " + this.getParent());
      }
      try {
        // A ClassNotFoundException from the parent is swallowed, so the search goes on to the next
        // source.
        clazz = this.getParent().loadClass(name);
        if (clazz != null) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("  Loading class from parent");
          }
          if (resolve) {
            resolveClass(clazz);
          }
          return clazz;
        }
      } catch (ClassNotFoundException e) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("    Could not find class in parent");
        }
      }
    }

    // (2) Search local repositories
    if (LOG.isDebugEnabled()) {
      LOG.debug("  Searching local repositories");
    }
    try {
      clazz = findClass(name);
      if (clazz != null) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("  Loading class from local repository");
        }
        if (resolve) {
          resolveClass(clazz);
        }
        return clazz;
      }
    } catch (ClassNotFoundException e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("    Could not find class in local repositories");
      }
    }

    // (3) Delegate to parent unconditionally
    if (!delegate) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("  Delegating to parent classloader unconditionally " + this.getParent());
      }
      try {
        clazz = this.getParent().loadClass(name);
        if (clazz != null) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("  Loading class from parent");
          }
          if (resolve) {
            resolveClass(clazz);
          }
          return clazz;
        }
      } catch (ClassNotFoundException e) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("    Could not find class in parent unconditionally");
        }
      }
    }

    // (4) Class was not found
    throw new ClassNotFoundException(name);
  }

  /**
   * Return the "delegate first" flag for this class loader.
   */
  public boolean getDelegate() {
    return this.delegate;
  }

  /**
   * Set the "delegate first" flag for this class loader.
   *
   * @param delegate The new "delegate first" flag
   */
  public void setDelegate(boolean delegate) {
    this.delegate = delegate;
  }

  // ---------------------------------------------------------- Public Methods

  @Override
  public void addLifecycleListener(LifecycleListener listener) {
    // noop
  }

  /**
   * Listeners are never stored, so this always returns an empty array.
   */
  @Override
  public LifecycleListener[] findLifecycleListeners() {
    return new LifecycleListener[0];
  }

  @Override
  public void removeLifecycleListener(LifecycleListener listener) {
    // noop
  }

  @Override
  public LifecycleState getState() {
    return state;
  }

  @Override
  public String getStateName() {
    return getState().toString();
  }

  /**
   * The lifecycle methods only set the state, with no transition checks. For example, start()
   * after stop() returns to STARTED. destroy() leaves the state unchanged.
   */
  @Override
  public void init() {
    state = LifecycleState.INITIALIZED;
  }

  @Override
  public void start() {
    state = LifecycleState.STARTED;
  }

  @Override
  public void stop() {
    state = LifecycleState.STOPPED;
  }

  @Override
  public void destroy() {
    // noop
  }

}
