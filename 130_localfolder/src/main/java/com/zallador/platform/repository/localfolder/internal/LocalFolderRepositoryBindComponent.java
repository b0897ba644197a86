/*
 * Declarative Services component that is created only when a configuration exists under the
 * localfolder PID, and that registers itself as a ServiceLifecycleManager with the property
 * type=localfolder. Each lifecycle callback passes straight on to
 * RepositoryServiceLifecycleManager. Its mandatory factory reference is filtered to the component
 * named "localfolder.factory", which is the name LocalFolderRepositoryImpl declares, so repository
 * instances come from that factory.
 */
package com.zallador.platform.repository.localfolder.internal;

import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.repository.localfolder.LocalFolderRepositoryConstants;
import com.zallador.platform.repository.osgi.RepositoryServiceLifecycleManager;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.ComponentFactory;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * This class defines the DS component that manages lifecycle of the OSGi repository service.
 *
 */
@org.osgi.service.component.annotations.Component(service = ServiceLifecycleManager.class,
  configurationPid = LocalFolderRepositoryConstants.PID, configurationPolicy = ConfigurationPolicy.REQUIRE,
  property = { "type=" + LocalFolderRepositoryConstants.TYPE_LOCALFOLDER })
public class LocalFolderRepositoryBindComponent extends RepositoryServiceLifecycleManager {

  @Override
  @Activate
  public void activate(ComponentContext ctx, Map<String, Object> props) {
    // Gets the configuration properties of the PID so the superclass can act on them.
    super.activate(ctx, props);
  }

  @Override
  @Modified
  public void modified(BundleContext ctx, Map<String, Object> props) {
    // Runs when the PID configuration changes, in place of deactivating and activating again.
    super.modified(ctx, props);
  }

  @Override
  @Deactivate
  public void deactivate(int deactivateReason) {
    super.deactivate(deactivateReason);
  }

  // The mandatory cardinality keeps this component from activating until the factory is present;
  // the dynamic policy rebinds it without deactivation.
  @Reference(name = "factory", policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MANDATORY,
    target = "(component.name=" + LocalFolderRepositoryConstants.TYPE_LOCALFOLDER + ".factory)")
  @Override
  public void addComponent(ComponentFactory componentFactory) {
    super.addComponent(componentFactory);
  }

  @Override
  public void removeComponent(ComponentFactory componentFactory) {
    // Unbind method for the factory reference, found by the Declarative Services naming rule that
    // turns "add" into "remove".
    super.removeComponent(componentFactory);
  }

}
