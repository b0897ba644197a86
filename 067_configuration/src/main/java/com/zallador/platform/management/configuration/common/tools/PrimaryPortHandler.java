package com.zallador.platform.management.configuration.common.tools;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This is an abstract implementation of the port service functionality. The
 * generic part of the implementation relies on the following abstract methods,
 * which are responsible to retrieve the port settings of a given component and
 * the children of a component.
 */
public abstract class PrimaryPortHandler {

    /**
     * Calculate the primary port for a runtime component. Components with a
     * runtime parent are handled as engines, all others as processes.
     *
     * @param runtimeComponent
     * @return the calculated port or null
     * @throws IOException
     * @throws PlatformManagerException
     */
    public Port retrievePort(RuntimeComponent runtimeComponent) throws IOException, PlatformManagerException {
        Port primaryPort = null;

        List<PortSettings> componentPortSettings = getComponentPortSettings(runtimeComponent.getId());

        // A null or empty runtime parent id marks a process; any other value marks an engine whose
        // ports may fall back to the parent's.
        if (runtimeComponent.getRuntimeParentId() == null
                || runtimeComponent.getRuntimeParentId().isEmpty()) { // Process runtime component
            primaryPort = calcPortForProccess(runtimeComponent.getId(), componentPortSettings);
        } else {  // Engine runtime component
            primaryPort = calcPortForEngine(runtimeComponent, componentPortSettings);
        }

        return primaryPort;
    }

    /**
     * Calculate the port for an engine according to the following order:
     *
     * 1. If a primary, HTTP or HTTPS port is set on the engine, return such
     * 2. Otherwise calculate the port of the runtime parent as for a process
     *
     * @param runtimeComponent
     * @param componentPortSettings
     * @return the calculated port or null
     * @throws IOException
     * @throws PlatformManagerException
     */
    private Port calcPortForEngine(RuntimeComponent runtimeComponent, List<PortSettings> componentPortSettings)
            throws IOException, PlatformManagerException {
        Port primaryPort = null;
        List<PortSettings> parentComponentPorts = null;

        // An engine checks only its own ports, in the order primary, then HTTP, then HTTPS. Its
        // children are never consulted.
        primaryPort = extractPort(componentPortSettings, true, true);

        if (primaryPort == null) {
            // The fallback resolves the parent as a process, so the parent's own children are
            // searched too.
            parentComponentPorts = getComponentPortSettings(runtimeComponent.getRuntimeParentId());
            primaryPort = calcPortForProccess(runtimeComponent.getRuntimeParentId(), parentComponentPorts);
        }

        return primaryPort;
    }

    /**
     * Calculate the port for a process according to the following order:
     * 1. If primary port is set on the process, return that port 2. If primary
     * port is set on a child, return such 3. If http/https port is set on the
     * process, return one (http preferred over https) 4. If http/https port is
     * set on a child, return one (http preferred over https)
     *
     * @param runtimeComponentId
     * @param componentPortSettings
     * @return the calculated port or null
     * @throws PlatformManagerException
     * @throws IOException
     */
    private Port calcPortForProccess(String runtimeComponentId, List<PortSettings> componentPortSettings)
            throws PlatformManagerException, IOException {
        Port primaryPort = null;
        // Retrieve details for this JVM
        List<PortSettings> childrenPorts = new ArrayList<PortSettings>();
        // Step order matters: a primary port on a child outranks an HTTP port on the process
        // itself.
        primaryPort = extractPort(componentPortSettings, true, false);
        if (primaryPort == null) {
            // Children are fetched only when the process has no primary port. The list is reused
            // in the last step, which runs only after this branch has filled it.
            childrenPorts = retrieveChildrenPortSettings(runtimeComponentId);
            primaryPort = retrievePortFromChildren(childrenPorts, true, false);
        }
        if (primaryPort == null) {

            // The process's own HTTP or HTTPS ports are preferred over those of any child.
            primaryPort = extractPort(componentPortSettings, false, true);
        }

        if (primaryPort == null) {

            primaryPort = retrievePortFromChildren(childrenPorts, false, true);
        }

        return primaryPort;
    }

    private Port retrievePortFromChildren(List<PortSettings> childrenPortSettings, boolean checkPrimary,
            boolean checkHttpAndHttps) {

        return extractPort(childrenPortSettings, checkPrimary, checkHttpAndHttps);
    }

