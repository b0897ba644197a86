/*
 * Reads heap memory, thread count and process CPU load of a Java runtime over one JMX connection
 * and stores them as KPI values in a runtime state. getRuntimeState opens the connection through
 * the injected connector factory service and then calls the memory, threads and CPU builders in
 * that order. Each builder gets its own MBean server connection from the shared connector, catches
 * its JMX errors and returns null instead of throwing. An I/O or platform manager failure is
 * logged at debug level, and the state is still returned with whatever KPIs were added before it.
 * OSGi declarative services sets and clears the factory service.
 */
package com.zallador.platform.management.monitoring.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.remote.JMXConnector;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Monitors Java runtimes via JMX.
 */
// KPIs of the OSGi profiles (the platform among them), read over JMX.
@Component(service = RuntimeStateMonitor.class, property = { "runtimeComponentId=OSGI-*", "category=PROCESS" })
public class JmxRuntimeStateMonitor implements RuntimeStateMonitor {

    //===================================================================================================
    // KPI identification

    public static final String KPI_ID_CPU = "cpu";
    // Identifiers stored in the three KPI values; they tell the KPIs apart within one runtime
    // state.
    public static final String KPI_ID_THREADS = "threads";
    public static final String KPI_ID_MEMORY = "memory";

    //===================================================================================================
    // Private constants

    // MBean attributes
    private static final String MBEAN_ATTR_MAX_MEMORY = "max";
    // Item names inside the HeapMemoryUsage composite, which is read from the
    // java.lang:type=Memory MBean.
    private static final String MBEAN_ATTR_USED_MEMORY = "used";
    private static final String MBEAN_ATTR_HEAP_MEMORY_USAGE = "HeapMemoryUsage";

    // 5 is taken as a reasonable initial threads KPI maximum. If the actual number of threads exceeds the threshold, then
    // it's replaced by actual estimates
    private static final int THREAD_COUNT_MAX = 5;

    // Attributes of the java.lang:type=Threading and java.lang:type=OperatingSystem MBeans;
    // ProcessCpuLoad is a fraction from 0 to 1, or negative when the JVM cannot supply it.
    private static final String MBEAN_ATTR_PEAK_THREAD_COUNT = "PeakThreadCount";
    private static final String MBEAN_ATTR_THREAD_COUNT = "ThreadCount";
    private static final String MBEAN_ATTR_PROCESS_CPU_LOAD = "ProcessCpuLoad";

    // Divisor that turns byte counts into KB; long division drops the remainder, so 1,500 bytes
    // give 1 KB.
    private static final int BYTES_IN_KB = 1024;
    // Fraction of the maximum that becomes the marginal limit for memory and CPU; 0.8 of a maximum
    // of 100 gives 80.
    private static final double MARGICAL_THRESHOLD = 0.8; // 80%
    // Fraction of the maximum for the critical limit; for a maximum of 100 it gives 90.
    private static final double CRITICAL_THRESHOLD = 0.9; // 90%

    //===================================================================================================
    // External dependencies

    private JmxConnectorFactoryService jmxConnectorFactoryService;

    private static final Logger logger = LoggerFactory.getSlf4jLogger(JmxRuntimeStateMonitor.class);

    //===================================================================================================

    @Override
    public RuntimeState getRuntimeState(RuntimeComponentEx runtimeComponent) {
        // Created before connecting, so a state for the component is returned even when the
        // connection cannot be made.
        RuntimeStateEx rs = RuntimeStateFactory.createRuntimeState(runtimeComponent);
        // try-with-resources closes the connector after the three reads, also when one of them
        // throws.
        try ( JMXConnector jmxConnector = jmxConnectorFactoryService.getJmxConnector(runtimeComponent) ){
            // A builder that fails returns null, and that null is passed to addKpi; the remaining
            // KPIs are still collected.
            rs.addKpi(createMemoryKpi(jmxConnector));
            rs.addKpi(createThreadsKpi(jmxConnector));
            rs.addKpi(createCpuKpi(jmxConnector));
        } catch ( IOException | PlatformManagerException e ) {
            // Logged only at debug level; the caller gets the state with the KPIs added before the
            // failure, or none if the connector could not be obtained.
            logger.debug("JMX connection cannot be established.", e);
        }
        return rs;
    }

    /**
     * Creates KpiValue for the memory utilization.
     *
     * @param jmxConnector
     *            used to create MBeanServerConnection
     * @return The memory KPI built from MBeanServerConnection or null when error occurs
     */
    private KpiValue createMemoryKpi(JMXConnector jmxConnector) {
        try {
            MBeanServerConnection serverConnection = jmxConnector.getMBeanServerConnection();
            ObjectName beanName = new ObjectName("java.lang:type=Memory");

            // HeapMemoryUsage is an open-type composite whose used and max items are byte counts.
            CompositeDataSupport c = (CompositeDataSupport) serverConnection.getAttribute(beanName, MBEAN_ATTR_HEAP_MEMORY_USAGE);

            long value = ((Long) c.get(MBEAN_ATTR_USED_MEMORY)) / BYTES_IN_KB;
            // If the heap has no defined maximum, the JVM reports max as -1, which long division
            // turns into 0, so all three limits become 0.
            long maximum = ((Long) c.get(MBEAN_ATTR_MAX_MEMORY)) / BYTES_IN_KB;
            // Example: a max of 1,073,741,824 bytes gives 1,048,576 KB, marginal round(838,860.8)
            // = 838,861 and critical round(943,718.4) = 943,718.
            long marginal = Math.round(maximum * MARGICAL_THRESHOLD);
            long critical = Math.round(maximum * CRITICAL_THRESHOLD);
            String unit = "KB";

            return RuntimeStateFactory.createKpi(KPI_ID_MEMORY, "JVM Memory", String.valueOf(value), unit,
                    String.valueOf(maximum), String.valueOf(marginal), String.valueOf(critical));
        } catch ( MalformedObjectNameException | AttributeNotFoundException | InstanceNotFoundException | MBeanException
                | ReflectionException | IOException e ) {
            // Falls through to the null return, which getRuntimeState hands on to addKpi.
            logger.debug("Retrieving JVM Memory consumption kpi failed.", e);
        }
        return null;
    }

