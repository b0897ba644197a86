/*
 * An OSGi component that lists and opens the logs of a runtime component by consulting three
 * sources in turn. The sources are registered LogAccess services, LogAccessProvider services that
 * need the inventory's runtime component, and file appenders found in the component's COMMON-LOG,
 * COMMON-LOG4J and COMMON-LOG4J2 configurations. Listing merges all three into one set, logging
 * and dropping duplicates. Retrieval asks the sources in the same order and returns the first
 * non-null result, or throws NotFoundResourceException. The configuration and inventory services
 * sit in atomic references that the binding methods set and clear, and both service registries are
 * keyed by the runtimeComponentId registration property.
 */
package com.zallador.platform.management.diagnostics.logretrieval.impl;

import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.logretrieval.LogAccessService;
import com.zallador.platform.management.common.logretrieval.LogContents;
import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.common.logretrieval.LogSource;
import com.zallador.platform.management.configuration.common.types.log.Appender;
import com.zallador.platform.management.configuration.common.types.log.Param;
import com.zallador.platform.management.configuration.common.types.log.WebmJournalLogging;
import com.zallador.platform.management.configuration.common.types.log4j.Configuration;
import com.zallador.platform.management.diagnostics.logretrieval.filter.LogFilterBuilder;
import com.zallador.platform.management.diagnostics.logretrieval.spi.LogAccess;
import com.zallador.platform.management.diagnostics.logretrieval.spi.LogAccessProvider;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.Eval;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

/**
 * The default implementation of {@link LogAccessService}.
 */
@Component(service = LogAccessService.class)
public class LogAccessServiceImpl implements LogAccessService {

  /**
   * Only appender parameters with this name become log sources; log4j2 file names are passed under
   * this name so they pass the same check.
   */
  private static final String APPENDER_FILE_PARAM_NAME = "file";

  /**
   * Held in an AtomicReference because the framework binds and unbinds it from outside; callers
   * read it with get() at each use.
   */
  private AtomicReference<ConfigurationService> configurationService =
      new AtomicReference<ConfigurationService>();

  private AtomicReference<InventoryExService> inventoryService =
      new AtomicReference<InventoryExService>();

  /**
   * A raw ServiceRegistryImpl is cast to the typed interface; services are found by the value of
   * their runtimeComponentId registration property.
   */
  private ServiceRegistry<LogAccess> logAccessSpis =
      (ServiceRegistry) new ServiceRegistryImpl(new SimpleKeyProvider("runtimeComponentId"));

  private ServiceRegistry<LogAccessProvider> logAccessProviderSpis =
      (ServiceRegistry) new ServiceRegistryImpl(new SimpleKeyProvider("runtimeComponentId"));

  private static final Logger logger = LoggerFactory.getSlf4jLogger(LogAccessServiceImpl.class);

  /**
   * The results of all three sources are unioned, so an equal source found by more than one of
   * them is kept once; the returned view cannot be modified.
   */
  public Collection<LogSource> getLogSources(String runtimeComponentId) throws IOException,
      PlatformManagerException {
    Set<LogSource> logSources = new HashSet<LogSource>();

    Collection<LogAccess> spis = logAccessSpis.findServices(runtimeComponentId);
    // A null or empty service collection skips this source entirely.
    if (Objects.nonNull(spis) && !spis.isEmpty()) {
      Set<LogSource> logSourcesFromSpis = getLogSourcesFromSpis(spis);
      logSources.addAll(logSourcesFromSpis);
    }

    Collection<LogAccessProvider> provider_spis =
        logAccessProviderSpis.findServices(runtimeComponentId);
    if (Objects.nonNull(provider_spis) && !provider_spis.isEmpty()) {
      Set<LogSource> logSourcesFromProviderSpis =
          getLogSourcesFromSpis(runtimeComponentId, provider_spis);
      logSources.addAll(logSourcesFromProviderSpis);
    }

    Collection<LogSource> logSourcesFromConfigurationService =
        getLogSourcesFromConfigurationService(runtimeComponentId);
    logSources.addAll(logSourcesFromConfigurationService);

    return Collections.unmodifiableCollection(logSources);
  }

