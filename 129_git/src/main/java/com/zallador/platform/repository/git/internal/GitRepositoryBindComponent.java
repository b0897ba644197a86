/*
 * Registers a ServiceLifecycleManager declarative-services component that is created only when a
 * configuration for GitRepositoryConstants.PID exists, is published with type=git and starts
 * immediately. Each lifecycle callback and the factory binding are handed straight to
 * RepositoryServiceLifecycleManager. Because the factory reference is mandatory, declarative
 * services binds a factory through addComponent before it calls activate.
 */
package com.zallador.platform.repository.git.internal;

import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.repository.git.GitRepositoryConstants;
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
 * Binds the {@link com.zallador.platform.repository.git.GitRepository} in the OSGi environment.
 * 
 */
@Component(
	service = ServiceLifecycleManager.class,
	configurationPid = GitRepositoryConstants.PID,
	configurationPolicy = ConfigurationPolicy.REQUIRE,
	immediate = true,
	property = {
		"type=" + GitRepositoryConstants.TYPE_GIT
	}
)
public class GitRepositoryBindComponent extends RepositoryServiceLifecycleManager {

	/**
	 * {@inheritDoc}
	 */
	// needs to be repeated here, otherwise it is not recognised as entry point by declarative services
	@Override
	@Activate
	public void activate(ComponentContext ctx, Map<String, Object> props) {
		super.activate(ctx, props);
	}

	// As with activate, the override carries the annotation so declarative services calls it when
	// the configuration changes.
	@Override
	@Modified
	public void modified(BundleContext ctx, Map<String, Object> props) {
		super.modified(ctx, props);
	}

	// Annotated here so declarative services calls it when the component is deactivated.
	@Override
	@Deactivate
	public void deactivate(int reason) {
		super.deactivate(reason);
	}

	// Only a ComponentFactory whose component.name is git.factory is bound; being dynamic, a
	// replacement factory can be rebound without deactivating this component.
	@Override
	@Reference(
		name = "factory",
		cardinality = ReferenceCardinality.MANDATORY,
		policy = ReferencePolicy.DYNAMIC,
		target = "(component.name=git.factory)"
	)
	public void addComponent(ComponentFactory componentFactory) {
		super.addComponent(componentFactory);
	}

	// Unbind method for the factory reference, found by the declarative-services convention that
	// pairs an add-prefixed bind method with a remove-prefixed one.
	@Override
	public void removeComponent(ComponentFactory componentFactory) {
		super.removeComponent(componentFactory);
	}
}
