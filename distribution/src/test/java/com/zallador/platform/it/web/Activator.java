package com.zallador.platform.it.web;

import com.zallador.platform.catalina.jndi.api.JNDIResourceService;
import com.zallador.platform.executor.ExecutorJob;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletRequest;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The web test bundle (packed and installed by WebIT): a whiteboard resource, an ExecutorJob of the
 * /rest filter "executor" that marks each request, and a JNDIResourceService "echo".
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext bc) {
        bc.registerService(Object.class, new HelloResource(bc), props("osgi.jaxrs.resource", "true"));
        Hashtable<String, Object> job = props("executor.name", "filter");
        job.put("executor.context", "/rest");
        job.put("executor.filter", "executor");
        bc.registerService(ExecutorJob.class, request -> ((ServletRequest) request).setAttribute("executed", "yes"), job);
        bc.registerService(JNDIResourceService.class, params -> "echo " + new TreeMap<>(params), props("name", "echo"));
    }

    @Override
    public void stop(BundleContext bc) {
    }

    private static Hashtable<String, Object> props(String key, Object value) {
        Hashtable<String, Object> props = new Hashtable<>();
        props.put(key, value);
        return props;
    }
}