  private Set<LogSource> getLogSourcesFromSpis(Collection<LogAccess> spis) throws IOException,
      PlatformManagerException {
    Set<LogSource> logSources = new HashSet<LogSource>();
    for (LogAccess spi : spis) {
      addAndCheckForIdenticalLogs(logSources, spi.getLogSources());
    }
    return logSources;
  }

  private Set<LogSource> getLogSourcesFromSpis(String runtimeComponentId,
      Collection<LogAccessProvider> spis) throws IOException, PlatformManagerException {
    Set<LogSource> logSources = new HashSet<LogSource>();
    // If the inventory returns no runtime component, providers are not asked and the set stays
    // empty.
    RuntimeComponentEx runtimeComponent =
        inventoryService.get().getRuntimeComponent(runtimeComponentId);
    if (runtimeComponent != null) {
      for (LogAccessProvider spi : spis) {
        addAndCheckForIdenticalLogs(logSources, spi.getLogSources(runtimeComponent));
      }
    }
    return logSources;
  }

  private Set<LogSource> getLogSourcesFromConfigurationService(String runtimeComponentId)
      throws IOException, PlatformManagerException {
    Set<LogSource> logSources = new HashSet<LogSource>();
    // Each instance is checked against all three type ids; an instance whose type id is none of
    // them adds nothing.
    Collection<ConfigurationInstance> configurationInstances =
        configurationService.get().getConfigurationInstances(runtimeComponentId);
    for (ConfigurationInstance configurationInstance : configurationInstances) {
      if ("COMMON-LOG".equals(configurationInstance.getConfigurationTypeId())) {
        addAndCheckForIdenticalLogs(logSources, createLogSources(configurationInstance));

      }
      if ("COMMON-LOG4J".equals(configurationInstance.getConfigurationTypeId())) {
        addAndCheckForIdenticalLogs(logSources, createLog4jSources(configurationInstance));
      }
      if ("COMMON-LOG4J2".equals(configurationInstance.getConfigurationTypeId())) {
        addAndCheckForIdenticalLogs(logSources, createLog4j2Sources(configurationInstance));
      }
    }
    return logSources;
  }

  private Collection<LogSource> createLogSources(ConfigurationInstance configurationInstance)
      throws PlatformManagerException, IOException {
    Set<LogSource> logSources = new HashSet<LogSource>();
    // The CURRENT configuration is loaded and cast to the journal logging type. Every parameter of
    // every appender is tried, but only parameters named file that point to an existing file
    // become sources.
    WebmJournalLogging journalLogging =
        (WebmJournalLogging) configurationService.get().loadConfiguration(
            configurationInstance.getRuntimeComponentId(), configurationInstance.getId(),
            ConfigurationStatus.CURRENT);
    for (Appender appender : journalLogging.getAppender()) {
      for (Param param : appender.getParam()) {
        try {
          createLogSource(logSources, param.getName(), param.getValue());
        } catch (IOException e) {
          logger.info("There was an IOexception getting file canonical path: {}", param.getName());
        }
      }
    }
    return logSources;
  }

  private Set<LogSource> createLog4jSources(ConfigurationInstance configurationInstance)
      throws PlatformManagerException, IOException {
    Set<LogSource> logSources = new HashSet<LogSource>();
    Configuration configuration =
        (Configuration) configurationService.get().loadConfiguration(
            configurationInstance.getRuntimeComponentId(), configurationInstance.getId(),
            ConfigurationStatus.CURRENT);
    for (com.zallador.platform.management.configuration.common.types.log4j.Appender appender : configuration
        .getAppender()) {
      for (com.zallador.platform.management.configuration.common.types.log4j.Param param : appender
          .getParam()) {
        try {
          createLogSource(logSources, param.getName(), param.getValue());
        } catch (IOException e) {
          logger.info("There was an IOexception getting file canonical path : {}", param.getName());
        }
      }
    }
    return logSources;
  }

