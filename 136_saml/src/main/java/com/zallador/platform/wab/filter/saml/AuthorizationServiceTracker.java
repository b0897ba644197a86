package com.zallador.platform.wab.filter.saml;

import com.zallador.security.authz.AuthorizationService;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ServiceTracker} for the central AuthorizationService.
 */
public class AuthorizationServiceTracker
   extends ServiceTracker<AuthorizationService, AuthorizationService>
{
   private static final Logger LOG =
      LoggerFactory.getLogger(AuthorizationServiceTracker.class);

   /**
    * Milliseconds. Zero makes waitForService wait with no limit, and a negative value makes it
    * throw IllegalArgumentException.
    */
   private final int timeout;

   private final BundleContext bundleContext;

   /**
    * Creates a new instance for the bundle context's service reference.
    *
    * @param bundleContext     the bundle context.
    * @param serviceWaitTimeMs the maximum time in milliseconds to wait for
    *                          the service.
    */
   public AuthorizationServiceTracker(
      BundleContext bundleContext, int serviceWaitTimeMs
   )
   {
      // Passing no customizer makes the tracker hold the service objects themselves. get() finds
      // nothing until open() has been called on this tracker.
      super(bundleContext, AuthorizationService.class.getName(), null);

      timeout = serviceWaitTimeMs;
      this.bundleContext = bundleContext;
   }

   /**
    * Returns the {@link AuthorizationService} instance.
    *
    * @return the {@link AuthorizationService} instance.
    *
    * @throws IllegalStateException if the service could not be accessed.
    */
   public AuthorizationService get()
   {
      AuthorizationService authzService = null;

      try
      {
         // See whether the authorization service is available
         authzService = waitForService(timeout);
      }
      catch (InterruptedException e)
      {
         // authzService will remain null
         Thread.currentThread().interrupt();
      }
      // Reached on timeout, on interrupt, or when no service is registered; all three end in the
      // same exception.
      if (authzService == null)
      {
         try
         {
            // No error is logged while the system bundle is stopping.
            int systemBundleId = 0;
            // Id 0 is the OSGi system bundle, so STOPPING here means the framework is shutting
            // down.
            int systemBundleState = bundleContext.
               getBundle(systemBundleId).getState();
            if (systemBundleState != Bundle.STOPPING)
            {
               LOG.error("Authorization service not available.");
            }
         }
         catch (Exception e)
         {
            // Any exception here can be ignored.
            // The final exception is sufficient to report a message
         }

         throw new IllegalStateException(
            "AuthorizationService is not available."
         );
      }

      return authzService;
   }
}