    private List<PortSettings> retrieveChildrenPortSettings(String runtimeComponentId)
            throws PlatformManagerException, IOException {
        List<PortSettings> childrenPorts = new ArrayList<PortSettings>();
        List<RuntimeComponent> children = getComponentChildren(runtimeComponentId);
        for (RuntimeComponent child : children) {
            childrenPorts.addAll(getComponentPortSettings(child.getId()));
        }
        return childrenPorts;
    }

    /**
     * The collection must not be empty, or iterator.next() throws NoSuchElementException; every
     * caller checks isEmpty first. On ties the first port seen wins because the comparison is
     * strict. For example, 8080, 5555, 5555 returns the first 5555.
     */
    private Port getLowestPortNumber(Collection<Port> ports) {
        Iterator<Port> iterator = ports.iterator();
        Port lowestPort = iterator.next();
        while (iterator.hasNext()) {
            Port nextPort = iterator.next();
            if (lowestPort.getNumber() > nextPort.getNumber()) {
                lowestPort = nextPort;
            }
        }
        return lowestPort;
    }

    /**
     * Returns null when nothing matches or when both flags are false. HTTP is always tried before
     * HTTPS, so an HTTP port of 9000 beats an HTTPS port of 443.
     */
    private Port extractPort(List<PortSettings> portSettingsCol, boolean checkForPrimary, boolean checkForHttpAndHttps) {

        List<Port> primaryPorts = getPrimaryPorts(portSettingsCol);
        List<Port> httpPorts = getHttpPorts(portSettingsCol);
        List<Port> httpsPorts = getHttpsPorts(portSettingsCol);

        if (checkForPrimary && !primaryPorts.isEmpty()) {
            return getLowestPortNumber(primaryPorts);
        }

        if (checkForHttpAndHttps && !httpPorts.isEmpty()) {
            return getLowestPortNumber(httpPorts);
        }

        if (checkForHttpAndHttps && !httpsPorts.isEmpty()) {
            return getLowestPortNumber(httpsPorts);
        }

        return null;

    }

    private final static String HTTPS_PROTOCOL = "HTTPS";
    private final static String HTTP_PROTOCOL = "HTTP";

    /**
     * A primary port counts only if it is enabled and uses HTTP or HTTPS. HTTP and HTTPS primaries
     * share one list, so the lowest number wins regardless of protocol.
     */
    private static List<Port> getPrimaryPorts(List<PortSettings> portSettingsCol) {

        ArrayList<Port> result = new ArrayList<Port>();
        for (PortSettings portSettings : portSettingsCol) {
            for (Port port : portSettings.getPort()) {
                // Calling equalsIgnoreCase on the constant means a null protocol simply fails to
                // match and does not throw.
                if (port.isPrimary() && port.isEnabled()
                        && (HTTP_PROTOCOL.equalsIgnoreCase(port.getProtocol()) || HTTPS_PROTOCOL.equalsIgnoreCase(port.getProtocol()))) {
                    result.add(port);
                }
            }
        }
        return result;
    }

    private static List<Port> getHttpPorts(List<PortSettings> portSettingsCol) {

        ArrayList<Port> result = new ArrayList<Port>();
        for (PortSettings portSettings : portSettingsCol) {
            for (Port port : portSettings.getPort()) {
                if (port.isEnabled() && HTTP_PROTOCOL.equalsIgnoreCase(port.getProtocol())) {
                    result.add(port);
                }
            }
        }
        return result;
    }

    private static List<Port> getHttpsPorts(List<PortSettings> portSettingsCol) {

        ArrayList<Port> result = new ArrayList<Port>();
        for (PortSettings portSettings : portSettingsCol) {
            for (Port port : portSettings.getPort()) {
                if (port.isEnabled() && HTTPS_PROTOCOL.equalsIgnoreCase(port.getProtocol())) {
                    result.add(port);
                }
            }
        }
        return result;
    }

    /**
     * Callers iterate the result directly, so return an empty list instead of null.
     */
    protected abstract List<PortSettings> getComponentPortSettings(String runtimeComponentId)
            throws IOException, PlatformManagerException;

    /**
     * The result is iterated without a null check, so return an empty list when there are no
     * children.
     */
    protected abstract List<RuntimeComponent> getComponentChildren(String runtimeComponentId)
            throws PlatformManagerException;

}
