/*
 * Validates port settings for the COMMON-PORTS configuration type on any runtime component, either
 * when a configuration is created or when one is updated. Each port is first checked field by
 * field. It is then compared with the ports of every COMMON-PORTS instance on every runtime
 * component known to the inventory; these are gathered into a map keyed by port number joined with
 * the enabled flag, such as "8080true". Hard conflicts throw ConfigurationValidationException
 * holding one message, while warnings and lookup failures go into the returned collection. On
 * update, the edited instance is left out of that map and its stored ports are loaded so each new
 * port can be matched against its previous state.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.inventory.spi.InventoryExService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * The properties select this validator for every runtime component, but only for the COMMON-PORTS
 * type; the same literal filters instances in fetchPortsFromInstance.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-PORTS" })
public class CommonPortsConfigurationValidator implements ConfigurationValidator {
	// In checkExPortsList, an enabled JMX port that shares its number with an enabled existing
	// port is always an error, whatever its bind address.
	private static final String JMX_PROTOCOL = "JMX";
	// Both services are bound and unbound dynamically by the OSGi runtime, so get() returns null
	// whenever a service is not bound.
	private AtomicReference<ConfigurationService> confSvc = new AtomicReference<ConfigurationService>();
	private AtomicReference<InventoryExService> invSvc = new AtomicReference<InventoryExService>();
	// Used as both the message key and the detail key when an alias repeats within one runtime
	// component.
	private static final String DUPLICATED_ALIAS_ERROR_MESSAGE_ID = "SPMCFGE0125";
	// Used as both the message key and the detail key when the first port's alias is changed on
	// update.
	private static final String CHANGED_ALIAS_ERROR_MESSAGE_ID = "SPMCFGE0126";
	
	// Declarative Services needs a public no-argument constructor to create the component.
	public CommonPortsConfigurationValidator(){}
	
	// Ports are checked in list order: the first hard error throws and skips the remaining ports,
	// while warnings found before it stay only in the local collection.
	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration)
			throws com.zallador.platform.management.common.exceptions.ConfigurationValidationException 
	{	
		// Holds warnings and lookup errors only; hard errors leave through exceptions instead.
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		
		// Has to run before the cast and getPort(), which would otherwise fail on null.
		checkNewConfiguration(newConfiguration);
		
		PortSettings portSettings = (PortSettings)newConfiguration;		
		List<Port> listOfPorts = portSettings.getPort();
		
		for(Port port : listOfPorts){
			checkPort(port, runtimeComponent, errors);
		}
		
		return errors;
	}

	private void checkNewConfiguration(Object newConfiguration)
			throws ConfigurationValidationException {
		
		if(newConfiguration == null){
			throwValidationException(createValidationMessage(Severity.ERROR, "SPMCFGE0021", "SPMCFGE0023"));
		}
	}

	// Mutates the given port by filling in the enabled flag, then runs the field checks, the
	// cross-instance conflict checks, the socket probe and the alias check, in that order; the map
	// of existing ports is rebuilt for each port.
	private void checkPort(Port port, RuntimeComponent _runtimeComponent, Collection<ValidationMessage> errors) throws ConfigurationValidationException {
		if (port.isEnabled() == null )
		{
			// Defaults to enabled, matching isPortEnabled(Port); the unboxing of port.isEnabled()
			// later in this method relies on the flag not being null.
			port.setEnabled(Boolean.TRUE);
		}
		validate(port);

		Map<String,List<CommonPortConfigInstance>> exPortsMap = new HashMap<String,List<CommonPortConfigInstance>>();

		fetchAllPortsFromExistingComponents(errors, exPortsMap );
		// int plus String concatenates, so port 8080 looks up "8080true", the same key format that
		// fetchPorts builds.
		List<CommonPortConfigInstance> exPortsList = exPortsMap.get(port.getNumber() + String.valueOf( true ));
		checkExPortsList( port, exPortsList, errors );
		
		//check for warning when port is used in a non enabled port
		exPortsList = exPortsMap.get(port.getNumber() + String.valueOf(false));
		if (exPortsList != null ){
			errors.add( createPortAlreadInUseWarning(port, exPortsList.get(0)) );
		}

		// Only enabled ports are checked for a valid bind address and probed for socket
		// availability.
		if( port.isEnabled() )
		{
			checkBindAddressValidity( port );
			if ( !PortUtils.isPortAvailable( port.getNumber(), port.getBindAddress() ) )
			{
				//ToDO: Check if where port is already used
				throwValidationException(createValidationMessageWithPropertyName( Severity.ERROR,"SPMCFGE0117", "SPMCFGE0117_EXPL", new String[] { String.valueOf( port.getNumber() ) } ));
			}
		}


		// The map holds ports of all runtime components, so the alias check filters by this
		// component's id itself.
		validateUniquePortAliasForCreate(port, exPortsMap, _runtimeComponent.getId());
	}

	private void checkExPortsList(Port port,
			List<CommonPortConfigInstance> exPortsList, Collection<ValidationMessage> errors) throws ConfigurationValidationException {
		if( exPortsList != null )
		{
			for (CommonPortConfigInstance cpci : exPortsList) {
				// An existing port without a bind address has an empty list, so contains is false
				// and only JMX or address-less new ports are errors.
				if(port.isEnabled() && (
						port.getProtocol().equals(JMX_PROTOCOL) || port.getBindAddress() == null 
						|| port.getBindAddress().isEmpty() || cpci.getBindAddress().contains(port.getBindAddress()))){
					throwValidationException(createPortRelatedMessage(Severity.ERROR, "SPMCFGE0115", port, cpci));
				}else{
					errors.add(createPortAlreadInUseWarning(port, cpci));
				}
			}
		}
	}

	// Compares the alias with ports of the same runtime component in every COMMON-PORTS instance,
	// regardless of their number or enabled state.
	private void validateUniquePortAliasForCreate(Port port, Map<String, List<CommonPortConfigInstance>> exPortsMap, String runtimeComponentId)
			throws ConfigurationValidationException {
		//no alias, no problem
		if( port.getAlias() == null ){
			return;
		}
		
		for (List<CommonPortConfigInstance> commonPortConfigInstances : exPortsMap.values())
		{
			for (CommonPortConfigInstance commonPortConfigInstance : commonPortConfigInstances)
			{
				if(commonPortConfigInstance.getRuntimeComponentId().equals(runtimeComponentId) && port.getAlias().equals(commonPortConfigInstance.getAlias())){
					throwValidationException(createValidationMessageWithPropertyName(Severity.ERROR,DUPLICATED_ALIAS_ERROR_MESSAGE_ID, DUPLICATED_ALIAS_ERROR_MESSAGE_ID, new String[] {port.getAlias()}));
				}
			}
		}
	}

	// Arguments passed to the message are the port number, the existing configuration instance id
	// and its runtime component id; the detail key is the message key plus "_EXPL".
	private ValidationMessage createPortAlreadInUseWarning(Port port, CommonPortConfigInstance cpci) {
		return createPortRelatedMessage(Severity.WARNING, "SPMCFGW0116", port, cpci);
	}

	private ValidationMessage createPortRelatedMessage(Severity severity, String key, Port port, CommonPortConfigInstance cpci) {
		return createValidationMessageWithPropertyName(severity,key , key+"_EXPL"
				, new String[] { String.valueOf( port.getNumber()), cpci.getConfigurationInstanceId(), cpci.getRuntimeComponentId()});	
	}
	
	// If the stored ports of the instance cannot be loaded, that failure becomes a message,
	// exPorts stays partial or empty, and ports left unmatched skip the availability and protocol
	// checks.
	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent _runtimeComponent,
			ConfigurationInstance _configurationInstance, Object _oldConfiguration, Object _newConfiguration)
			throws  ConfigurationValidationException 
	{
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		List<CommonPortConfigInstance> exPorts = new ArrayList<CommonPortConfigInstance>();
		
		PortSettings oldPortSettings = (PortSettings)_oldConfiguration;
		PortSettings newPortSettings = (PortSettings)_newConfiguration;
				
		for( Port port : newPortSettings.getPort() )
		{
			// Fills in the enabled flag so the later unboxing in checkExPortsList and the
			// comparison in validateUpdateConfiguration never meet null.
			port.setEnabled( isPortEnabled( port ) );
		}
		
		Map<String,List<CommonPortConfigInstance>> exPortsMap = new HashMap<String,List<CommonPortConfigInstance>>();

		// Passing true with both ids leaves out the instance being updated; otherwise each
		// unchanged port would conflict with its own stored copy.
		fetchAllPortsFromExistingComponents(errors, exPortsMap, true, _configurationInstance.getId(), _runtimeComponent.getId());

		try
		{
			// The instance is fetched again from the configuration service instead of using the
			// passed object.
			ConfigurationInstance ci = confSvc.get().getConfigurationInstance(_runtimeComponent.getId(), _configurationInstance.getId());
			
			getExistingEnabledPorts( ci, exPorts);
			
		}catch( IOException e ) {
			// IOException, which includes an unresolvable bind address in getExistingEnabledPorts,
			// becomes warning SPMCFGW0104.
			errors.add(getValidationMessageForException(_runtimeComponent, e));
		}
		catch ( PlatformManagerException e )
		{
			errors.add(createValidationMessage(Severity.ERROR,"SPMCFGE0103", "SPMCFGE0103"));
		} catch (UnsupportedOperationException e) {
			errors.add(getValidationMessageForException(_runtimeComponent, e));
		}
		validateUpdateConfiguration(newPortSettings, exPorts, exPortsMap, errors);
		
		// Runs after the per-port checks and looks only at the first port of the old and new
		// settings.
		validateUniquePortAliasForUpdate(oldPortSettings, newPortSettings);
		return errors;
	}

	/**
	 * This method validate the user provided new port configuration is conflicting with existing ports or not. 
	 * @param  updPS   This Post Settings contains of user provided new port configuration
	 * @param  exPorts  This list of ports contains of existing ports
	 * @param  errors       The errors in the validation.
	 */
	private void validateUpdateConfiguration(PortSettings updPS,
			List<CommonPortConfigInstance> exPorts, Map<String, List<CommonPortConfigInstance>> exPortsMap, Collection<ValidationMessage> errors) throws ConfigurationValidationException {

		List<Port> listOfPorts = updPS.getPort();
		
		for( Port port : listOfPorts )
		{
			// getPortConfig also runs the field checks through validate(port).
			Map.Entry< CommonPortConfigInstance, Boolean > portConfig = getPortConfig(port, exPorts);
			CommonPortConfigInstance commonPortConfigInstance = portConfig.getKey();
			boolean portEnabled = portConfig.getValue().booleanValue();
			// Checks against other instances first; an enabled conflict throws before the
			// stored-port comparison.
			checkExPorts(exPortsMap, port, errors);
			if(commonPortConfigInstance != null){
				// The socket is probed only when the number changes, or when a stored disabled
				// port becomes enabled (for example stored 8080 disabled, new 8080 enabled); an
				// unchanged enabled port is not probed.
				if (port.getNumber() != commonPortConfigInstance.getPortNumber() )
				{
					checkIfPortAvailable( port, portEnabled );
				}else if (port.isEnabled() != null && port.isEnabled() == true && commonPortConfigInstance.isEnabled() == false)
				{
					checkIfPortAvailable( port, portEnabled );
				} 
				
				// portEnabled uses the new port's flag, or the stored flag when the new one is
				// null.
				if( portEnabled )
				{
					checkBindAddressValidity( port );
				}
				
				checkProtocolValidity( port, commonPortConfigInstance );
			}
		}
	}

	// Returns the matched stored port, or null, paired with the effective enabled flag. With
	// exactly one stored port it matches regardless of alias or number; with several it matches by
	// equal alias, so stored ports without an alias never match. For example, stored [A:8080,
	// B:8081] with new alias B matches B.
	private Map.Entry<CommonPortConfigInstance, Boolean> getPortConfig(
			Port port, List<CommonPortConfigInstance> exPorts) throws ConfigurationValidationException {
		
		CommonPortConfigInstance commonPortConfigInstance = null;
		// Enabled is the default when neither the new port nor a match gives a flag.
		boolean portEnabled = true;
		
		if( port.isEnabled() != null )
		{
			portEnabled = port.isEnabled();
		}
		validate(port);
		
		if (!exPorts.isEmpty() ) 
		{
			if (exPorts.size() == 1)
			{					
					commonPortConfigInstance = exPorts.get(0);
					portEnabled = isPortEnabled( port, commonPortConfigInstance);
			} else 
			{
				for (CommonPortConfigInstance exPort : exPorts) 
				{
					if (exPort.getAlias() != null && exPort.getAlias().equals(port.getAlias())) 
					{
						commonPortConfigInstance = exPort;
						portEnabled = isPortEnabled( port, commonPortConfigInstance);
						break;
					}
				}
			}
		}
		
		// SimpleImmutableEntry accepts a null key, which stands for "no stored match".
		return new AbstractMap.SimpleImmutableEntry<CommonPortConfigInstance, Boolean>(commonPortConfigInstance, portEnabled);
	}

	// Same lookups as in checkPort: an enabled clash can throw, and disabled clashes give one
	// warning.
	private void checkExPorts(Map<String, List<CommonPortConfigInstance>> exPortsMap, Port port, Collection<ValidationMessage> errors) throws ConfigurationValidationException {
		
		List<CommonPortConfigInstance> exPortsList = exPortsMap.get(port.getNumber() + String.valueOf( true ));
		checkExPortsList( port, exPortsList, errors );
		
		//check for warning when port is used in a non enabled port
		exPortsList = exPortsMap.get(port.getNumber() + String.valueOf(false));
		if (exPortsList != null ){
			errors.add( createPortAlreadInUseWarning(port, exPortsList.get(0)) );
		}

	}

	// Throws only when both the old and new first ports have aliases and they differ, for example
	// "http" to "admin", with the new alias before the old in the message; adding or removing an
	// alias passes.
	private void validateUniquePortAliasForUpdate(PortSettings oldPortSettings, PortSettings newPortSettings) throws ConfigurationValidationException{
		Port oldPort = extractPort(oldPortSettings);
		Port newPort = extractPort(newPortSettings);
		
		if( isAliasAvailableFor(newPort) && isAliasAvailableFor(oldPort) ){
			String oldPortAlias = oldPort.getAlias();
			String newPortAlias = newPort.getAlias();
			if(!newPortAlias.equals(oldPortAlias)){
				throwValidationException(createValidationMessageWithPropertyName(Severity.ERROR,CHANGED_ALIAS_ERROR_MESSAGE_ID, CHANGED_ALIAS_ERROR_MESSAGE_ID, new String[] {newPortAlias, oldPortAlias}));
			}
		}
	}

	private boolean isAliasAvailableFor(Port newPort){
		return newPort != null && newPort.getAlias() != null;
	}

	// Returns the first port, or null when the list is null or empty.
	private Port extractPort(PortSettings oldPortSettings){
		List<Port> port = oldPortSettings.getPort();
		
		if(port != null && !port.isEmpty()){
			return port.get(0);
		}
		return null;
		
	}
	
	// A null bind address passes; a non-null one is checked by PortUtils.
	private void checkBindAddressValidity(Port port) throws ConfigurationValidationException
	{
		if( port.getBindAddress() != null && !PortUtils.checkIfValidBindAddress( port ) )
		{
			throwValidationException(createValidationMessageWithPropertyName(Severity.ERROR,"SPMCFGE0114", "SPMCFGE0114", new String[] {port.getBindAddress()}));

		}
	}
	
	// Rejects an empty new protocol or any change other than letter case: "http" to "HTTP" passes,
	// "HTTP" to "JMX" throws.
	private void checkProtocolValidity(Port port, CommonPortConfigInstance commonPortConfigInstance) throws ConfigurationValidationException
	{
		//Check done to see if no conflicting port usage is done if protocol is changed
		if( validateProtocolChange( port.getProtocol(), commonPortConfigInstance.getProtocol() ) )
		{
			throwValidationException(createValidationMessage(Severity.ERROR,"SPMCFGE0012", "SPMCFGE0012"));
		}
	}
	
	// Disabled ports are never probed.
	private void checkIfPortAvailable( Port port, boolean portEnabled ) throws ConfigurationValidationException
	{
		if( portEnabled && !PortUtils.isPortAvailable( port.getNumber(), port.getBindAddress() ) )
		{
			//ToDO: Check if where port is already used
			throwValidationException(createValidationMessageWithPropertyName(Severity.ERROR,"SPMCFGE0117", "SPMCFGE0117_EXPL", new String[] {String.valueOf( port.getNumber() )}));
		}
	}
	
	private boolean isPortEnabled(Port port){
		
		if( port.isEnabled() != null )
		{
			return port.isEnabled();
		}
		return true; //default value for port is Enabled
	}
	
	// The new port's explicit flag wins, then the stored flag, then true.
	private boolean isPortEnabled(Port port, CommonPortConfigInstance ci)
	{

		if( port.isEnabled() == null && ci == null )
		{
			return true;
		}
		else if( port.isEnabled() == null )
		{
			return ci.isEnabled();
		}
		return port.isEnabled();
	}
	
	// Collects every stored port, enabled or not, recording its flag. An UnknownHostException from
	// resolution is an IOException, so it leaves the loop and keeps the ports already added to
	// exPorts.
	private void getExistingEnabledPorts(ConfigurationInstance ci, List<CommonPortConfigInstance> exPorts) throws IOException, PlatformManagerException
	{
		PortSettings exPrdPorts = (PortSettings) confSvc.get().loadConfiguration((ci.getRuntimeComponentId()), (ci.getId()), ConfigurationStatus.CURRENT);
		
		for (Port port : exPrdPorts.getPort()) {

			boolean portEnabled = isPortEnabled(port);
			CommonPortConfigInstance cpci = new CommonPortConfigInstance();
			cpci.setConfigurationInstanceId(ci.getId());
			cpci.setPortNumber(port.getNumber());
			cpci.setRuntimeComponentId(ci.getRuntimeComponentId());
			cpci.setEnabled(portEnabled);
			cpci.setProtocol(port.getProtocol());
			cpci.setAlias(port.getAlias());
			// Stores the literal bind address plus each resolved host address, skipping
			// duplicates, so a host name can match a numeric address given by the new port.
			if( port.getBindAddress() != null  && port.getBindAddress().length() != 0)
			{
				cpci.addBindAddressToList(port.getBindAddress());
				InetAddress[] allAddresses = InetAddress.getAllByName( port.getBindAddress() );
				for (int i=0; i < allAddresses.length; i++)
				{
					if( !cpci.getBindAddress().contains( allAddresses[i].getHostAddress() ))
					{
						cpci.addBindAddressToList(allAddresses[i].getHostAddress());
					}
				}
			}
			exPorts.add(cpci);
		}
	}
	// Uses an empty component name when the component is null; the exception's localized message
	// becomes the second argument.
	private ValidationMessage getValidationMessageForException(RuntimeComponent _runtimeComponent, Exception e) {
		String rcId = ""; 
		if(_runtimeComponent != null){
			rcId = _runtimeComponent.getDisplayName();
		}
		return createValidationMessageWithPropertyName(Severity.WARNING,"SPMCFGW0104", "SPMCFGW0104", new String[] {rcId, e.getLocalizedMessage()});
	}
	
	// The unbind method clears the field only if it still holds this instance, so a replacement
	// bound earlier is not wiped.
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetConfigurationService")
	public void setConfigurationService(ConfigurationService configurationService){
		this.confSvc.set(configurationService);
	}
	
	public void unsetConfigurationService(ConfigurationService configurationService){
		this.confSvc.compareAndSet(configurationService,  null);
	}
	
	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetInventoryService")
	public void setInventoryService(InventoryExService inventoryService){
		this.invSvc.set(inventoryService);
	}
	
	public void unsetInventoryService(InventoryExService inventoryService){
		this.invSvc.compareAndSet(inventoryService, null);
	}

	// Always returns an empty list, so no deletion is blocked.
	@Override
	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent _runtimeComponent, ConfigurationInstance _configurationInstance, Object _configuration) {
		
		//No need to do validation on configuration deletion, return
		return new ArrayList<ValidationMessage>();
	}
	
	// Runs the port number check, then backlog, keep-alive and protocol, then the thread pool; the
	// first failure throws.
	private void validate(Port port) throws ConfigurationValidationException {
		
		checkOtherPortProperties( port );
		checkPortProperties( port );
		checkThreadPoolProperties(port);
		
	}
	
	// Checked only when a pool is present and explicitly enabled. Negative min or max is reported
	// first, then min above max, for example min 10 and max 5 gives SPMCFGE0073, then a negative
	// priority.
	private void checkThreadPoolProperties(Port port) throws ConfigurationValidationException {
		
		if ( port.getThreadPool() != null && port.getThreadPool().isEnabled() != null && port.getThreadPool().isEnabled() )
		{
			Integer minThreadPool = port.getThreadPool().getMin();
			Integer maxThreadPool = port.getThreadPool().getMax();
			
			if(minThreadPool != null && minThreadPool < 0)
			{
				throwValidationException(createNegativeNumberErrorMessage( "Minimum Threadpool Value" ));
	
			} else if(maxThreadPool != null && maxThreadPool < 0){
				
				throwValidationException(createNegativeNumberErrorMessage( "Maximum Threadpool Value" ) );
			} else if (minThreadPool != null && maxThreadPool != null && minThreadPool > maxThreadPool) {
				
				throwValidationException(createValidationMessage(Severity.ERROR,"SPMCFGE0073", "SPMCFGE0073"));
			}
			
			checkIfPositive(port.getThreadPool().getThreadPriority(), "Thread Priority");
		}
	}

	private void checkOtherPortProperties(Port port) throws ConfigurationValidationException {
		// Zero and negative numbers are rejected; no upper bound is checked here.
		if(port.getNumber() <= 0){
			throwValidationException(createValidationMessageWithPropertyName(Severity.ERROR,"SPMCFGE0213", "SPMCFGE0213", new String[] {"Port Number"}));
		}
	}
	
	private void checkPortProperties(Port port) throws ConfigurationValidationException {
		checkIfPositive(port.getBacklog(), "Backlog Value");
		checkIfPositive(port.getKeepAliveTimeout(), "KeepAliveTimeout Value");
		if (port.getProtocol() == null ){
			throwValidationException(createValidationMessage(Severity.ERROR,"SPMCFGE0093", "SPMCFGE0093"));
		}
	}

	// Null and zero pass; only negative values throw.
	private void checkIfPositive(Integer value, String property) throws ConfigurationValidationException {
		if(value != null && value < 0){
			throwValidationException(createNegativeNumberErrorMessage(property));
		}
	}

	private ValidationMessage createNegativeNumberErrorMessage(String property) {
		return createValidationMessageWithPropertyName(Severity.ERROR, "SPMCFGE0071", "SPMCFGE0071", new String[] {property});
	}

	// Always throws, wrapping the single message in a new list; it never returns.
	private Collection<ValidationMessage> throwValidationException(ValidationMessage _message) throws ConfigurationValidationException {
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		errors.add(_message);
		throw new ConfigurationValidationException(errors);
	}
		
	// Returns true when the change must be rejected.
	private boolean validateProtocolChange (String newPrtcl, String exPrtcl)
	{	
		if (newPrtcl == null || newPrtcl.length() == 0 )
		{
			return true;
		}

		if(newPrtcl.equalsIgnoreCase(exPrtcl)){
			return false;
		}
		return true;
	}
	// Create path: nothing is excluded from the map.
	private void fetchAllPortsFromExistingComponents(Collection<ValidationMessage> errors, Map<String, List<CommonPortConfigInstance>> exPortsMap) {

		fetchAllPortsFromExistingComponents( errors, exPortsMap, false, null, null );
	}
	
	// A failure to list one component's instances adds a warning and moves on to the next
	// component; an inventory failure ends collection with whatever the map already holds. rc1
	// tracks the current component for messages.
	private void fetchAllPortsFromExistingComponents(Collection<ValidationMessage> errors, Map<String, List<CommonPortConfigInstance>> exPortsMap, boolean isUpdate, String configId, String runtimeId) {
		RuntimeComponent rc1 = null;
		try {
			Collection<RuntimeComponent> runtimeComponents = invSvc.get().getRuntimeComponents();
	
			// With no components the map stays empty and no conflicts are reported.
			if( runtimeComponents == null || runtimeComponents.isEmpty() ){
				return;
			}
			for (RuntimeComponent rc : runtimeComponents) {
				Collection<ConfigurationInstance> cfgInstances = null;
				rc1 = rc;
				
				try {
					cfgInstances = confSvc.get().getConfigurationInstances(rc.getId());
				} catch (Exception e) {
					errors.add(getValidationMessageForException(rc1, e));
				}

				if( cfgInstances == null || cfgInstances.isEmpty() ){
					continue;
				}
				
				for (ConfigurationInstance ci : cfgInstances) {
					fetchPortsFromInstance(errors, exPortsMap, isUpdate,
							configId, runtimeId, rc1, rc, ci);			
				}
			}
		} catch (PlatformManagerException e) {
			errors.add(createValidationMessage(Severity.ERROR,"SPMCFGE0103", "SPMCFGE0103"));
		} catch (UnsupportedOperationException e) {
			errors.add(getValidationMessageForException(rc1, e));
		}
	}

	private void fetchPortsFromInstance(Collection<ValidationMessage> errors, Map<String, List<CommonPortConfigInstance>> exPortsMap, boolean isUpdate, String configId, String runtimeId, RuntimeComponent rc1, RuntimeComponent rc, ConfigurationInstance ci) {
		// Instances of other configuration types never reach the map.
		if ("COMMON-PORTS".equals(ci.getConfigurationTypeId())) {
			//Update operation: In update scenario the configuration instance that is updating is not considered
			if(isUpdate && ci.getId().equals(configId) && rc.getId().equals(runtimeId ) ){
				// don't add this configuration instance as it will conflict with itself
			} else {
				PortSettings existingPortConfig = null;
				try {
					// A load failure adds a warning, leaves existingPortConfig null and skips the
					// instance.
					existingPortConfig = (PortSettings) confSvc.get().loadConfiguration((ci.getRuntimeComponentId()), (ci.getId()), ConfigurationStatus.CURRENT);

				} catch (Exception e) {
					errors.add(getValidationMessageForException(rc1, e));
				}

				if( existingPortConfig != null ){
					fetchPorts(errors, exPortsMap, rc1, rc, ci, existingPortConfig);
				}
			}
		}
	}

	private void fetchPorts(Collection<ValidationMessage> errors, Map<String, List<CommonPortConfigInstance>> exPortsMap, RuntimeComponent rc1, RuntimeComponent rc, ConfigurationInstance ci, PortSettings existingPortConfig) {
		List<Port> existingPorts = existingPortConfig.getPort();
		for (Iterator<Port> iterator = existingPorts.iterator(); iterator.hasNext();) {
			Port exPort = iterator.next();
			// The key is the number followed by the effective flag, for example "8080false" for a
			// disabled port.
			StringBuilder builder = new StringBuilder();
			builder.append(exPort.getNumber());
			builder.append(isPortEnabled(exPort));
			List<CommonPortConfigInstance> cpciList = exPortsMap.get(builder.toString());
			if (cpciList == null) {
				cpciList = new ArrayList<CommonPortConfigInstance>();
				exPortsMap.put(builder.toString(),cpciList);
			}
			CommonPortConfigInstance cpci = new CommonPortConfigInstance();
			cpci.setConfigurationInstanceId(ci.getId());
			cpci.setEnabled(isPortEnabled(exPort));
			cpci.setPortNumber(exPort.getNumber());
			cpci.setProtocol(exPort.getProtocol());
			cpci.setRuntimeComponentId(rc.getId());
			cpci.setAlias(exPort.getAlias());
			if (exPort.getBindAddress() != null && exPort.getBindAddress().length() != 0) {
				cpci.addBindAddressToList(exPort.getBindAddress());
				InetAddress[] allAddresses = null;
				try {
					// An unresolvable name adds a warning and keeps only the literal address in
					// the list.
					allAddresses = InetAddress.getAllByName(exPort.getBindAddress());
				} catch (UnknownHostException e) {
					errors.add(getValidationMessageForException(rc1, e));
				}
				if (allAddresses != null) {
					for (int i = 0; i < allAddresses.length; i++) {
						if (!cpci.getBindAddress().contains(allAddresses[i].getHostAddress())) {
							cpci.addBindAddressToList(allAddresses[i].getHostAddress());
						}
					}
				}
			}
			cpciList.add(cpci);
		}
	}

	// Both the message and the detail text are looked up through Resources, using this class as
	// context.
	private ValidationMessage createValidationMessage(Severity _severity, String _messageId, String _description) {
		Class<? extends CommonPortsConfigurationValidator> clazz = this.getClass();
		String message = Resources.getMessage(_messageId, clazz);
		String details = Resources.getMessage(_description, clazz);
		
		return ValidationMessage.Factory.create(_severity, message, details);
	}
	
	private ValidationMessage createValidationMessageWithPropertyName(Severity _severity, String _messageId, String _description, String[] _propertyNames) {
		Class<? extends CommonPortsConfigurationValidator> clazz = this.getClass();
		String message = Resources.getMessage(_messageId, _propertyNames, clazz);
		String details = Resources.getMessage(_description, _propertyNames, clazz);
		
		return ValidationMessage.Factory.create(_severity, message, details);
	}

}
