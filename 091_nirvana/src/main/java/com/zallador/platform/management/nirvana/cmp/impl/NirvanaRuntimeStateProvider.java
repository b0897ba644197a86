package com.zallador.platform.management.nirvana.cmp.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.monitoring.spi.RuntimeStateMonitor;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.cmp.provider.MonitoringProvider;
import com.zallador.cmp.provider.context.MonitoringContext;
import com.zallador.cmp.provider.context.MonitoringContextException;
import com.zallador.cmp.umprovider.UMMonitoringProvider;
import com.zallador.cmp.umprovider.context.UMInputContext;
import com.zallador.platform.management.common.monitoring.KpiValue;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.CmpKpiDefinition;
import com.zallador.platform.management.monitoring.spi.RuntimeStateEx;
import com.zallador.platform.management.monitoring.spi.RuntimeStateFactory;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nirvana runtime component RuntimeState monitor.
 */
@Component(service = RuntimeStateMonitor.class, property = { "runtimeComponentId=Universal-Messaging-*", "category=PROCESS" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class NirvanaRuntimeStateProvider extends NUMCmpRuntimeStateMonitor {

	/** Component trace logger. */
	private static final Logger _logger = LoggerFactory.getLogger(NirvanaRuntimeStateProvider.class);
	private HighWaterMarkTracker<Integer> highWaterMarkIntTracker = null;
	private NirvanaInterfaceFactoryService interfaceFactoryService = null;
	/**
	 * Keyed by runtime component id and holds at most one live context per component. A replaced
	 * or evicted context is destroyed when it leaves the map, so entries must never be overwritten
	 * without going through removeFromCache.
	 */
	private ConcurrentHashMap<String, MonitoringContext> monitoringContextCache = new ConcurrentHashMap<String, MonitoringContext>();

	/**
	 * Instantiates a new nirvana runtime state provider.
	 */
	public NirvanaRuntimeStateProvider() {
		// One tracker serves every runtime component for the lifetime of this provider.
		highWaterMarkIntTracker = new HighWaterMarkTracker<Integer>();
	}

	/**
	 * Gets the KPI list available to a runtime component running Nirvana Broker. There are 3 KPI
	 * definitions provided: <br>
	 * <ul>
	 * <li>JVM Memory</li>
	 * <li>Fanout Backlog</li>
	 * <li>Queued Tasks</li>
	 * </ul>
	 * 
	 * @return Collection of KpiDefinition.
	 */
	@Override
	public Collection<CmpKpiDefinition> getKpiDefinition() {
		// No runtime component is available here; log a warning.
		_logger.warn("NirvanarRuntimeStateProvider.getKpiDefinition() method called without setting runtimeComponent.");
		// A null component always yields definitions carrying the fallback model instance id.
		return getKpiDefinition(null);
	}

	/**
	 * Overloaded private getKpiDefinition implementation.
	 * 
	 * @param runtimeComponent RuntimeComponent instance
	 * @return Collection of CmpKpiDefinition
	 */
	private Collection<CmpKpiDefinition> getKpiDefinition(RuntimeComponentEx runtimeComponent)
	{
		_logger.debug("NirvanarRuntimeStateProvider.getKpiDefinition() method called.");

		List<CmpKpiDefinition> kpiDefs = new ArrayList<CmpKpiDefinition>();
		CmpKpiDefinition kpiDef;

		String modelInstanceId = getModelInstanceId(runtimeComponent);
		kpiDef = RuntimeStateFactory.createKpiDefinition("um.kpi.jvmMemoryUsed", "JVM Memory",
				"com.zallador.um.realm", modelInstanceId, "TotalMemory", "MB",
				"Max", "80", "95");
		kpiDefs.add(kpiDef);

		kpiDef = RuntimeStateFactory.createKpiDefinition("um.kpi.fanoutBacklog", "Fanout Backlog",
				"com.zallador.um.realm", modelInstanceId, "FanoutBacklog",
				"events", "100", "80", "95");
		kpiDefs.add(kpiDef);

		kpiDef = RuntimeStateFactory.createKpiDefinition("um.kpi.queuedTasks", "Queued Tasks",
				"com.zallador.um.realm", modelInstanceId, "QueuedTasks",
				"events", "100", "80", "95");
		kpiDefs.add(kpiDef);

		return kpiDefs;
	}

	/**
	 * Gets the model instance ID.
	 *
	 * 
	 * @param runtimeComponent the runtime component
	 * @return the model instance ID
	 */
	private String getModelInstanceId(RuntimeComponentEx runtimeComponent)
	{
		// Fallback id, returned when there is no runtime component, the node is missing or not
		// connected, or the lookup throws.
		String modelInstanceId = "com.zallador.um.realm;0.0.0.0:9000;umserver";
		if (runtimeComponent != null) {
			try {
				nRealmNode node = interfaceFactoryService.getRealmNode(runtimeComponent);
				if (node != null && node.isConnected()) {
					String[] urlComponents = getURLComponents(node);
					final int protocolIndex = 0;
					final int domainAddressIndex = 1;
					final int domainPortNumberIndex = 2;
					StringBuilder instanceID = new StringBuilder();
					instanceID.append("com.zallador.um.realm");
					instanceID.append(";");
					if (urlComponents != null) {
						// Index 1 is the domain address and index 2 the port. The port and its
						// colon are left out when null. Example: address "host", port "9000" and
						// node name "umserver" give "com.zallador.um.realm;host:9000;umserver".
						// With no URL components the result is
						// "com.zallador.um.realm;;umserver".
						instanceID.append(urlComponents[protocolIndex + domainAddressIndex]);
						if (urlComponents[protocolIndex + domainPortNumberIndex] != null) {
							instanceID.append(":");
							instanceID.append(urlComponents[protocolIndex + domainPortNumberIndex]);
						}
					}
					instanceID.append(";");
					instanceID.append(node.getName());
					modelInstanceId = instanceID.toString();
				}
			} catch (Exception e) {
				// Any failure, including a missing interface factory service, keeps the fallback
				// id instead of propagating.
				_logger.warn("NirvanarRuntimeStateProvider.getModelInstanceId() method failed to get information for runtimeComponent " + runtimeComponent.getId()
						+ ". Exception: " + e.getMessage());
			}
		}

		return modelInstanceId;
	}

	/**
	 * Gives reference of {@link NUMMonitoringProvider} object.
	 * 
	 * @return the monitoring provider
	 */
	@Override
	public MonitoringProvider createMonitoringProvider()
	{
		_logger.debug("NirvanaRuntimeStateProvider.createMonitoringProvider() method called.");
		return new NUMMonitoringProvider();
	}

	/**
	 * Returns a Nirvana monitoring context for a runtime component.
	 * 
	 * @param runtimeComponent Runtime component for which the monitoring context is to be created.
	 * @return the monitoring context
	 * @throws MonitoringContextException when no realm node could be obtained for the runtime
	 *             component or it is not connected.
	 */
	@Override
	public MonitoringContext createMonitoringContext(RuntimeComponentEx runtimeComponent)
			throws MonitoringContextException {

		// runtimeComponent must not be null.
		final String id = runtimeComponent.getId();
		_logger.debug("NirvanaRuntimeStateProvider.createMonitoringContext() method called for: " + id);
		MonitoringContext monitoringContext = null;

		try
		{
			// First try to get a node reference for this runtime component
			nRealmNode node = interfaceFactoryService.getRealmNode(runtimeComponent);
			// Monitoring contexts exist only for nodes that are present and connected.
			if (node != null && node.isConnected())
			{
				// Check if runtime component has credentials.
				UserCredentials userCredentials = interfaceFactoryService.getUserCredentials(runtimeComponent);

				// Next see if a context already exists for this runtime component
				monitoringContext = monitoringContextCache.get(id);

				// Create umInputContext for this nirvana runtime component
				UMInputContext newContext = createUMInputContext(node, userCredentials);

				// If there is no monitoring context in the cache or the cached monitoring context
				// has been removed, the create a new one.
				if (monitoringContext == null || removeFromCache(monitoringContext, newContext, id))
				{
					// When nothing is cached the condition short-circuits and no comparison is
					// made. Otherwise removeFromCache has already destroyed the stale context
					// before a replacement is created and put under the same id.
					_logger.debug("NirvanaRuntimeStateProvider.createMonitoringContext() creating a new monitoring context for: " + id);
					monitoringContext = monitoringProvider.createMonitoringContext(newContext);

					// Cache the newly created monitoring context.
					monitoringContextCache.put(id, monitoringContext);
				}
			}
			else
			{
				// Remove monitoring context from cache since node is not connected and shouldn't be monitored.
				removeFromCache(id);
				// The cached context was already destroyed above. The next call with a connected
				// node therefore builds a fresh one instead of reusing a context for a dropped
				// connection.
				_logger.error("NirvanaRuntimeStateProvider.createMonitoringContext() failed to get/create the realm node for: " + id);
				throw new MonitoringContextException("NUMSPME0001");
			}
		}
		catch (NirvanaSPMException e)
		{
			// NirvanaSPMException and IOException are both rethrown with the same code. A
			// MonitoringContextException raised while destroying a cached context propagates
			// unchanged.
			_logger.error(Messages.getMessage("NUMSPME0001", e.getLocalizedMessage(), e));
			throw new MonitoringContextException("NUMSPME0001", e);
		}
		catch (IOException e)
		{
			_logger.error(Messages.getMessage("NUMSPME0001", e.getLocalizedMessage(), e));
			throw new MonitoringContextException("NUMSPME0001", e);
		}

		return monitoringContext;
	}

	/**
	 * Chaged umInputContext requires re-creating the monitoring context.
	 * 
	 * @param monitoringContext the monitoring context
	 * @param newContext the new context
	 * @param realmServerID the realm server ID
	 * @return true, if successful
	 * @throws MonitoringContextException the monitoring context exception
	 */
	private boolean removeFromCache(MonitoringContext monitoringContext, UMInputContext newContext, String realmServerID)
			throws MonitoringContextException
	{
		// Check if the monitoring context has something different from the old version. If so,
		// destroy the cached monitoring context.
		UMInputContext oldContext = (UMInputContext) monitoringContext.getInputToContext();
		// Reuse depends entirely on UMInputContext.equals. Any difference it detects forces the
		// cached context to be destroyed and rebuilt. The cast holds because every cached context
		// is created from a UMInputContext.
		if (!oldContext.equals(newContext))
		{
			_logger.debug("NirvanaRuntimeStateProvider.removeFromCache() uminput context changed, removing old monitoring context from cache for: " + realmServerID);
			removeFromCache(realmServerID);
			return true;
		}

		return false;
	}

	/**
	 * Remove monitoringContext from cache and destroy the monitoring context
	 * 
	 * @param realmServerID
	 * @throws MonitoringContextException
	 */
	private void removeFromCache(String realmServerID) throws MonitoringContextException
	{
		// Look for the cached monitoring context for this realm server
		MonitoringContext monitoringContext = monitoringContextCache.remove(realmServerID);

		// Destroy and remove the monitoring context from the cache.
		if (monitoringContext != null)
		{
			((UMMonitoringProvider) monitoringProvider).destroyMonitoringContext(monitoringContext);
		}
	}

	/**
	 * Create a UMInputContext object used for monitoring.
	 *
	 * 
	 * @param node the node
	 * @param userCredentials the user credentials
	 * @return the UM input context
	 * @throws NirvanaSPMException
	 */
	protected UMInputContext createUMInputContext(nRealmNode node, UserCredentials userCredentials) throws NirvanaSPMException
	{
		UMInputContext umInputContext = null;
		try
		{
			String[] urlComponents = getURLComponents(node);
			// Null when the session has no connection detail at index 0.
			if (urlComponents == null) {
				// could not determine domain address/port.
				_logger.error(Messages.getMessage("NUMSPME0028"));
				throw new NirvanaSPMException("NUMSPME0028", this);
			}
			final int protocolIndex = 0;
			final int domainPortNumberIndex = 2;
			// -1 marks a URL without a port. A non-numeric port makes parseLong throw, which the
			// general catch below turns into a NirvanaSPMException.
			long port = -1;
			if (urlComponents[protocolIndex + domainPortNumberIndex] != null) {
				port = Long.parseLong(urlComponents[protocolIndex + domainPortNumberIndex]);
			}

			if (userCredentials != null)
			{
				// Credentials are optional. Without them the context is built from protocol,
				// address and port only.
				umInputContext = new UMInputContext(urlComponents[protocolIndex], urlComponents[protocolIndex + 1], port, userCredentials.getUserName(),
						userCredentials.getPassword());
			}
			else
			{
				umInputContext = new UMInputContext(urlComponents[protocolIndex], urlComponents[protocolIndex + 1], port);
			}

			// Establish ssl parameter information if it is a secured channel.
			if (isSecureProtocol(umInputContext))
			{
				// Draw in umInputContext details from the connecting node's session, as long as
				// system ssl properties are not to be used.
				if (!CommonUtil.shouldUseSystemPropertiesForSslStores())
				{

					// SSL store settings are copied from the node's live session only for nsps or
					// nhps, and only when system SSL properties are not selected.
					nSessionAttributes sessionAttributes = node.getSession().getAttributes();
					umInputContext.setTrustStorePath(sessionAttributes.getTrustStorePath());
					umInputContext.setTrustStorePassword(sessionAttributes.getTrustStorePass());
					umInputContext.setKeyStorePath(sessionAttributes.getKeyStorePath());
					umInputContext.setKeyStorePassword(sessionAttributes.getKeyStorePass());
					umInputContext.setKeyAlias(sessionAttributes.getKeyStoreCert());
					umInputContext.setEnabledCiphers(sessionAttributes.getEnabledCiphers());
					umInputContext.setSslProtocol(sessionAttributes.getSSLProtocol());
				}
			}
		}
		catch (IOException e)
		{
			_logger.error(Messages.getMessage("NUMSPME0001", e.getLocalizedMessage(), e));
			throw new NirvanaSPMException("NUMSPME0001", e, this);
		}
		catch (Exception e)
		{
			_logger.error(Messages.getMessage("NUMSPME0001", e.getLocalizedMessage(), e));
			throw new NirvanaSPMException("NUMSPME0001", e, this);
		}

		return umInputContext;
	}

	/**
	 * Gets the runtime state.
	 * 
	 * @param runtimeComponent RuntimeComponent instance.
	 * @return RuntimeState instance.
	 */
	@Override
	public RuntimeState getRuntimeState(RuntimeComponentEx runtimeComponent)
	{
		_logger.debug("NirvanaRuntimeStateProvider.getRuntimeState() method called for: " + runtimeComponent.getId());
		RuntimeStateEx rs = RuntimeStateFactory.createRuntimeState(runtimeComponent);
		// Serializes KPI collection, including every use of the shared high watermark tracker,
		// across all runtime components.
		synchronized (this)
		{
			KpiValue kpiValue;
			// scan through all supported KPI's and attempt to retrieve the kpi value
			for (CmpKpiDefinition kpid : this.getKpiDefinition(runtimeComponent))
			{
				// May be null for an unknown KPI id or a negative used-memory value.
				kpiValue = getKPIValue(kpid, runtimeComponent);
				// add the kpiValue objects to the RuntimeState
				rs.addKpi(kpiValue);
			}
		}
		return rs;
	}

	/**
	 * Uses the KPI ID to KPI definition, to find a KPI value for the Runtime Component, and
	 * constructs a KpiValue object containing the required KPI value.
	 * 
	 * @param kpid Valid KPI definition from which to retrieve KPI value
	 * @param runtimeComponent RuntimeComponent instance from which to retrieve the KPI
	 * @return KpiValue object containing value specified by the KPI definition, 0 values if
	 *         retrieval failed, or null for an unknown KPI
	 * @see KpiValue
	 * @see CmpKpiDefinition
	 */
	private KpiValue getKPIValue(CmpKpiDefinition kpid, RuntimeComponentEx runtimeComponent)
	{
		try {
			// These ids must match those created in getKpiDefinition. A definition added there
			// without a branch here yields null.
			if ("um.kpi.jvmMemoryUsed".equals(kpid.getId())) {
				return getMemoryUtilizationKPI(kpid, runtimeComponent);
			} else if ("um.kpi.fanoutBacklog".equals(kpid.getId())) {
				return getFanoutKPI(kpid, runtimeComponent);
			} else if ("um.kpi.queuedTasks".equals(kpid.getId())) {
				return getQueuedTaksKPI(kpid, runtimeComponent);
			}
		} catch (Exception x) {
			_logger.warn("NirvanarRuntimeStateProvider.getKPIValue() failed to create kpi: " + kpid.getId());
			// Any failure, such as an unparsable attribute value, yields a KPI whose values are
			// all "0" instead of dropping the KPI.
			return RuntimeStateFactory.createKpi(kpid.getId(), kpid.getDisplayName(), "0", "0",
					"0", "0", "0");
		}

		return null;
	}

	/**
	 * Gets the memory utilization KPI.
	 * 
	 * @param kpid Valid KPI definition with definition of "Memory Utilization" from which to
	 *            retrieve KPI value
	 * @return KpiValue object containing value specified by the KPI definition or null if the
	 *         used memory is negative
	 * @see KpiValue
	 * @see CmpKpiDefinition
	 */
	private KpiValue getMemoryUtilizationKPI(CmpKpiDefinition kpid, RuntimeComponentEx runtimeComponent)
	{

		// The value read for the definition's own attribute is treated as the maximum, and
		// FreeMemory is read separately. A non-numeric value throws, and getKPIValue reports
		// zeros.
		long maxMemory = Long.parseLong(getMonitoringAttributeValue(kpid, runtimeComponent));

		long freeMemory = Long.parseLong(getMonitoringAttributeValue(kpid.getMetaModelTypeId(),
				kpid.getModelInstanceId(), "FreeMemory", runtimeComponent));

		_logger.debug("NirvanaRuntimeStateProvider.getMemoryUtilizationKPI() jvm max memory: "
				+ maxMemory);
		_logger.debug("NirvanaRuntimeStateProvider.getMemoryUtilizationKPI() jvm free memory: "
				+ freeMemory);

		double usedMemory = maxMemory - freeMemory;
		// A negative difference produces no KPI at all.
		if (usedMemory < 0)
		{
			_logger.debug("NirvanaRuntimeStateProvider.getMemoryUtilizationKPI() Negative used memory value: " + usedMemory);
			return null;
		}

		// The thresholds are taken as percentages of the maximum in bytes, before the MB
		// conversion below.
		double marginalValue = maxMemory * Double.parseDouble(kpid.getMarginalValue()) / 100;
		double criticalValue = maxMemory * Double.parseDouble(kpid.getCriticalValue()) / 100;

		// Worked example: max 1073741824 and free 268435456 bytes give used 805306368 bytes, which
		// is 768.0 MB. With percentages 80 and 95 the thresholds are 819.2 MB and 972.8 MB.
		usedMemory = usedMemory / (1024 * 1024);
		// maxMemory is a long, so this division drops any remainder and the reported maximum is
		// always a whole number of MB. The other three values keep two decimals.
		maxMemory = maxMemory / (1024 * 1024);
		marginalValue = marginalValue / (1024 * 1024);
		criticalValue = criticalValue / (1024 * 1024);

		// round the double values to two decimal places
		usedMemory = Math.round(usedMemory * 100.0) / 100.0;
		marginalValue = Math.round(marginalValue * 100.0) / 100.0;
		criticalValue = Math.round(criticalValue * 100.0) / 100.0;

		return RuntimeStateFactory.createKpi(kpid.getId(), kpid.getDisplayName(),
				String.valueOf(usedMemory), kpid.getUnit(), String.valueOf(maxMemory),
				String.valueOf(marginalValue), String.valueOf(criticalValue));
	}

	/**
	 * Gets the fanout KPI.
	 * 
	 * @param kpid Valid KPI definition with definition of "Fanout Backlog" from which to retrieve
	 *            KPI value
	 * @return KpiValue object containing value specified by the KPI definition
	 * @see KpiValue
	 * @see CmpKpiDefinition
	 */
	private KpiValue getFanoutKPI(CmpKpiDefinition kpid, RuntimeComponentEx runtimeComponent)
	{
		String fanoutValue = getMonitoringAttributeValue(kpid, runtimeComponent);

		_logger.debug("NirvanaRuntimeStateProvider.getFanoutKPI() fanout value is: " + fanoutValue);

		// Parse failures here or for the max value are handled by getKPIValue, which reports
		// zeros.
		int currentValue = Integer.parseInt(fanoutValue);
		int maxValue = Integer.parseInt(kpid.getMaxValue());
		int marginalValue = 0;
		int criticalValue = 0;
		int hwmMaxValue = maxValue;

		// This first KpiValue is never returned. It only goes to the tracker together with the
		// value to track.
		KpiValue kpiValue = RuntimeStateFactory.createKpi(kpid.getId(), kpid.getDisplayName(),
				String.valueOf(currentValue), kpid.getUnit(), String.valueOf(maxValue),
				String.valueOf(marginalValue), String.valueOf(criticalValue));

		// The max value may vary over time, so work with the tracked high
		// watermark of the max value.

		if (currentValue > maxValue)
		{
			// the current value exceeds the max value, track it as a
			// possible new high watermark.
			hwmMaxValue = highWaterMarkIntTracker.getAndTrackHighWaterMark(kpiValue, currentValue);
		}
		else
		{
			// either highwatermark for this kpi was already exceeded during
			// past observations or the current observed maxValue. Unconditionally
			// perform the getAndTrack in any case (to ensure we again have
			// current observed max).
			hwmMaxValue = highWaterMarkIntTracker.getAndTrackHighWaterMark(kpiValue, maxValue);
		}

		// Worked example: max 100, current 150, and the tracker returns 150. Then marginal is
		// round(150 * 80 / 100) = 120 and critical is round(142.5) = 143, because Math.round
		// rounds half up.
		_logger.debug("NirvanaRuntimeStateProvider.getFanoutKPI() high watermark fanout max value is: " + hwmMaxValue);

		// finally after arriving at the right high watermark reported for this
		// kpi,
		// publish the calc warning and critical values

		marginalValue = Math.round((hwmMaxValue * Float.parseFloat(kpid.getMarginalValue())) / 100);
		criticalValue = Math.round((hwmMaxValue * Float.parseFloat(kpid.getCriticalValue())) / 100);

		// since the high watermark max value could be used to calculate
		// warning/critical, which have greater values than the currentValue,
		// let's report the hwm instead
		return RuntimeStateFactory.createKpi(kpid.getId(), kpid.getDisplayName(),
				String.valueOf(currentValue), kpid.getUnit(), String.valueOf(hwmMaxValue),
				String.valueOf(marginalValue), String.valueOf(criticalValue));
	}

	/**
	 * Gets the queued tasks KPI - Sum of all queued tasks for common pool queued tasks, write pool
	 * queued tasks and read pool queued tasks .
	 * 
	 * @param kpid Valid KPI definition with definition of "Queued Tasks" from which to retrieve KPI
	 *            value
	 * @param runtimeComponent RuntimeComponent instance from which to retrieve the KPI
	 * @return KpiValue object containing value specified by the KPI definition
	 * @see KpiValue
	 * @see CmpKpiDefinition
	 */
	private KpiValue getQueuedTaksKPI(CmpKpiDefinition kpid, RuntimeComponentEx runtimeComponent)
	{
		String queuedTasks = getMonitoringAttributeValue(kpid, runtimeComponent);

		_logger.debug("NirvanaRuntimeStateProvider.getQueuedTaksKPI() queued tasks sum for common pool, write pool and read pool:  "
				+ queuedTasks);

		// Same high watermark scheme as the fanout KPI, so the worked numbers there apply here
		// too.
		int currentValue = Integer.parseInt(queuedTasks);
		int maxValue = Integer.parseInt(kpid.getMaxValue());
		int marginalValue = 0;
		int criticalValue = 0;
		int hwmMaxValue = maxValue;

		KpiValue kpiValue = RuntimeStateFactory.createKpi(kpid.getId(), kpid.getDisplayName(),
				String.valueOf(currentValue), kpid.getUnit(), String.valueOf(maxValue),
				String.valueOf(marginalValue), String.valueOf(criticalValue));

		// The max value may vary over time, so work with the tracked high
		// watermark of the max value.

		if (currentValue > maxValue)
		{
			// the current value exceeds the max value, track it as a
			// possible new high watermark.
			hwmMaxValue = highWaterMarkIntTracker.getAndTrackHighWaterMark(kpiValue, currentValue);
		}
		else
		{
			// either highwatermark for this kpi was already exceeded during
			// past observations or the current observed maxValue. Unconditionally
			// perform the getAndTrack in any case (to ensure we again have
			// current observed max).
			hwmMaxValue = highWaterMarkIntTracker.getAndTrackHighWaterMark(kpiValue, maxValue);
		}

		_logger.debug("NirvanaRuntimeStateProvider.getQueuedTaksKPI() high watermark queued tasks max value is: " + hwmMaxValue);

		// finally after arriving at the right high watermark reported for this
		// kpi,
		// publish the calc warning and critical values

		marginalValue = Math.round((hwmMaxValue * Float.parseFloat(kpid.getMarginalValue())) / 100);
		criticalValue = Math.round((hwmMaxValue * Float.parseFloat(kpid.getCriticalValue())) / 100);

		// since the high watermark max value could be used to calculate
		// warning/critical, which have greater values than the currentValue,
		// let's instead report the hwm
		return RuntimeStateFactory.createKpi(kpid.getId(), kpid.getDisplayName(),
				String.valueOf(currentValue), kpid.getUnit(), String.valueOf(hwmMaxValue),
				String.valueOf(marginalValue), String.valueOf(criticalValue));

	}

	/**
	 * Gets protocol, domain address and domain port number from node's session.
	 *
	 * @param node
	 * @return String array containing protocol, domain address and domain port number for parsed
	 *         config information; null if no connection detail is available.
	 * @throws Exception
	 */
	private String[] getURLComponents(nRealmNode node) throws Exception {

		nSessionAttributes sessionAttrs = node.getSession().getAttributes();
		// Only the first connection detail of the session is used. Later ones are ignored.
		String nirvanaURL = sessionAttrs.getConnectionDetail(0);
		String[] components = null;
		if (nirvanaURL != null) {
			components = CommonUtil.parseURL(nirvanaURL);
		}
		return components;
	}

	/**
	 * Returns true if uminputcontext config uses a secure protocol.
	 * 
	 * @return true if secure protocol, false otherwise
	 */
	private boolean isSecureProtocol(UMInputContext umInputContext)
	{
		// Case-insensitive. Only these two protocols trigger the SSL setup in
		// createUMInputContext.
		return ("nsps".equalsIgnoreCase(umInputContext.getProtocol()) || "nhps".equalsIgnoreCase(umInputContext.getProtocol()));
	}

	/**
	 * Sets the interface factory service.
	 *
	 * 
	 * @param interfaceFactoryService the new interface factory service
	 */
	public void setInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService)
	{
		this.interfaceFactoryService = interfaceFactoryService;
	}

	/**
	 * Unsets the interface factory service.
	 *
	 * 
	 * @param interfaceFactoryService the interface factory service
	 */
	public void unsetInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService)
	{
		// After this, getModelInstanceId falls back to the default id, while
		// createMonitoringContext lets the resulting NullPointerException propagate.
		this.interfaceFactoryService = null;
	}
}