    /**
     * Creates KpiValue for the thread utilization.
     *
     * @param jmxConnector
     *            used to create MBeanServerConnection
     * @return The threads KPI built from MBeanServerConnection or null when error occurs
     */
    private KpiValue createThreadsKpi(JMXConnector jmxConnector) {
        try {
            MBeanServerConnection serverConnection = jmxConnector.getMBeanServerConnection();
            ObjectName beanName = new ObjectName("java.lang:type=Threading");

            int value = (int) serverConnection.getAttribute(beanName, MBEAN_ATTR_THREAD_COUNT);
            // The peak is raised to at least THREAD_COUNT_MAX: a peak of 3 gives 5, and a peak of
            // 42 gives 42.
            int maximum = Math.max((int) serverConnection.getAttribute(beanName, MBEAN_ATTR_PEAK_THREAD_COUNT),
                    THREAD_COUNT_MAX);
            // Both limits sit one above the maximum, so a thread count at or below the maximum
            // stays under them; for a maximum of 42 they are 43.
            long marginal = maximum + 1;
            long critical = marginal;
            String unit = "#";

            return RuntimeStateFactory.createKpi(KPI_ID_THREADS, "JVM Threads", String.valueOf(value), unit,
                    String.valueOf(maximum), String.valueOf(marginal), String.valueOf(critical));
        } catch ( MalformedObjectNameException | AttributeNotFoundException | InstanceNotFoundException | MBeanException
                | ReflectionException | IOException e ) {
            logger.debug("Retrieving JVM Threads kpi failed.", e);
        }
        return null;
    }

    /**
     * Creates KpiValue for the CPU utilization.
     *
     * @param jmxConnector
     *            used to create MBeanServerConnection
     * @return The CPU KPI built from MBeanServerConnection or null when error occurs
     */
    private KpiValue createCpuKpi(JMXConnector jmxConnector) {
        try {
            MBeanServerConnection serverConnection = jmxConnector.getMBeanServerConnection();
            ObjectName beanName = new ObjectName("java.lang:type=OperatingSystem");

            Object attribute;
            try {
                // Handled here, so the outer catch does not list AttributeNotFoundException;
                // RuntimeErrorException is unchecked and would otherwise escape the method.
                attribute = serverConnection.getAttribute(beanName, MBEAN_ATTR_PROCESS_CPU_LOAD);
            } catch ( AttributeNotFoundException e ) {
                // Attribute not supported; no KPI is reported
                return null;
            } catch ( RuntimeErrorException e ) {
                // Attribute not available; no KPI is reported
                return null;
            }

            // Scales the fraction to percent, so 0.237 gives 24; the attribute is unboxed from a
            // Double.
            long value = Math.round(((double) attribute) * 100);
            // A reported -1.0 becomes exactly -100 and marks the load as unavailable.
            if (value == -100) {
                // The OS does not support this attribute. No KPI will be reported.
                return null;
            }
            // CPU load is measured against 100 percent, which gives a marginal limit of 80 and a
            // critical limit of 90.
            long maximum = 100;
            long marginal = Math.round(maximum * MARGICAL_THRESHOLD);
            long critical = Math.round(maximum * CRITICAL_THRESHOLD);
            // An empty unit rather than null, because createKpi rejects null arguments and would
            // return null.
            String unit = "";

            return RuntimeStateFactory.createKpi(KPI_ID_CPU, "JVM CPU Load", String.valueOf(value), unit,
                    String.valueOf(maximum), String.valueOf(marginal), String.valueOf(critical));
        } catch ( MalformedObjectNameException | InstanceNotFoundException | MBeanException | ReflectionException
                | IOException e ) {
            logger.debug("Retrieving JVM CPU load kpi failed.", e);
        }
        return null;
    }

    // Declarative services injects the connector factory through this setter; getRuntimeState
    // needs it to be set.
    @Reference
    public void setJmxConnectorFactoryService(JmxConnectorFactoryService jmxConnectorFactoryService) {
        this.jmxConnectorFactoryService = jmxConnectorFactoryService;
    }

    // By the DS naming rule this is the unbind method paired with the setter; it clears the field
    // when the service goes away.
    public void unsetJmxConnectorFactoryService(JmxConnectorFactoryService jmxConnectorFactoryService) {
        this.jmxConnectorFactoryService = null;
    }

}
