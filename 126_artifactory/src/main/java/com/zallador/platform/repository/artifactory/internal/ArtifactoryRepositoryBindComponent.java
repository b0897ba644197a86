/*
 * Lifecycle manager that becomes active only when configuration exists under the Artifactory PID
 * and passes every callback and the bound component factory unchanged to
 * RepositoryServiceLifecycleManager. The factory.target property sets the target filter of the
 * reference named factory, selecting the component factory named by FACTORY_REF, which is the one
 * ArtifactoryRepository declares. The overrides only attach the Declarative Services annotations;
 * what the callbacks do is left to the superclass.
 */
package com.zallador.platform.repository.artifactory.internal;

import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.repository.artifactory.ArtifactoryRepositoryConstants;
import com.zallador.platform.repository.osgi.RepositoryServiceLifecycleManager;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.ComponentFactory;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * ConfigurationPolicy.REQUIRE keeps the component unsatisfied until configuration exists under the
 * PID; immediate activates it as soon as it is satisfied and its factory reference is bound.
 */
@Component(
	service = ServiceLifecycleManager.class, 
	immediate = true,
	configurationPid = ArtifactoryRepositoryConstants.PID,
	configurationPolicy = ConfigurationPolicy.REQUIRE,
	property = {"type=artifactory", "factory.target=(component.name=" + ArtifactoryRepositoryConstants.FACTORY_REF + ")"})
public class ArtifactoryRepositoryBindComponent extends RepositoryServiceLifecycleManager
{
    @Override
    @Activate
    public void activate(ComponentContext ctx, Map<String, Object> props)
    {
        super.activate(ctx, props);
    }

    @Override
    @Modified
    public void modified(BundleContext ctx, Map<String, Object> props)
    {
        super.modified(ctx, props);
    }

    @Override
    @Deactivate
    public void deactivate(int deactivateReason)
    {
        super.deactivate(deactivateReason);
    }

    // Mandatory, so the component stays unsatisfied until a matching factory exists; dynamic, so a
    // replacement factory can be bound without deactivating the component.
    @Override
    @Reference(name="factory", policy=ReferencePolicy.DYNAMIC, cardinality=ReferenceCardinality.MANDATORY)
    public void addComponent(ComponentFactory componentFactory)
    {
        super.addComponent(componentFactory);
    }

    // Picked up as the unbind method by the Declarative Services naming rule that pairs an add
    // method with its remove counterpart.
    @Override
    public void removeComponent(ComponentFactory componentFactory)
    {
        super.removeComponent(componentFactory);
    }
}
