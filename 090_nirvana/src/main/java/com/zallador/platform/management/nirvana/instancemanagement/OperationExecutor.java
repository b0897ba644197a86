/*
 * Runs one instance-management operation as a Callable. The constructor stores the request, maps
 * the product ID to a short component code and encloses the optional path arguments. call() then
 * turns the operation into an ordered map of command lines, each keyed to the directory it must
 * run in, and runs them one after another; the first non-zero exit stops the sequence with a
 * NirvanaSPMException. For a realm-server create on Windows, a zero exit is only accepted once the
 * server's bin files and a non-empty configured data directory appear, polled for up to two
 * minutes. A scratch cc-config directory is removed after realm-server creates whether they
 * succeed or fail, and a successful delete also closes the realm node when a factory service was
 * set.
 */
package com.zallador.platform.management.nirvana.instancemanagement;

import com.zallador.platform.management.instance.spi.InstanceManagementOperationResult;
import com.zallador.platform.management.instance.spi.InstanceManagementOperationResultFactory;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationExecutor implements Callable<InstanceManagementOperationResult>
{

    private static final Logger _logger = LoggerFactory.getLogger(OperationExecutor.class);
    private String toolPath = null;
    private String operation = null;
    private String instanceName = null;
    private String component = null;
    private String instanceIP = null;
    private String instancePort = null;
    private String dataDir = null;
    private String licFile = null;
    private String sagInstallDir = null;
    private String logAlias = null;
    private String configXml = null;
    private String configProfile = null;
    /**
     * Only getCommands() turns this on, for a realm-server create, and call() reads it after the
     * commands run, so getCommands() must run before any cleanup decision.
     */
    private boolean cleanup = false; 
    private NirvanaInterfaceFactoryService interfaceFactoryService;
    private NirvanaRealmServer nirvanaRealmServer;
    /**
     * When true, create and delete also queue service registration or removal; for update it alone
     * decides which of the two is queued.
     */
    private boolean installService = false;
    
    /**
     * productID must not be null, since setNUMComponent() switches on it; enclosePaths() rewrites
     * dataDir, licFile and configXml here once, so every later check and command sees the enclosed
     * values.
     */
    OperationExecutor(String toolPath, String operation, String productID, String instanceName, String instanceIP,
        String instancePort, String dataDir, String licFile, String sagInstallDir, String logAlias,
        String configXml, String configProfile, boolean installService)
    {
        this.toolPath = toolPath;
        this.operation = operation;
        this.instanceName = instanceName;
        this.instanceIP = instanceIP;
        this.instancePort = instancePort;
        this.dataDir = dataDir;
        this.licFile = licFile;
        this.sagInstallDir = sagInstallDir;
        this.logAlias = logAlias;
        this.configXml = configXml;
        this.configProfile = configProfile;
        this.installService = installService;
        setNUMComponent(productID);
        enclosePaths();
    }
    
    public void setInterfaceFactoryService(NirvanaInterfaceFactoryService interfaceFactoryService)
    {
        this.interfaceFactoryService = interfaceFactoryService;
    }
    
    public void setNirvanaRealmServer(NirvanaRealmServer nirvanaRealmServer)
    {
        this.nirvanaRealmServer = nirvanaRealmServer;
    }

    /**
     * Invokes the ninstancemanager tool (and the service tools, if needed)
     * for the requested operation and returns an instance of
     * InstanceManagementOperationResult on success.
     */
    @Override
	public InstanceManagementOperationResult call() throws Exception
	{
		_logger.debug("OperationExecutor.call() method called.");

	    if("success".equals(operation))
	    {
	        /**
	         * Default operation to make the status as SUCCESS
	         * without running any command.
	         */
	        return InstanceManagementOperationResultFactory.createOkResult(instanceName, logAlias);
	    }
    	
    	String toolName = "ninstancemanager.sh";
    	if(PlatformTools.isWindows())
    	{
    	    toolName = "ninstancemanager.bat";
    	}
    	
    	// Build the commands to run, each mapped to its working directory
    	LinkedHashMap<String, String> fullCommands = getCommands(toolName);
    	
    	// Stays false only if no command runs, which happens when getCommands() returns null for
    	// an operation it does not recognise; that case ends in the exit code -1 failure below.
    	boolean allCmdSucc = false;
    	if (fullCommands != null) {
            for(Map.Entry<String, String> e:fullCommands.entrySet()) {
            	String fullCommand = e.getKey();
            	String parent = e.getValue();
            	// On other platforms the script is started as ./name, so it is taken from the
            	// working directory held as the map value.
            	if(!PlatformTools.isWindows()) {
            		fullCommand = "./" + fullCommand;
            	}
            	_logger.debug("Full command: " + fullCommand);
            	
            	// Execute the command
                final ProcessExecutionResult result = ProcessTools.startProcessAndReturnExecutionResult(fullCommand, new File(parent));
	            _logger.info(result.getStandardOut());
	            
	            int exitcode = result.getExitCode();
	            // Example: a Windows realm-server create that exits 0 has its code replaced by 0
	            // or -1, depending on whether waitForServerCreation() sees the server within its
	            // timeout; every other command keeps its process exit code.
	            if (result.getExitCode() == 0 && shoudlWaitForServerCreation(fullCommand))
	            {
	                exitcode = waitForServerCreation() ? 0 : -1;
	            }
	            
	            if(exitcode != 0)
	            {
	            	_logger.debug("OperationExecutor.call() method failed. Command : " + fullCommand);
                    _logger.error(Messages.getMessage("NUMSPME0127", String.valueOf(exitcode), fullCommand, result.getStandardOut()));
                    // The throw skips the cleanup after the loop, so a failed create removes the
                    // scratch directory here.
                    if (cleanup)
                    {
                        cleanupDir();
                    }
					throw new NirvanaSPMException("NUMSPME0127", new String[] {String.valueOf(exitcode), fullCommand, result.getStandardOut()}, this);
	            }
	            allCmdSucc = true;
            }
            // Reached only when every queued command exited 0, so a successful create cleans up
            // once here.
            if (cleanup)
            {
                cleanupDir();
            }
    	}
        
        
        if (allCmdSucc)
        {
        	// Only a delete that ran all its commands closes the realm node, using whatever realm
        	// server was passed to setNirvanaRealmServer().
        	if("delete".equals(operation) && interfaceFactoryService != null) 
        	{
        		interfaceFactoryService.closeRealmNode(nirvanaRealmServer);
        	}
            return InstanceManagementOperationResultFactory.createOkResult(instanceName, logAlias);
        }
        else
        {
            // No process ran on this path, so the command and output fields of the message are
            // empty.
            _logger.error(Messages.getMessage("NUMSPME0127", String.valueOf(-1), "", ""));
            throw new NirvanaSPMException("NUMSPME0127", new String[] {String.valueOf(-1), "", ""}, this);
        }
	}
	
	/**
	 * Returns commands in insertion order, which call() keeps. For a realm-server create the order
	 * is instance creation, then configure, then service registration; for delete, service removal
	 * comes before the instance delete. Returns null for any other operation, and sets cleanup as
	 * a side effect.
	 */
	private LinkedHashMap<String, String> getCommands(String toolName)
	{
		LinkedHashMap<String, String> commands = null;
		switch(operation) {
		case "create":
			commands = new LinkedHashMap<String, String>();
			String command = CommonUtil.getParams(toolName, operation, instanceName, component, 
			        instanceIP, instancePort);
			// Only the realm-server component gets the data directory, licence, configuration
			// import and service steps.
			if("rs".equals(component)) {
                cleanup = true;
                if (validDataDir())
                {
                    command = CommonUtil.getParams(command, dataDir);
                }
                // The licence argument follows the data directory, so when no data directory was
                // supplied the default server directory for this instance is inserted first.
                // Example: only licFile given yields the create command, then the enclosed default
                // directory, then licFile.
                if (validLicenseFile())
                {
                    if (validDataDir())
                    {
                        command = CommonUtil.getParams(command, licFile);
                    }
                    else
                    {
                        command = CommonUtil.getParams(command, CommonUtil.enclosePath(getDefaultDataDir()), licFile);
                    }
                }
				commands.put(command, toolPath);
			
				// If configuration xml import is used...
				String configCmd = null;
				// The XML import is used only when a profile is also set and equals CUSTOM in any
				// case; otherwise any non-empty profile is imported by name, and with no profile
				// no configure command is queued, even if configXml is set.
				if (validConfigXMLFile() && validConfigProfile() && "CUSTOM".equalsIgnoreCase(configProfile))
				{
				    configCmd = CommonUtil.getParams(toolName, "configure",
	                    instanceName, "--import=" + configXml);
				}
				else if (validConfigProfile()) {
				    configCmd = CommonUtil.getParams(toolName, "configure",
	                    instanceName, "--importProfile=" + configProfile);
				}
			    if (configCmd != null && validDataDir())
			    {
			        configCmd = CommonUtil.getParams(configCmd, "--dataDir=" + dataDir);
			    }
			    if (configCmd != null)
			    {
			        commands.put(configCmd, toolPath);
			    }
			    
			    // Registration is queued last, after creation and configuration.
			    if (installService)
			    {
			        // Register service
			        serviceCommand(commands, true);
			    }
			}
			else {
				// Other components get the bare create command with no extra steps.
				commands.put(command, toolPath);
			}
			break;
		case "update":
			commands = new LinkedHashMap<String, String>();
			// Update runs no instance-manager command, only the service registration or removal
			// chosen by installService.
			serviceCommand(commands, installService);
			break;
		case "delete":
			commands = new LinkedHashMap<String, String>();
			if (installService)
			{
			    // UnRegister service
			    serviceCommand(commands, false);
			}
			// Delete passes only the instance name and component to the tool.
			commands.put(CommonUtil.getParams(toolName, operation, instanceName, component), toolPath);
			break;
		default:
			break;
		}
		return commands;
	}
	
    /**
     * Queues one daemon command. On Windows the instance's own nserverdaemon.exe runs from its bin
     * directory, with -i, the conf file and auto-start to register, or -r to remove. Elsewhere
     * daemon.sh runs from common/bin under sagInstallDir, with -f or -r -f, the nserverdaemon path
     * and -n sagnum.
     */
    private void serviceCommand(LinkedHashMap<String, String> commands, boolean register)
    {
        if(PlatformTools.isWindows())
        {
            String command = null;
            if (register)
            {
                command = CommonUtil.getParams("nserverdaemon.exe", "-i", "nserverdaemon.conf", "wrapper.ntservice.starttype=AUTO_START");
            }
            else
            {
                command = CommonUtil.getParams("nserverdaemon.exe", "-r");
            }
            commands.put(command, getBinDir());
        }
        else
        {
            String command = CommonUtil.getParams("daemon.sh",
                    register ? "-f" : "-r -f", getNServerDaemonPath(), "-n", "sagnum");
            String parent = CommonUtil.getPath(sagInstallDir, "common", "bin");
            commands.put(command, parent);
        }
    }
    
    private boolean validDataDir()
    {
        return dataDir != null && !dataDir.isEmpty();
    }

    
    private boolean validLicenseFile()
    {
        return licFile != null && !licFile.isEmpty();
    }
    
    private boolean validConfigXMLFile()
    {
        return configXml != null && !configXml.isEmpty();
    }
    
    private boolean validConfigProfile()
    {
        return configProfile != null && !configProfile.isEmpty();
    }
    
    /**
     * Unknown product IDs leave component empty, so create passes an empty component argument and
     * none of the realm-server steps run.
     */
    private void setNUMComponent(String productID)
    {
        component = "";
        switch(productID) {
        case "NUMRealmServer":
            component = "rs";
            break;
        case "NUMEnterpriseManager":
            component = "em";
            break;
        case "NUMTemplateApplications":
            component = "ta";
            break;
        default:
            break;
        }
    }

    /**
     * Used only when a licence is given without a data directory; getCommands() encloses the
     * result itself because enclosePaths() has already run.
     */
    private String getDefaultDataDir()
    {
        return CommonUtil.getPath(sagInstallDir, "UniversalMessaging",  
                "server", instanceName);
    }
    
    private String getBinDir()
    {
        return CommonUtil.getPath(sagInstallDir, "UniversalMessaging", 
                "server", instanceName, "bin");
    }
    
    private String getNServerDaemonPath()
    {
        return CommonUtil.getPath(getBinDir(), "nserverdaemon");
    }

    private void enclosePaths()
    {
        dataDir = CommonUtil.enclosePath(dataDir);
        licFile = CommonUtil.enclosePath(licFile);
        configXml = CommonUtil.enclosePath(configXml);
    }
    
    /**
     * Deletes each entry directly inside cc-config under the tool path, then the directory itself.
     * The first IOException, for example from a non-empty subdirectory, stops the deletion and is
     * logged at debug only, so a leftover directory never fails the operation.
     */
    private void cleanupDir()
    {
        _logger.debug("OperationExecutor.cleanupDir() method called.");
        try
        {
            String toolPath = CommonUtil.getNInstanceManagerToolPath(sagInstallDir);
            String dir = CommonUtil.getPath(toolPath, "cc-config");
            File file = new File(dir);
            if (file.exists() && file.isDirectory())
            {
                File files[] = file.listFiles();
                if (files != null)
                {
                    for (File c : files)
                    {
                        Files.delete(c.toPath());
                    }
                }
                Files.delete(file.toPath());
            }
        }
        catch(IOException e)
        {
            _logger.debug("OperationExecutor.cleanupDir(), couldn't delete cc-config direcotry.", e);
        }
    }
    
    /**
     * True only for a Windows realm-server create whose command line contains the operation,
     * instance name and component joined together, which tells the create command apart from the
     * configure and service commands queued with it.
     */
    private boolean shoudlWaitForServerCreation(String command)
    {
        return (PlatformTools.isWindows() && component.equalsIgnoreCase("rs") &&
                "create".equalsIgnoreCase(operation) &&
                command.contains(CommonUtil.getParams(operation, instanceName, component)));
    }
    
    /**
     * Checks once before the first sleep, so an existing server returns at once, then polls every
     * 2 seconds until 120000 ms (two minutes) pass. An interrupt restores the thread's flag and
     * returns the result of the last check.
     */
    private boolean waitForServerCreation()
    {
        _logger.debug("OperationExecutor.waitForServerCreation() method called for " + instanceName);
        
        long sleepInterval = 2L;
        long timeout = 120000L;
        long endTime = System.currentTimeMillis() + timeout;
        boolean isCreated = isRSInstanceCreated(dataDir);
        while (!isCreated && System.currentTimeMillis() < endTime)
        {
            try
            {
                Thread.sleep(sleepInterval * 1000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
            isCreated = isRSInstanceCreated(dataDir);
        }
        
        _logger.debug("OperationExecutor.waitForServerCreation() method returning " + isCreated);
        return isCreated;
    }

    /**
     * Requires nserver.bat, nserverdaemon.exe and Server_Common.conf in the instance bin
     * directory, then requires at least one entry in the data directory named by the -DDATADIR
     * setting of the bin configuration.
     */
    private boolean isRSInstanceCreated(String dataDir)
    {
        _logger.debug("OperationExecutor.isRSInstanceCreated() method called for " + instanceName);

        // Check for nserver.bat presence
        File serverFile = new File(getBinDir(), "nserver.bat");
        if (!serverFile.exists())
        {
            return false;
        }
        
        // Check for nserverdaemon.exe presence
        File daemonFile = new File(getBinDir(), "nserverdaemon.exe");
        if (!daemonFile.exists())
        {
            return false;
        }
        
        // Check for Server_Common.conf presence
        File configFile = new File(getBinDir(), "Server_Common.conf");
        if (!configFile.exists())
        {
            return false;
        }
        
        // Check for data dir - where there should be some files
        String configuredDataDir = CommonUtil.readPropertyFromConfig(getBinDir(), "-DDATADIR");
        if (configuredDataDir != null)
        {
            // The final character of the configured value is dropped before it is used as a path,
            // as the inventory also does when reading this setting.
            configuredDataDir = configuredDataDir.substring(0, configuredDataDir.length() -1);
            File dataDirFile = new File(configuredDataDir);
            if (dataDirFile.exists() && dataDirFile.isDirectory())
            {
                File[] dataFiles = dataDirFile.listFiles();
                if (dataFiles.length > 0)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
