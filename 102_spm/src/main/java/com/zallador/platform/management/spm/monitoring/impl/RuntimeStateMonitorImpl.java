/*
 * Builds the runtime state of a runtime component and adds up to three KPIs: used physical memory
 * and system CPU load, both read over JMX from the operating-system MBean, and used disk space,
 * read from the local filesystem. getRuntimeState gets a JMX connector from the injected factory
 * service, builds the memory, disk and CPU KPIs in that order, and closes the connector in its
 * finally block. The factory service lives in an atomic reference that OSGi fills and clears
 * through the bind and unbind methods at the end. When a KPI cannot be computed, its builder logs
 * at debug level and returns null instead of throwing.
 */
package com.zallador.platform.management.spm.monitoring.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateFactory;
import com.zallador.platform.management.monitoring.spi.RuntimeStateMonitor;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * <p>
 * Implementation of monitor that provides runtime state.
 * </p>
 * 
 */
@Component(service = RuntimeStateMonitor.class, property = { "runtimeComponentId=OSGI-SPM", "category=PROCESS" })
public class RuntimeStateMonitorImpl implements RuntimeStateMonitor
{
    private static final String MBEAN_ATTR_TOTAL_PHYSICAL_MEMORY_SIZE = "TotalPhysicalMemorySize";
    private static final String MBEAN_ATTR_FREE_PHYSICAL_MEMORY_SIZE = "FreePhysicalMemorySize";
    private static final String MBEAN_ATTR_SYSTEM_CPU_LOAD = "SystemCpuLoad";
    private static final String KPI_ID_CPU = "cpu";
    private static final String KPI_ID_DISKSPACE = "spm.kpi.diskspace";
    private static final String KPI_ID_MEMORY = "spm.kpi.memory";
    private static final String UNIT_MB = "MB";
    // Fraction of the maximum at which a KPI becomes marginal; with CRITICAL_THRESHOLD it sets the
    // memory and disk bands, e.g. a 16384 MB maximum gives marginal 13107 and critical 15565.
    private static final double MARGICAL_VALUE = 0.8;
    private static final double CRITICAL_THRESHOLD = 0.95;
    // Bytes per megabyte (1048576), used to turn byte counts from JMX and from the filesystem into
    // the MB unit.
    private static long MB = 1024 * 1024;
    private static final Logger logger = LoggerFactory.getSlf4jLogger(RuntimeStateMonitorImpl.class);

    // Written by the OSGi bind and unbind methods and read on each getRuntimeState call, so an
    // atomic reference is used to swap it without locking.
    private AtomicReference<JmxConnectorFactoryService> jmxConnectorFactoryService = new AtomicReference<>();

    @Override
    public RuntimeState getRuntimeState(RuntimeComponentEx runtimeComponent)
    {
        // create state with runtime component
        RuntimeStateEx rs = RuntimeStateFactory.createRuntimeState(runtimeComponent);

        // Declared outside the try so that the finally block can close it once it has been
        // obtained.
        JMXConnector jmxConnector = null;
        try
        {
            jmxConnector = jmxConnectorFactoryService.get().getJmxConnector(runtimeComponent);
            MBeanServerConnection mBeanServerConnection = jmxConnector.getMBeanServerConnection();

            // additional kpis
            KpiValue kpiMemory = createMemoryKpi(mBeanServerConnection);
            rs.addKpi(kpiMemory);

            // Unlike the other two KPIs, disk space is read from this process's own filesystem,
            // not over the JMX connection.
            KpiValue kpiDiskspace = createDiskKpi(runtimeComponent);
            rs.addKpi(kpiDiskspace);

            KpiValue kpiCpu = createCpuKpi(mBeanServerConnection);
            rs.addKpi(kpiCpu);
        }
        catch (IOException | PlatformManagerException e)
        {
            // The KPI builders catch their own failures, so this mainly covers getting the
            // connector or its connection; the state is still returned, lacking any KPI that was
            // not yet added.
            logger.debug("getRuntimeState error for runtimeComponent {}", runtimeComponent.getId(), e);
        }
        finally
        {
            if (jmxConnector != null)
            {
                try
                {
                    // A failed close is only logged, so the state that was already built is still
                    // returned.
                    jmxConnector.close();
                }
                catch (IOException e)
                {
                    logger.warn("error while closing jmx connector", e);
                }
            }
        }

        return rs;
    }