  private Set<LogSource> createLog4j2Sources(ConfigurationInstance configurationInstance)
      throws PlatformManagerException, IOException {
    Set<LogSource> logSources = new HashSet<LogSource>();
    Properties configuration =
        (Properties) configurationService.get().loadConfiguration(
            configurationInstance.getRuntimeComponentId(), configurationInstance.getId(),
            ConfigurationStatus.CURRENT);
    // The first pass collects property.* entries, with the prefix removed, as substitution
    // variables; for example property.dir becomes dir. It must finish before the second pass so
    // any appender can refer to any property regardless of key order.
    Properties parameters = new Properties();
    for (String key : configuration.stringPropertyNames()) {
      if (key.startsWith("property.")) {
        parameters.put(key.replace("property.", ""), configuration.getProperty(key));
      }
    }
    for (String key : configuration.stringPropertyNames()) {
      // Each appender.*.fileName value is evaluated with Eval.loose against the collected
      // variables before it is checked as a file.
      if (key.startsWith("appender.") && key.endsWith(".fileName")) {
        String value = configuration.getProperty(key);
        String evalValue = Eval.loose(value, parameters);
        try {
          createLogSource(logSources, APPENDER_FILE_PARAM_NAME, evalValue);
        } catch (IOException e) {
          logger.info("There was an IOexception getting file canonical path : {}", key, e);
        }
      }
    }
    return logSources;
  }

  private void createLogSource(Collection<LogSource> logSources, String paramName, String paramValue)
      throws IOException {
    // Nothing is added when the parameter name differs or the file does not exist. The alias is
    // the file's base name and the display name is the path as configured. The id comes from the
    // canonical path, so two spellings of the same file get the same id.
    File logFile = new File(paramValue);
    if (APPENDER_FILE_PARAM_NAME.equals(paramName) && logFile.exists()) {
      int id = createId(logFile.getCanonicalPath());
      logSources.add(new LogSourceImpl(id, logFile.getName(), paramValue, logFile.lastModified(),
          logFile.length()));
    }
  }

  private Set<LogSource> addAndCheckForIdenticalLogs(Set<LogSource> logSources,
      Collection<LogSource> logsToAddAndCheck) {
    for (LogSource log : logsToAddAndCheck) {
      // Set.add returns false when an equal source is already present; that duplicate is logged
      // and the first one is kept.
      if (!logSources.add(log))
        logger.info("There where identical logs : {}", log.getDisplayName());
    }
    return logSources;
  }

  /**
   * Folds the path's hash into a non-negative int. Math.abs(Integer.MIN_VALUE) stays negative, so
   * that one value is first moved to MIN_VALUE + 1, which gives 2147483647. Distinct paths can
   * still share an id.
   */
  private int createId(String s) {
    int hashCode = s.hashCode();
    if (Integer.MIN_VALUE == hashCode)
      hashCode++;
    return Math.abs(hashCode);
  }

  /**
   * Sources are tried in order: LogAccess, then LogAccessProvider, then configuration. A null from
   * one falls through to the next, and only when all three give null is the alias reported as not
   * found, with message key SPMDIAE0000.
   */
  public LogContents retrieveLog(String runtimeComponentId, String alias, LogFilter logFilter)
      throws PlatformManagerException, IOException {
    // try to retrieve log contents from the log access spis
    LogContents logContents = null;
    Collection<LogAccess> spis = logAccessSpis.findServices(runtimeComponentId);
    if (Objects.nonNull(spis) && !spis.isEmpty()) {
      logContents = retrieveLogFromSpis(spis, alias, logFilter);
    }

    if (Objects.nonNull(logContents))
      return logContents;

    // try to retrieve log contents from the log access provider spis
    Collection<LogAccessProvider> providerSpis =
        logAccessProviderSpis.findServices(runtimeComponentId);
    if (Objects.nonNull(providerSpis) && !providerSpis.isEmpty()) {
      logContents = retrieveLogFromSpis(runtimeComponentId, providerSpis, alias, logFilter);
    }

    if (Objects.nonNull(logContents))
      return logContents;

    // try to retrieve log contents from the configuration service
    logContents = retrieveLogFromConfigurationService(runtimeComponentId, alias, logFilter);
    if (Objects.nonNull(logContents))
      return logContents;

    throw new NotFoundResourceException("SPMDIAE0000", new String[] {alias}, this);
  }

