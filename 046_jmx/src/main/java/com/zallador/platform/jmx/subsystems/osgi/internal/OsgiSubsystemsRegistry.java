/*
 * Declarative Services component that, on activation, finds p2 installable-unit groups marked as
 * subsystems and registers one OsgiSubsystemMBeanImpl service for each. The bound agent is handed
 * to a SafeAgentOperator, whose getP2Agent may wait for profiles to fill or replace the agent
 * before the profile registry is read. Each profile is queried for subsystem groups; each group's
 * member bundles are the installed bundles whose units match its requirements. Every registration
 * is kept so close can withdraw them, and open calls close itself when registration fails. It also
 * defines the property key whose millisecond value SafeAgentOperator reads as its polling timeout.
 */
package com.zallador.platform.jmx.subsystems.osgi.internal;

import com.zallador.platform.jmx.p2.agent.operator.SafeAgentOperator;
import com.zallador.platform.jmx.subsystems.osgi.OsgiSubsystemMBean;

import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.stream.Collectors;

import javax.management.DynamicMBean;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationBroadcaster;

import org.eclipse.equinox.internal.p2.metadata.IRequiredCapability;
import org.eclipse.equinox.internal.p2.metadata.RequiredCapability;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.core.spi.IAgentServiceFactory;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Immediate, so the component is activated as soon as its references are satisfied rather than on
 * first use.
 */
@Component(immediate = true)
public class OsgiSubsystemsRegistry {

    private BundleContext bundleContext;

    private static final Logger LOG = LoggerFactory.getLogger(OsgiSubsystemsRegistry.class);

    private static final String PROP_SUBSYSTEM_ID = "com.zallador.platform.subsystem.id";
    private static final String PROP_PRODUCT_ID = "com.zallador.platform.product.id";

    /**
     * Read once by SafeAgentOperator when that class loads, as a value in milliseconds.
     */
    public static final String PROPERTY_KEY_SUBSYSTEM_ACTIVATION_TIMEOUT = "jmx.subsystems.osgi.activation";

    /**
     * Holds each registration made by registerSubsystems until close withdraws it.
     */
    private final Set<ServiceRegistration<?>> subsystemRegistrations = new HashSet<>();
    /**
     * Set by Declarative Services, then replaced by whatever agent getP2Agent returns.
     */
    private IProvisioningAgent initialAgent;

    /**
     * Static, so each activation replaces the operator for the class.
     */
    private static SafeAgentOperator operator;

    /**
     * The body is empty; the mandatory reference only holds activation back until an agent service
     * factory for IProfileRegistry is registered.
     */
    @Reference(target = "(p2.agent.servicename=org.eclipse.equinox.p2.engine.IProfileRegistry)")
    public void waitIProfileRegistry(IAgentServiceFactory factory) {
    }

    /**
     * A mandatory reference is bound before activation, so initialAgent is set when open runs.
     */
    @Reference
    public void setIProvisioningAgent(final IProvisioningAgent agent) {
        initialAgent = agent;
        LOG.info("Component is refreshed. New agent is set: " + initialAgent);
    }

    @Activate
    public void open(BundleContext bundleContext) throws Exception {
        // Must come before getValidProfiles, which reads the operator.
        OsgiSubsystemsRegistry.operator = new SafeAgentOperator(initialAgent);
        this.bundleContext = bundleContext;
        // May block up to the activation timeout for each profile that has not yet been populated.
        IProfileRegistry profileRegistry = getValidProfiles();
        try {
            registerSubsystems(profileRegistry);
        } catch (Exception e) {
            // Withdraws anything registered before the failure, then rethrows so activation fails.
            close();
            throw e;
        }
    }

    @Deactivate
    public void close() {
        // Registrations stay in the set afterwards; one already withdrawn throws
        // IllegalStateException, which is caught and ignored.
        for (ServiceRegistration<?> reg : subsystemRegistrations) {
            try {
                LOG.info("Unregistering subsystem {}",
                         reg.getReference().getProperty("com.zallador.jmx.objectname"));
                reg.unregister();
            } catch (IllegalStateException e) {
                // Already unregistered
            }
        }
    }

    private IProfileRegistry getValidProfiles() throws URISyntaxException, ProvisionException {
        // The registry is read after getP2Agent, since that call may have replaced the agent and
        // its registry.
        initialAgent = operator.getP2Agent();
        return operator.getProfileRegistry();
    }

