/*
 * Base for product provisioning jobs, supplying formatting and logging helpers over
 * ProductSelection and status objects. Products are rendered as name_version strings, selections
 * marked local are left out of the dependency and start-operation lists, and Eclipse statuses are
 * logged leaf by leaf. Messages come from resources looked up against AbstractProductJob.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.repository.RepositoryProvisioningSession;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.provision.api.ProductSelection;
import com.zallador.plm.sd.provision.api.ProvisioningStatus;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.sd.repository.units.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;

public abstract class AbstractProductJob implements JobCallable<Void> {
  
  private final Logger logger = LoggerFactory.getSlf4jLogger(AbstractProductJob.class);

  /**
   *
   * @param product product
   *
   * @return name_version String.
   */
  protected static String getProductNameAndVersion(final Product product) {
    // For example, product name Server with version 10.5 gives Server_10.5.
    return String.format("%s_%s", product.getProductName(), product.getProductVersion());
  }
  
  protected String getMessage(final String key, Object... substitutions) {
    return Resources.getMessage(key, substitutions, AbstractProductJob.class);
  }
  
  protected String getMessageLowerCase(final String key, Object... substitutions) {
    final String message = Resources.getMessage(key, substitutions, AbstractProductJob.class);
    // Lower-casing uses the JVM default locale, so results can differ between machines.
    return message.toLowerCase(Locale.getDefault());
  }
  
  //make it available for child classes
  protected String getProductsListAsString(List<ProductSelection> products){   
    // A null list yields an empty string; otherwise entries are joined as Server_10.5, Agent_2.0,
    // using the display name rather than the product name that getProductNameAndVersion uses.
    if( products == null ){
      return "" ; 
    }
    return products.stream().
      map(product -> product.getProduct().getDisplayName() +'_' + product.getProduct().getProductVersion()).
      collect(Collectors.joining(", "));     
  }
  
  
  protected Collection<String> getDependencies(final ProvisioningStatus status){
    final Collection<String> deps = new ArrayList<>();
    // Without dependency data the result is empty; local selections are skipped, so only non-local
    // products are listed.
    if (status.hasDependencyData()) {
      final List<ProductSelection> prods = status.getDependencies();
      for (final ProductSelection prod : prods) {
        if (!prod.isLocal()) {
          deps.add(AbstractProductJob.getProductNameAndVersion(prod.getProduct()));
        }
      }

    }
    return deps;
  }
  
  /**
   * Logs and returns the same name_version strings for the non-local selections only; local ones
   * appear in neither.
   */
  protected Collection<String> logStartOperation(final List<ProductSelection> prodsAvail, final Logger logger) {
    final Collection<String> products = new ArrayList<>();
    logger.info("Starting provisioning operation");
    for (final ProductSelection prod : prodsAvail) {
      if (!prod.isLocal()) {
        final String p = AbstractProductJob.getProductNameAndVersion(prod.getProduct());
        products.add(p);
        logger.info("   {}", p);
      }
    }
    return products;
  }
  
  protected void logLocalProductsList(final RepositoryProvisioningSession session, final Logger logger) throws PlatformManagerException{
    final StringBuilder sb = new StringBuilder();
    try {
      // Each internal id is followed by a space and a comma; a RepositoryException from listing is
      // rethrown wrapped in PlatformManagerException.
      Collection<ProductSelection> listLocalProducts =  session.listLocalProducts();
      for (final ProductSelection productSelection : listLocalProducts) {
        final String internalId = productSelection.getProduct().getInternalId();
        sb.append(internalId).append(" ,");
      }
      logger.info("List local Products after Provisioning session: {}",sb.toString()); 
    } catch (RepositoryException e) {
       throw new PlatformManagerException(e);
    }
  }
        
 protected void logCompletion(final Collection<String> products, final Logger logger) {
    // Null and empty collections both log the no-products message; otherwise each name is followed
    // by a comma.
    if ((products != null) && !products.isEmpty()) {
      final StringBuilder msg = new StringBuilder();
      for (final String p : products) {
        msg.append(p).append(',');
      }
      logger.info("Installation complete. Installed products: {}", msg.toString());
    } else {
      logger.info("No products to install.");
    }
  }
  
  
  protected List<ProductSelection> findLatestProduct(final List<ProductSelection> prods) {
    // Returns at most one selection, the first in the list, so which product counts as latest
    // depends on the order the caller passes.
    if (prods.isEmpty()) {
      return new ArrayList<>();
    } else {
      return Collections.singletonList(prods.get(0));
    }
  }
  

  /**
  * Logs the status, recursing into the children of a multi status.
  *
  * @param stat status to log; may be null
  */
 protected void dumpStatus(final IStatus stat) {
   if (stat == null) {
     return;
   }
   // Multi statuses are not logged themselves; only their leaf descendants are, each as a
   // severity, message and plugin line plus the full status.
   if (stat.isMultiStatus()) {
     final IStatus[] arrChildren = stat.getChildren();
     for (final IStatus statusChild : arrChildren) {
       dumpStatus(statusChild);
     }
   } else {
     logger.warn("Severity {}{} plugin: {}", new Object[] {
                 String.valueOf(stat.getSeverity()), 
                 stat.getMessage(),
                 stat.getPlugin()});
     logger.warn("stat = {}", stat);
   }
 }

}
