/*
 * Listens for lifecycle events and, only on the before-start event, disables Tomcat's URL stream
 * handler factory so it does not register itself in the JVM, then logs that; every other event is
 * ignored.
 */
package com.zallador.platform.catalina.config;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Lifecycle listener that, before start, prevents the {@link TomcatURLStreamHandlerFactory} from registering itself
 * in the JVM.
 */
public class TomcatURLStreamHandlerFactoryConfigurator implements LifecycleListener
{
  private static final Log LOG   = LogFactory.getLog(TomcatURLStreamHandlerFactoryConfigurator.class);

  public void lifecycleEvent(LifecycleEvent event) {
    // Other event types, such as after-start or stop, fall through with no effect.
    if (Lifecycle.BEFORE_START_EVENT == event.getType()) {
      TomcatURLStreamHandlerFactory.disable();
      LOG.info("TomcatURLStreamHandlerFactory is prevented from registering in the JVM");
    }
  }

}
