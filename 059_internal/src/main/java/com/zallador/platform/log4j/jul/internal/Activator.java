package com.zallador.platform.log4j.jul.internal;

import com.zallador.platform.jul.proxy.ProxyLogManager;

import java.util.logging.LogManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	private LogManager oldLogman;

	@Override
	public void start(BundleContext bc) {
		/*
		 * The default Log4j configuration gets created in the getContext
		 * method. This is important so that the configuration exists when
		 * the LogManager gets created.
		 */
		org.apache.logging.log4j.LogManager.getContext(false);		
		// Throws ClassCastException unless the JVM-wide JUL LogManager is a ProxyLogManager.
		ProxyLogManager proxyLogMan = (ProxyLogManager) LogManager.getLogManager();
		// log4j-jul finds its logger adapter through the context class loader: let it see its own bundle
		Thread thread = Thread.currentThread();
		ClassLoader contextLoader = thread.getContextClassLoader();
		thread.setContextClassLoader(org.apache.logging.log4j.jul.LogManager.class.getClassLoader());
		org.apache.logging.log4j.jul.LogManager log4jLogMan;
		try {
			log4jLogMan = new org.apache.logging.log4j.jul.LogManager();
		} finally {
			thread.setContextClassLoader(contextLoader);
		}
		// The returned delegate is kept so stop can hand it back to setDelegate.
		oldLogman = proxyLogMan.setDelegate(log4jLogMan);
	}

	@Override
	public void stop(BundleContext bc) {
		ProxyLogManager proxyLogMan = (ProxyLogManager) LogManager.getLogManager();
		// If start never ran, oldLogman is still null here.
		proxyLogMan.setDelegate(oldLogman);
	}
}