    private KpiValue createMemoryKpi(MBeanServerConnection mBeanServerConnection)
    {
        try
        {
            ObjectName operatingSystemMxBean = new ObjectName("java.lang:type=OperatingSystem");
            // Each value is divided into whole MB before subtracting; for example, 2147483648 free
            // bytes become 2048 MB.
            long freeMemory = (Long) mBeanServerConnection.getAttribute(operatingSystemMxBean,
                    MBEAN_ATTR_FREE_PHYSICAL_MEMORY_SIZE)
                    / MB;
            long max = (Long) mBeanServerConnection.getAttribute(operatingSystemMxBean,
                    MBEAN_ATTR_TOTAL_PHYSICAL_MEMORY_SIZE)
                    / MB;
            long usedMemory = max - freeMemory;

            // Used memory is negative when free exceeds total; no memory KPI is produced then.
            if (usedMemory < 0)
            {
                logger.debug("Negative used memory value, please check if the correct "
                        + "JAVA-Version is installed (this error may occur if you run a "
                        + "32bit JVM on a 64bit OS)!");
                return null;
            }

            long marginal = Math.round(max * MARGICAL_VALUE);
            long critical = Math.round(max * CRITICAL_THRESHOLD);
            return RuntimeStateFactory.createKpi(KPI_ID_MEMORY, "System Memory",
                    String.valueOf(usedMemory), UNIT_MB, String.valueOf(max), String.valueOf(marginal),
                    String.valueOf(critical));
        }
        catch (Exception e)
        {
            logger.debug("createMemoryKpi throws an exception", e);
            // don't add this KPI
            return null;
        }
    }

    private KpiValue createDiskKpi(RuntimeComponentEx runtimeComponent)
    {

        File file = null;
        if (runtimeComponent != null)
        {
            // The disk of the suite install directory is measured; without a component, the first
            // filesystem root is measured instead.
            file = runtimeComponent.getProduct().getSuiteInstallDirectory();
        }
        else
        {
            File[] roots = File.listRoots();
            if (roots.length > 0)
            {
                file = roots[0];
            }
        }

        // Null only when there is no component and no filesystem roots are reported.
        if (file != null)
        {
            // Used space is total minus usable. With 500000 MB total and 120000 MB usable, the
            // value is 380000.
            long usedSpace = (file.getTotalSpace() - file.getUsableSpace()) / MB;
            long max = file.getTotalSpace() / MB;
            long marginal = Math.round(max * MARGICAL_VALUE);
            long critical = Math.round(max * CRITICAL_THRESHOLD);
            return RuntimeStateFactory.createKpi(KPI_ID_DISKSPACE, "Disk Space",
                    String.valueOf(usedSpace), UNIT_MB, String.valueOf(max), String.valueOf(marginal),
                    String.valueOf(critical));
        }
        else
        {
            logger.debug("no roots found, something wrong");
            return null;
        }
    }

    private KpiValue createCpuKpi(MBeanServerConnection mBeanServerConnection)
    {
        try
        {
            ObjectName beanName = new ObjectName("java.lang:type=OperatingSystem");

            Object attribute;
            try
            {
                attribute = mBeanServerConnection.getAttribute(beanName, MBEAN_ATTR_SYSTEM_CPU_LOAD);
            }
            catch (AttributeNotFoundException | IOException e)
            {
                // there are OS, where some of those values are not available
                return null;
            }
            // SystemCpuLoad is a fraction between 0 and 1, or negative when the platform cannot
            // provide it; 0.237 becomes 24, while -1 becomes -100 and yields no KPI.
            long value = Math.round(((Double) attribute).doubleValue() * 100.0D);
            if (value == -100L)
            {
                return null;
            }

            long maximum = 100L;
            long marginal = Math.round(maximum * MARGICAL_VALUE);
            // CPU is measured in percent of 100, with marginal at 80 and critical at 90, not at
            // the 0.95 that memory and disk use.
            long critical = Math.round(maximum * 0.9);
            String unit = "";
            return RuntimeStateFactory.createKpi(KPI_ID_CPU, "System CPU", String.valueOf(value), unit,
                    String.valueOf(maximum), String.valueOf(marginal), String.valueOf(critical));
        }
        catch (Exception e)
        {
            logger.debug("createCpuKpi throws an exception", e);
            return null;
        }

    }

    /**
     * Sets the JMX connector factory service used to connect to the runtime
     * component. See method {@link #unsetJmxConnectorFactoryService}.
     * 
     * @param jmxConnectorFactoryService
     *            the jmxConnectorFactoryService to set
     */
    @Reference(unbind = "unsetJmxConnectorFactoryService")
    public void setJmxConnectorFactoryService(JmxConnectorFactoryService jmxConnectorFactoryService)
    {
        // OSGi bind callback; a newly bound service replaces any earlier one.
        this.jmxConnectorFactoryService.set(jmxConnectorFactoryService);
    }

    /**
     * Clears the JMX connector factory service if it is still the given one.
     * See method {@link #setJmxConnectorFactoryService}.
     * 
     * @param oldService
     *            the factory service that is no longer available
     * 
     */
    public void unsetJmxConnectorFactoryService(JmxConnectorFactoryService oldService)
    {
        // Compare-and-set clears the reference only if it still holds the departing service, so
        // unbinding an old service after a newer one was bound leaves the newer one in place.
        jmxConnectorFactoryService.compareAndSet(oldService, null);
    }
}
