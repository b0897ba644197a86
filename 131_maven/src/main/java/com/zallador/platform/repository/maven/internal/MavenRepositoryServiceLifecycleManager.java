/*
 * Declares the maven variant of the repository service lifecycle manager, activated only when a
 * configuration under the maven PID exists. Each lifecycle callback passes its arguments unchanged
 * to RepositoryServiceLifecycleManager, which holds the shared behaviour. This class supplies the
 * DS annotations, the binding to the maven repository component factory and the component type.
 */
package com.zallador.platform.repository.maven.internal;

import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.repository.maven.MavenRepositoryConstants;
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

@Component(service = ServiceLifecycleManager.class, immediate = true,
           configurationPid = MavenRepositoryConstants.PID, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class MavenRepositoryServiceLifecycleManager extends RepositoryServiceLifecycleManager {

    @Override
    @Activate
    public void activate(ComponentContext ctx, Map<String, Object> props) {
        super.activate(ctx, props);
    }

    @Override
    @Modified
    public void modified(BundleContext ctx, Map<String, Object> props) {
        super.modified(ctx, props);
    }

    @Override
    @Deactivate
    public void deactivate(int deactivateReason) {
        super.deactivate(deactivateReason);
    }

    /**
     * Dynamic, mandatory reference to the factory whose component name is FACTORY_REF, the name
     * MavenRepository is declared under, so this component cannot activate without it. By the DS
     * naming rule for an add prefix, removeComponentFactory is its unbind method.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.MANDATORY,
            target = "(component.name=" + MavenRepositoryConstants.FACTORY_REF + ")")
    public void addComponentFactory(ComponentFactory componentFactory) {
        super.addComponent(componentFactory);
    }

    public void removeComponentFactory(ComponentFactory componentFactory) {
        super.removeComponent(componentFactory);
    }

    /**
     * Tells callers of the ServiceLifecycleManager interface that the managed components are
     * binary repositories.
     */
    @Override
    public ServiceLifecycleManager.ComponentType getComponentType() {
        return ServiceLifecycleManager.ComponentType.BINARY_REPOSITORY;
    }
}