    private void registerSubsystems(final IProfileRegistry profiles) throws NotCompliantMBeanException {
        // The final true joins the two property queries with AND, so a unit needs both properties
        // set to "true".
        final IQuery<IInstallableUnit> subsystems = QueryUtil.createCompoundQuery(
                QueryUtil.createIUPropertyQuery("org.eclipse.equinox.p2.type.group", "true"),
                QueryUtil.createIUPropertyQuery("com.zallador.platform.subsystem", "true"), true);
        for (final IProfile profile : profiles.getProfiles()) {
            // FIXME: Some latest version comparison needs to be done in here!
            LOG.debug("Using latest timestamp: {} of profile: {}",  profile.getTimestamp(), profile.getProfileId());
            // Null is passed as the progress monitor.
            final Set<IInstallableUnit> result = profile.available(subsystems, null).toSet();
            LOG.info("Result: {} from query  {}", result, subsystems.getExpression());
            // A unit found in several profiles is registered once per profile.
            for (final IInstallableUnit subsystem : result) {
                LOG.debug("Trying to register subsystem {}", resolveName(subsystem));
                OsgiSubsystemMBeanImpl mbean = new OsgiSubsystemMBeanImpl(
                        resolveId(subsystem), // Symbolic name
                        resolveVersion(subsystem), // Version
                        resolveName(subsystem), // Name
                        resolveSubsystemId(subsystem), // Subsystem id
                        resolveProductId(subsystem), // Product id
                        resolveContent(bundleContext, profile, subsystem) // Member bundles
                );
                final Dictionary<String, Object> props = new Hashtable<>();
                // Object name from the base class, kept as a property so close can log which
                // subsystem it withdraws.
                props.put("com.zallador.jmx.objectname", mbean.getObjectName().toString());
                // Registered under three interface names with the MBean as the service object.
                ServiceRegistration<?> reg = bundleContext.registerService(new String[] {
                        OsgiSubsystemMBean.class.getName(), DynamicMBean.class.getName(), NotificationBroadcaster.class
                                .getName() },
                                                                           mbean,
                                                                           props);
                LOG.info("Registered subsystem {}", props.get("com.zallador.jmx.objectname"));
                subsystemRegistrations.add(reg);
            }
        }
    }

    private static String resolveVersion(final IInstallableUnit subsystem) {
        return subsystem.getVersion().toString();
    }

    private static String resolveId(final IInstallableUnit subsystem) {
        final String id = subsystem.getId();
        // Drops the last 14 characters without checking them, so "a.b.feature.group" becomes
        // "a.b"; an id shorter than 14 characters throws StringIndexOutOfBoundsException.
        return id.substring(0, id.length() - ".feature.group".length());
    }

    private static Set<Bundle> resolveContent(final BundleContext bc,
                                              final IProfile profile,
                                              final IInstallableUnit subsystem) {
        final Collection<IRequirement> reqs = subsystem.getRequirements();
        // Only IRequiredCapability requirements are kept; each is rebuilt with null version
        // bounds, which p2 takes as the lowest and highest versions, so any version of the
        // required unit matches while namespace, name, filter, min, max and greedy are kept.
        final Collection<IRequirement> patchMatchingReqs = reqs.stream()
                                                               .filter(req -> req instanceof IRequiredCapability)
                                                               .map(req -> (IRequiredCapability) req)
                                                               .map(req -> new RequiredCapability(req.getNamespace(),
                                                                                                  req.getName(),
                                                                                                  new VersionRange(null,
                                                                                                                   true,
                                                                                                                   null,
                                                                                                                   true),
                                                                                                  req.getFilter(),
                                                                                                  req.getMin(),
                                                                                                  req.getMax(),
                                                                                                  req.isGreedy(), null))
                                                               .collect(Collectors.toList());

        // Matches a unit that satisfies at least one of the rebuilt requirements, passed in as $0.
        final IQuery<IInstallableUnit> bundles = QueryUtil.createMatchQuery("$0.exists(rc | this ~= rc)",
                                                                            patchMatchingReqs);
        final IQueryResult<IInstallableUnit> available = profile.available(bundles, null);

        final Set<Bundle> content = new HashSet<>();
        for (final IInstallableUnit bundle : available.toSet()) {
            for (final IProvidedCapability cap : bundle.getProvidedCapabilities()) {
                // Only osgi.bundle capabilities map to runtime bundles; other namespaces are
                // ignored.
                if ("osgi.bundle".equals(cap.getNamespace())) {
                    final Bundle runtimeBundle = findBundle(bc, cap.getName(), cap.getVersion().toString());
                    // A member not installed at that exact version is logged and left out, so
                    // content can be smaller than the group or empty.
                    if (runtimeBundle != null) {
                        content.add(runtimeBundle);
                    } else {
                        String bundleName = cap.getName() + "(" + cap.getVersion() + ")";
                        String subsysName = resolveId(subsystem) + "(" + resolveVersion(subsystem) + ")";
                        LOG.warn("Member bundleContext {}, of subsystem {}, is not installed", bundleName, subsysName);
                    }
                }
            }
        }
        return content;
    }

    private static Bundle findBundle(final BundleContext bc, final String name, final String version) {
        // Scans all installed bundles on each call and returns the first with the same symbolic
        // name and the same version string.
        for (final Bundle b : bc.getBundles()) {
            if (name.equals(b.getSymbolicName()) && b.getVersion().toString().equals(version)) {
                return b;
            }
        }
        return null;
    }

    private static String resolveName(final IInstallableUnit subsystem) {
        // Returns null when the unit lacks the property, as do the two resolvers below.
        return subsystem.getProperty(IInstallableUnit.PROP_NAME, null);
    }

    private static String resolveSubsystemId(final IInstallableUnit subsystem) {
        return subsystem.getProperty(PROP_SUBSYSTEM_ID, null);
    }

    private static String resolveProductId(final IInstallableUnit subsystem) {
        return subsystem.getProperty(PROP_PRODUCT_ID, null);
    }

}
