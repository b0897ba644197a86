/*
 * Manages realm server instances as an OSGi InstanceManagement component. createInstance,
 * deleteInstance and updateInstance check their input and return an OperationExecutor that the
 * caller later runs as a Callable, while getInstanceProperties answers at once with a Properties
 * object. The create and delete executors point at the instance manager tool under the suite
 * install directory. Windows service registration is read by running nserverdaemon.exe with -qs
 * inside the instance's bin directory, and it is only reported as set or changed on Windows. Only
 * the delete executor receives the bound interface factory service and the realm server component.
 */
package com.zallador.platform.management.nirvana.instancemanagement;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.nAdmin.nDriverStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.instance.spi.InstanceManagement;
import com.zallador.platform.management.instance.spi.InstanceManagementOperationResult;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaConstants;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The declared reference makes the OSGi runtime call setInterfaceFactoryService and
 * unsetInterfaceFactoryService as the factory service comes and goes. deleteInstance reads that
 * service back through getInterfaceFactoryService.
 */
@Component(service = InstanceManagement.class, property = { "productId=NUMRealmServer" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class NUMInstanceManagement extends NirvanaRealmManager implements InstanceManagement {

    private static final Logger _logger = LoggerFactory.getLogger(NUMInstanceManagement.class);
    private static final int APP_MODE_CONSOLE = 0;

    /**
     * Builds the operation that creates a new instance of the given product.
     * 
     * @param product - the product to create an instance of
     * @param parameters - the properties for the new instance
     */
    @Override
    public Callable<InstanceManagementOperationResult> createInstance(ProductEx product, Properties parameters) throws PlatformManagerException {
        _logger.debug("NUMInstanceManagement.createInstance() method called.");

        OperationExecutor operation = null;
        // Only the three NUM product ids are accepted, compared case-insensitively. Any other id
        // is logged and the method returns null instead of throwing.
        if (!"NUMRealmServer".equalsIgnoreCase(product.getId()) && !"NUMEnterpriseManager".equalsIgnoreCase(product.getId())
            && !"NUMTemplateApplications".equalsIgnoreCase(product.getId())) {
            _logger.error(Messages.getMessage("NUMSPME0042", product.getId()));
            return operation;
        }

        String instanceName = (String) parameters.get("instance.name");
        String instanceIP = (String) parameters.get("instance.ip");
        String instancePort = (String) parameters.get("instance.port");
        String serviceValue = (String) parameters.get("install.service");
        // These four values stay null unless the product is NUMRealmServer, and they reach the
        // executor as null for the other two products.
        String instanceDataDir = null;
        String instanceLicFile = null;
        String configProfile = null;
        String configXml = null;
        boolean installService = false;

        if ("NUMRealmServer".equalsIgnoreCase(product.getId())) {
            instanceDataDir = (String) parameters.get("instance.dataDir");
            instanceLicFile = (String) parameters.get("license.file");
            configXml = (String) parameters.get("instance.config.file");
            configProfile = (String) parameters.get("instance.config.profile");
        }

        // Every accepted product needs an instance name, but only a realm server name is checked
        // for an existing instance with the same name.
        if (instanceName == null) {
            _logger.error(Messages.getMessage("NUMSPME0039", product.getId()));
            throw new NirvanaSPMException("NUMSPME0039", new Object[] { product.getId() }, this);
        }

        if ("NUMRealmServer".equalsIgnoreCase(product.getId()) && CommonUtil.isInstanceExists(product, instanceName)) {
            _logger.error(Messages.getMessage("NUMSPME0041", instanceName));
            throw new NirvanaSPMException("NUMSPME0041", new Object[] { instanceName }, this);
        }

        if (instanceIP == null || (instanceIP != null && instanceIP.isEmpty())) {
            instanceIP = "0.0.0.0";
            _logger.info("Using ip-address " + instanceIP + " for NUM instance creation.");
        }

        // A missing or empty port falls back to 9000. A non-numeric port is not checked here and
        // is passed through as given.
        if (instancePort == null || (instancePort != null && instancePort.isEmpty())) {
            instancePort = "9000";
            _logger.info("Using default port " + instancePort + " for NUM instance creation.");
        }

        // parseBoolean yields true only for "true" in any case, so null or any other text such as
        // "yes" leaves installService false. Off Windows the parameter is ignored entirely.
        if (PlatformTools.isWindows()) {
            installService = Boolean.parseBoolean(serviceValue);
        } else {
            _logger.debug("NUMInstanceManagement.createInstance(), daemon registration is not supported on unix.");
        }

        _logger.info("NUMInstanceManagement.createInstance() with parameters: instanceName: " + instanceName + ", instanceIP : " + instanceIP + ", instancePort : " + instancePort
                + ", instanceDataDir : " + instanceDataDir + ", instanceLicFile : " + instanceLicFile + ", configProfile : " + configProfile + ", configXml : " + configXml + ", installService : "
                + installService);
        // Nothing runs here; the executor only records its arguments until the caller invokes it.
        // getCanonicalPath is the step that can throw IOException.
        try {
            // The arguments are positional: tool path, command, product id, name, IP, port, data
            // dir, license file, install dir, log alias, config file, config profile and service
            // flag. The same order applies in deleteInstance and updateInstance.
            operation = new OperationExecutor(CommonUtil.getNInstanceManagerToolPath(product.getSuiteInstallDirectory().getCanonicalPath()), "create", product.getId(),
                    instanceName, instanceIP, instancePort, instanceDataDir, instanceLicFile, product.getSuiteInstallDirectory().getCanonicalPath(),
                    NirvanaConstants.INSTANCE_MGMT_LOG_ALIAS, configXml, configProfile, installService);
        } catch (IOException e) {
            _logger.error(Messages.getMessage("NUMSPME0033", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0034", instanceName));
            throw new NirvanaSPMException("NUMSPME0001", e, this);
        }

        return operation;
    }

    /**
     * Builds the operation that deletes the given realm server instance.
     * 
     * @param runtimeComponent - the runtime component of the instance
     */
    @Override
    public Callable<InstanceManagementOperationResult> deleteInstance(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {

        _logger.debug("NUMInstanceManagement.deleteInstance() method called for runtimeComponentID: " + runtimeComponent.getId());

        // Only NirvanaRealmServer components can be deleted; any other type ends in an exception
        // with key NUMSPME0037.
        if (runtimeComponent instanceof NirvanaRealmServer) {
            // A null name means the component id did not yield an instance name, so no tool
            // command could address the instance.
            String instanceName = CommonUtil.extractInstanceName(runtimeComponent.getId());
            if (instanceName == null) {
                _logger.error(Messages.getMessage("NUMSPME0038", runtimeComponent.getId()));
                throw new NirvanaSPMException("NUMSPME0038", new Object[] { runtimeComponent.getId() }, this);
            }
            try {

                boolean service = false;

                // The service flag tells the delete command whether the instance is registered as
                // a Windows service. Off Windows it stays false without starting a process.
                if (PlatformTools.isWindows()) {
                    service = isService(runtimeComponent.getProduct().getSuiteInstallDirectory().getCanonicalPath(), CommonUtil.extractInstanceName(runtimeComponent.getId()));
                }

                _logger.info("NUMInstanceManagement.deleteInstance() with parameters: instanceName: " + instanceName + ", service : " + service);
                // Delete passes null for IP, port, data dir, license and both config values,
                // because only the instance name and install location identify what to remove.
                OperationExecutor executor = new OperationExecutor(CommonUtil.getNInstanceManagerToolPath(runtimeComponent.getProduct().getSuiteInstallDirectory().getCanonicalPath()),
                        "delete", "NUMRealmServer", instanceName, null, null, null, null,
                        runtimeComponent.getProduct().getSuiteInstallDirectory().getCanonicalPath(), NirvanaConstants.INSTANCE_MGMT_LOG_ALIAS, null, null, service);
                executor.setInterfaceFactoryService(getInterfaceFactoryService());
                executor.setNirvanaRealmServer((NirvanaRealmServer) runtimeComponent);
                return executor;
            } catch (IOException | InterruptedException e) {
                _logger.error(Messages.getMessage("NUMSPME0033", e.getLocalizedMessage(), e));
                _logger.error(Messages.getMessage("NUMSPME0035", instanceName));
                throw new NirvanaSPMException("NUMSPME0001", e, this);
            }
        } else {
            _logger.error(Messages.getMessage("NUMSPME0042", runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0037", new Object[] { runtimeComponent.getId() }, this);
        }

    }

    // Reads a realm server's current settings back under the same keys createInstance reads:
    // instance.name, instance.ip, instance.port, instance.dataDir, license.file and
    // install.service.
    @Override
    public Properties getInstanceProperties(RuntimeComponentEx runtimeComponent) throws PlatformManagerException {
        _logger.debug("NUMInstanceManagement.getInstanceProperties() method called for runtimeComponentID: " + runtimeComponent.getId());

        try {
            Properties properties = new Properties();
            if (runtimeComponent instanceof NirvanaRealmServer) {
                NirvanaRealmServer realmServer = (NirvanaRealmServer) runtimeComponent;

                // These are the values reported when there is no adapter file: an empty port and
                // the wildcard IP.
                String port = "";
                String ip = "0.0.0.0";
                int nhpPort = -1;
                File adapterFile = new File(CommonUtil.getAdapterFileName(realmServer));
                if (adapterFile.exists()) {
                    List<nDriverStatus> myDriverConfig = CommonUtil.getAllInterfaces(adapterFile);
                    // The comparator decides which interface is reported, since only the first
                    // after sorting is used. An adapter file with no interfaces makes get(0) throw
                    // IndexOutOfBoundsException, which this method does not catch.
                    Collections.sort(myDriverConfig, interfaceComparator);
                    nDriverStatus driverStatus = myDriverConfig.get(0);
                    nhpPort = driverStatus.getConfig().getPort();
                    ip = driverStatus.getConfig().getAdapter();
                }

                // -1 marks that no adapter file was read. For example, a first interface on port
                // 9000 gives "9000", while a missing file gives "".
                if (nhpPort != -1) {
                    port = Integer.toString(nhpPort);
                }

                properties.setProperty("instance.name", CommonUtil.extractInstanceName(runtimeComponent.getId()));
                properties.setProperty("instance.ip", ip);
                properties.setProperty("instance.port", port);
                // The data directory is reported without its trailing data folder; see getDataDir.
                properties.setProperty("instance.dataDir", getDataDir(realmServer));
                properties.setProperty("license.file", CommonUtil.getLicensePath(realmServer));

                // No Windows check is needed here, because isService itself returns false on other
                // platforms.
                boolean service = isService(runtimeComponent.getProduct().getSuiteInstallDirectory().getCanonicalPath(), CommonUtil.extractInstanceName(runtimeComponent.getId()));

                properties.setProperty("install.service", Boolean.toString(service));
            } else {
                _logger.error(Messages.getMessage("NUMSPME0042", runtimeComponent.getId()));
                throw new NirvanaSPMException("NUMSPME0037", new Object[] { runtimeComponent.getId() }, this);
            }
            return properties;
        } catch (IOException | InterruptedException e) {
            _logger.error(Messages.getMessage("NUMSPME0033", e.getLocalizedMessage(), e));
            _logger.error(Messages.getMessage("NUMSPME0036", runtimeComponent.getId()));
            throw new NirvanaSPMException("NUMSPME0001", e, this);
        }
    }

    // Only install.service is acted on. For a component that is not a NirvanaRealmServer, the
    // method returns null without throwing.
    @Override
    public Callable<InstanceManagementOperationResult> updateInstance(RuntimeComponentEx runtimeComponent, Properties parameters) throws PlatformManagerException {
        _logger.debug("NUMInstanceManagement.updateInstance() method called for runtimeComponentID: " + runtimeComponent.getId());

        OperationExecutor operation = null;

        boolean installService = false;
        // The command stays "success", a no-op, unless the platform is Windows and the value is
        // exactly TRUE or FALSE in any case. A value such as "yes" leaves it unchanged.
        String command = "success";

        if (runtimeComponent instanceof NirvanaRealmServer) {

            String newServiceValue = (String) parameters.get("install.service");

            if (PlatformTools.isWindows()) {
                if (newServiceValue != null) {
                    if ("TRUE".equalsIgnoreCase(newServiceValue)) {
                        installService = true;
                        command = "update";
                    } else if ("FALSE".equalsIgnoreCase(newServiceValue)) {
                        installService = false;
                        command = "update";
                    }
                }
            } else {
                _logger.debug("NUMInstanceManagement.updateInstance(), daemon registration is not supported on unix.");
            }

            try {

                if (command == "update") {

                    // The requested flag is compared with the current registration, so asking for
                    // the state that already exists ends as "success".
                    boolean service = isService(runtimeComponent.getProduct().getSuiteInstallDirectory().getCanonicalPath(), CommonUtil.extractInstanceName(runtimeComponent.getId()));

                    if (service == installService) {
                        command = "success";
                    } else {

                        // Changing the registration requires the instance to be STOPPED or FAILED.
                        // For example, on Windows with install.service "true", no service
                        // installed and status STOPPED, the command is update with installService
                        // true; the same request while the instance is running throws NUMSPME0274.
                        RuntimeStatus status = getRuntimeStatus((NirvanaRealmServer) runtimeComponent);
                        if (status == RuntimeStatus.STOPPED || status == RuntimeStatus.FAILED) {
                            // command is update
                        } else {
                            _logger.error(Messages.getMessage("NUMSPME0274", runtimeComponent.getId()));
                            throw new NirvanaSPMException("NUMSPME0274", new String[] { runtimeComponent.getId() }, this);
                        }
                    }
                }

                _logger.debug("NUMInstanceManagement.updateInstance() with parameters: instanceName: " + runtimeComponent.getId() + ", command: " + command + ", installService: " + installService);

                // Unlike create and delete, this executor gets a null tool path and a null log
                // alias.
                operation = new OperationExecutor(null, command, "NUMRealmServer", CommonUtil.extractInstanceName(runtimeComponent.getId()), null, null, null, null,
                        runtimeComponent.getProduct().getSuiteInstallDirectory().getCanonicalPath(), null, null, null, installService);

            } catch (IOException | InterruptedException e) {
                _logger.error(Messages.getMessage("NUMSPME0033", e.getLocalizedMessage(), e));
                throw new NirvanaSPMException("NUMSPME0001", e, this);
            }
        }

        return operation;
    }

    // Strips "data" plus the one character before it, usually the path separator. For example,
    // "/opt/srv/inst/data" becomes "/opt/srv/inst". The check does not look for a separator, so
    // any value ending in those four letters is cut the same way.
    private String getDataDir(NirvanaRealmServer process) {
        String dataDir = process.getDataDir();
        if (dataDir.endsWith("data")) {
            dataDir = dataDir.substring(0, dataDir.length() - 5);
        }
        return dataDir;
    }

    // On Windows, runs the daemon's -qs query from the instance's bin directory and treats the
    // exit code as the answer. On other platforms it returns false without starting a process.
    private boolean isService(String sagInstallDir, String instanceName) throws IOException, InterruptedException {
        boolean serviceInstalled = false;

        if (PlatformTools.isWindows()) {

            String command = CommonUtil.getParams("nserverdaemon.exe", "-qs");

            // The query runs in <install dir>/UniversalMessaging/server/<instance>/bin, so the
            // instance name must match an existing directory there.
            String parent = CommonUtil.getPath(sagInstallDir, "UniversalMessaging", "server", instanceName, "bin");

            _logger.debug("NUMInstanceManagement.isService(), command : " + command);

            ProcessExecutionResult result = ProcessTools.startProcessAndReturnExecutionResult(command, new File(parent));

            // An exit code of 0 means no service is installed, and any non-zero code means one is
            // installed.
            serviceInstalled = (result.getExitCode() == 0 ? false : true);

        } else {
            _logger.debug("NUMInstanceManagement.isService(), daemon registration is not supported on unix.");
        }

        return serviceInstalled;
    }
}
