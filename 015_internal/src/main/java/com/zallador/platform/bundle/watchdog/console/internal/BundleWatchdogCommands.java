/*
 * Exposes three Gogo shell commands in the bl scope that drive every bound BundleWatchdog service
 * and print results to standard output. Watchdogs arrive and leave through the dynamic reference
 * callbacks, which update a shared list under the instance lock. Each command takes a copy of that
 * list, then calls install, activate or status on each watchdog in turn.
 */
package com.zallador.platform.bundle.watchdog.console.internal;

import com.zallador.platform.bundle.watchdog.BundleAction;
import com.zallador.platform.bundle.watchdog.BundleArtifact;
import com.zallador.platform.bundle.watchdog.BundleWatchdog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.felix.service.command.Descriptor;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;

/**
 * Console commands for the bundle hot deployer.
 */
@Component(
	service = Object.class, 
	property = { "osgi.command.scope=bl", 
			"osgi.command.function=install", 
			"osgi.command.function=activate", 
			"osgi.command.function=status"})
public class BundleWatchdogCommands {

	private final List<BundleWatchdog> bundleLoaders = new ArrayList<>();
	
	// Dynamic greedy binding lets watchdogs be added or removed while the component stays active;
	// by the Declarative Services naming rule, removeBundleLoader serves as the unbind method.
	@Reference(cardinality= ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
	public synchronized void addBundleLoader(BundleWatchdog bundle) {
		bundleLoaders.add(bundle);
	}
	
	public synchronized void removeBundleLoader(BundleWatchdog bundle) {
		bundleLoaders.remove(bundle);
	}
	
	// Copying under the lock lets commands iterate without holding it, so slow watchdog calls
	// don't block binding, and later list changes cannot disturb a loop already running.
	private synchronized List<BundleWatchdog> snapshot() {
		return new ArrayList<>(bundleLoaders);
	}
	
	
	@Descriptor("Synchronizes all hot bundle deployment directories.")
	public void install() {
		for (BundleWatchdog watchdog: snapshot()) {
			Map<BundleArtifact, BundleAction> res = watchdog.install();
			
			for (Map.Entry<BundleArtifact, BundleAction> e: res.entrySet()) {
				BundleArtifact art = e.getKey();
				BundleAction action = e.getValue();
				
				// Each line shows the action taken, the artifact's file and its bundle; any error
				// follows indented beneath it.
				System.out.println(action + " -> " + art.getFile() + ": " + art.getBundle());
				if (art.getInstallationError() != null) {
					System.out.println("\tInstallation error: " + art.getInstallationError());
				}
			}
		}
	}
	
	@Descriptor("Activates all hot deployed bundles.")
	public void activate() {
		for (BundleWatchdog watchdog: snapshot()) {
			Map<BundleArtifact, BundleAction> res = watchdog.activate();
			
			for (Map.Entry<BundleArtifact, BundleAction> e: res.entrySet()) {
				BundleArtifact art = e.getKey();
				BundleAction action = e.getValue();
				
				System.out.println(action + " -> " + art.getFile() + ": " + art.getBundle());
				if (art.getActivationError() != null) {
					System.out.println("\tActivation error: " + art.getActivationError());
				}
			}
		}
	}

	@Descriptor("Reports the status of all hot deployed bundles.")
	public void status() {
		for (BundleWatchdog watchdog: snapshot()) {
			for (BundleArtifact art: watchdog.status()) {
				System.out.println(art.getFile() + ": " + art.getBundle());
				// At most one error is shown per artifact; an installation error hides any
				// activation error.
				if (art.getInstallationError() != null) {
					System.out.println("\tInstallation error: " + art.getInstallationError());
				} else if (art.getActivationError() != null) {
					System.out.println("\tActivation error: " + art.getActivationError());
				}
			}
		}
	}
}
