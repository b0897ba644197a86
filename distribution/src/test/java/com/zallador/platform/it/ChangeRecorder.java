package com.zallador.platform.it;

import com.zallador.platform.registry.RegistryJob;
import com.zallador.platform.repository.RepositoryJob;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator of a probe bundle that RegistryIT installs into the running platform: a RegistryJob
 * and a RepositoryJob service (name=recorder) that print every change set they are told about.
 */
public class ChangeRecorder implements BundleActivator {

    @Override
    public void start(BundleContext context) {
        Hashtable<String, Object> props = new Hashtable<>();
        props.put("name", "recorder");
        context.registerService(RegistryJob.class,
                (RegistryJob<Object>) (registry, changes) -> System.out.println("registry changes " + changes), props);
        context.registerService(RepositoryJob.class,
                (repository, changes) -> System.out.println("repository changes " + changes), props);
    }

    @Override
    public void stop(BundleContext context) {
    }
}