  private LogContents retrieveLogFromSpis(Collection<LogAccess> spis, String alias,
      LogFilter logFilter) throws IOException, PlatformManagerException {
    // check if any of the SPIs has the given alias
    for (LogAccess spi : spis) {
      // Only the first service that lists the alias is asked, and its result is returned as is; a
      // null result makes the caller move to the next source rather than trying later services
      // here.
      if (Objects.nonNull(findLogSource(spi.getLogSources(), alias))) {
        return spi.retrieveLog(alias, logFilter);
      }
    }
    return null;
  }

  private LogContents retrieveLogFromSpis(String runtimeComponentId,
      Collection<LogAccessProvider> spis, String alias, LogFilter logFilter) throws IOException,
      PlatformManagerException {
    // check if any of the SPIs has the given alias
    for (LogAccessProvider spi : spis) {
      // The runtime component is fetched from the inventory on each pass and given to both the
      // listing call and the retrieval call.
      RuntimeComponentEx runtimeComponent =
          inventoryService.get().getRuntimeComponent(runtimeComponentId);
      if (Objects.nonNull(findLogSource(spi.getLogSources(runtimeComponent), alias))) {
        return spi.retrieveLog(runtimeComponent, alias, logFilter);
      }
    }
    return null;
  }

  private LogContents retrieveLogFromConfigurationService(String runtimeComponentId, String alias,
      LogFilter logFilter) throws IOException, PlatformManagerException {
    // Searches only the configuration sources, whose display name is a configured file path.
    Collection<LogSource> logSources = getLogSourcesFromConfigurationService(runtimeComponentId);

    LogSource logSource = findLogSource(logSources, alias);
    if (Objects.isNull(logSource)) {
      return null;
    }

    // With no filter given, a tail filter for the default entry count is used, so a null filter
    // yields the last lines of the log.
    LogFilter localLogFilter = logFilter;
    if (Objects.isNull(localLogFilter)) {
      localLogFilter =
          LogFilterBuilder.tailLogEntryNumber(LogFilter.DEFAULT_TAIL_LOG_ENTRY_NUMBER);
    }

    // Opens the log by display name, which for configuration sources is the configured file path;
    // LogContentsImpl only stores it, and the file is read when getContents is called.
    return new LogContentsImpl(logSource.getDisplayName(), localLogFilter);
  }

  private LogSource findLogSource(Collection<LogSource> logSources, String alias) {
    for (LogSource logSource : logSources) {
      // Exact, case-sensitive match where the first match wins; with equal aliases, the
      // collection's iteration order decides which source is returned.
      if (logSource.getAlias().equals(alias)) {
        return logSource;
      }
    }
    return null;
  }

  @Reference
  public void setConfigurationService(ConfigurationService configurationService) {
    this.configurationService.set(configurationService);
  }

  /**
   * compareAndSet leaves a newer binding in place if the unbind for an older service arrives after
   * it.
   */
  public void unsetConfigurationService(ConfigurationService configurationService) {
    this.configurationService.compareAndSet(configurationService, null);
  }

  /**
   * With multiple, dynamic cardinality, services can come and go at runtime; their registration
   * properties are copied into a new map for the registry.
   */
  @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
  public void addLogAccessSpi(LogAccess logAccess, Map<String, String> properties) {
    logAccessSpis.add(logAccess, new HashMap<String, String>(properties));
  }

  public void removeLogAccessSpi(LogAccess logAccess, Map<String, String> properties) {
    logAccessSpis.remove(logAccess, new HashMap<String, String>(properties));
  }

  @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
  public void addLogAccessProviderSpi(LogAccessProvider logAccess,
      Map<String, String> properties) {
    logAccessProviderSpis.add(logAccess, new HashMap<String, String>(properties));
  }

  public void removeLogAccessProviderSpi(LogAccessProvider logAccess,
      Map<String, String> properties) {
    logAccessProviderSpis.remove(logAccess, new HashMap<String, String>(properties));
  }

  @Reference
  public void setInventoryService(InventoryExService inventoryService) {
    this.inventoryService.set(inventoryService);
  }

  public void unsetInventoryService(InventoryExService inventoryService) {
    this.inventoryService.compareAndSet(inventoryService, null);
  }
}
