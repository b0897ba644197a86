package com.zallador.platform.management.nirvana.configuration.zones;

import org.osgi.service.component.annotations.Component;

import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.zones.ZoneBean;
import com.zallador.platform.management.nirvana.zones.ZoneClusters;
import com.zallador.platform.management.nirvana.zones.ZoneRealms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates new configuration, modified configuration and 
 * removed configuration according to standard validation rules.
 * 
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-ZONE" })
public class ZonesConfigurationValidator implements ConfigurationValidator
{
	/**
	 * Every rule failure is thrown as a ConfigurationValidationException. The returned collections
	 * are therefore always empty, and validation stops at the first broken rule.
	 */
	private static final Logger _logger = LoggerFactory.getLogger(ZonesConfigurationValidator.class);
	/**
     * Validate the creation of the provided new configuration for the runtime component.
     *
     * @param runtimeComponent The RuntimeComponent to which the new configuration will apply
     * @param configurationType The ConfigurationType the new configuration will have
     * @param newConfiguration The newly provided configuration data
     *
     * @return A Collection of ValidationMessages, if any were found
     *
     */
	@Override
	public Collection<ValidationMessage> validateNewConfiguration( RuntimeComponent runtimeComponent, ConfigurationType configurationType,
			Object newConfiguration ) throws ConfigurationValidationException
	{
		_logger.debug("ZonesConfigurationValidator.validateNewConfiguration "+runtimeComponent.getId());
        // A null bean is rejected before the cast. A non-ZoneBean object fails with
        // ClassCastException instead.
        if (newConfiguration == null) { throw new IllegalArgumentException("The provided configuration data can not be null."); }
        validateZoneCreation((ZoneBean) newConfiguration);
        return new ArrayList<ValidationMessage>();
	}
	/**
     * Validate the updating of the provided configuration against the existing configuration.
     *
     * @param runtimeComponent The RuntimeComponent to which the configuration applies
     * @param configurationInstance The ConfigurationInstance that corresponds to the configuration
     * @param oldConfiguration The old configuration (the one being replaced, not compatible with the newConfiguration)
     *                   (can be null)
     * @param newConfiguration The newly provided configuration data (not compatible with the oldConfiguration)
     * @return A Collection of ValidationMessages, if any were found
     */
	@Override
	public Collection<ValidationMessage> validateExistingConfiguration( RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration ) throws ConfigurationValidationException
	{
		_logger.debug("ZonesConfigurationValidator.validateExistingConfiguration "+runtimeComponent.getId());
		validateZoneModification((ZoneBean)newConfiguration,(ZoneBean)oldConfiguration);
		return new ArrayList<ValidationMessage>();
	}

	/**
     * Validate the removal of the configuration.
     *
     * @param runtimeComponent The RuntimeComponent to which the configuration applies
     * @param configurationInstance The ConfigurationInstance that corresponds to the configuration
     * @param configuration The configuration data to remove
     * @return A Collection of ValidationMessages, if any were found
     */
	public Collection<ValidationMessage> validateDeleteConfiguration( RuntimeComponent runtimeComponent,
			ConfigurationInstance configurationInstance, Object configuration ) throws ConfigurationValidationException
	{
		_logger.debug("ZonesConfigurationValidator.validateDeleteConfiguration "+runtimeComponent.getId());

		// Deletion is never rejected.
		return new ArrayList<ValidationMessage>();
	}
	
	/**
     * Validate Zone configuration for the new modified zone which should be according to following rules:
     * 1. Name should have valid characters, not be empty, not be "//" and not contain "@".
     * 2. If type is cluster, zone should have one or more servers, the modification should not empty the zone
     *    and each server url should be valid formatted.
     * 3. Otherwise zone should have one or more realms and each realm url should be valid formatted.
     * @param zone The changed configuration to apply
     * @param oldZone The configuration being replaced
     */
	private void validateZoneModification(ZoneBean zone, ZoneBean oldZone) throws ConfigurationValidationException
	{	
		String zoneName = zone.getName();
		String zoneType = zone.getType();
		// All four name rules raise the same message, NUMSPME0268.
		if(!CommonHelperUtils.validateNameChars(zoneName) || "".equals(zoneName) || ("//").equals(zoneName) || zoneName.contains("@")){
			_logger.error(Messages.getMessage("NUMSPME0268"));
			handleException("NUMSPME0268","NUMSPME0268");
		}
		// The type comparison is case-sensitive. Any other value, null included, is validated as a
		// realm zone.
		if("Cluster".equals(zoneType)){
			List<ZoneClusters.Server> zc = zone.getClusters() == null ? null : zone.getClusters().getServer();
			
            if (zc == null || zc.isEmpty()) {
                _logger.debug(Messages.getMessage("NUMSPME0271"));
				handleException("NUMSPME0271","NUMSPME0271");
            }
            // Runs only after the list is known to be non-empty, because handleException always
            // throws.
            checkIfZoneIsEmpty(zone,oldZone);
            for (ZoneClusters.Server serv : zc) {
	              String url = serv.getUrl();
	              // A null, blank or unparseable URL stops validation at the first failing server.
	              if (url == null || url.trim().length() <= 0 || !isURLValid(url)) {
			        _logger.debug(Messages.getMessage("NUMSPME0270"));
					handleException("NUMSPME0270","NUMSPME0270");
	              }
			}	
		}else{
            List<ZoneRealms.Server> zr = zone.getRealms() == null ? null : zone.getRealms().getServer();
            
            if (zr == null || zr.isEmpty()) {
                _logger.debug(Messages.getMessage("NUMSPME0273"));
				handleException("NUMSPME0273","NUMSPME0273");
            }
            for (ZoneRealms.Server serv : zr) {
	              String url = serv.getUrl();
	              if (url == null || url.trim().length() <= 0 || !isURLValid(url)) {
			        _logger.debug(Messages.getMessage("NUMSPME0270"));
					handleException("NUMSPME0270","NUMSPME0270");
	              }
			}		
		}
				
	}
	
	/**
	 * Rejects a cluster-zone change that would drop a whole cluster. The change passes at once if
	 * any new server has no cluster name or names a cluster not in the old zone. Otherwise at
	 * least one cluster must keep as many servers as before. For example, with old A=2, B=1, the
	 * new set A=1 is rejected, while A=1, B=1 passes because B keeps 1 of 1.
	 */
	private void checkIfZoneIsEmpty(ZoneBean newZone, ZoneBean oldZone) throws ConfigurationValidationException 
	{
		ZoneClusters  oldClusters= oldZone == null ? null : oldZone.getClusters();
		ZoneClusters  newClusters= newZone.getClusters();
		List<ZoneClusters.Server> oldZoneClusters = new ArrayList<ZoneClusters.Server>();
		List<ZoneClusters.Server> newZoneClusters = new ArrayList<ZoneClusters.Server>();
		
	    // A missing clusters element counts as an empty server list, so an old zone without
	    // clusters gives an empty counter.
	    if(oldClusters!=null)  oldZoneClusters= oldClusters.getServer();
		if(newClusters!=null)  newZoneClusters= newClusters.getServer();
		
		Map<String,Integer> oldZoneCounter = getClusterRealmsCounter(oldZoneClusters);
		Map<String,Integer> newZoneCounter = new HashMap<String,Integer>();
		
		for (ZoneClusters.Server servers : newZoneClusters) {
			String clusterName = servers.getClusterName();
			// Any unnamed server ends the check and accepts the change.
			if( clusterName==null || clusterName.isEmpty()) return;
			if(oldZoneCounter.containsKey(clusterName)){
				 if(newZoneCounter.containsKey(clusterName)){
					 int realms = newZoneCounter.get(clusterName);
					 realms++;
					 newZoneCounter.put(clusterName, realms);
				 }else{
					 newZoneCounter.put(clusterName, 1);
				 }
			}else{
				// A cluster that is new to the zone also ends the check and accepts the change.
				return;
			}
		}
		Set<Map.Entry<String,Integer>> clusters = newZoneCounter.entrySet();
		
		// The zone is kept as long as one of its clusters still has all its original realms
		for(Map.Entry<String, Integer> cluster : clusters){
			int newRealms = cluster.getValue();
			// Never null, because only keys already in oldZoneCounter are added to newZoneCounter.
			int origRealms = oldZoneCounter.get(cluster.getKey());
			if(newRealms>=origRealms){
				return;
			}
		}
		_logger.debug(Messages.getMessage("NUMSPME0271"));
		handleException("NUMSPME0271","NUMSPME0271");
	}
	/**
	 * Counts servers per cluster name. For example, servers in c1, c1 and c2 give {c1=2, c2=1}.
	 * Servers with a null name are counted under the null key, which HashMap allows.
	 */
	private Map<String, Integer> getClusterRealmsCounter(	List<ZoneClusters.Server> zoneClusters) {
		
		Map<String,Integer> clusterRealmsCounter = new HashMap<String,Integer>();
		for(ZoneClusters.Server servers:zoneClusters){
          String clusterName = servers.getClusterName();
          if(clusterRealmsCounter.containsKey(clusterName)){
        	  int realms = clusterRealmsCounter.get(clusterName);
        	  realms++;
        	  clusterRealmsCounter.put(clusterName, realms);
          }else{
        	  clusterRealmsCounter.put(clusterName, 1);
          }
		}
		return clusterRealmsCounter;
	}
	
	/**
     * Validate Zone configuration for the new Zone which should be according to following rules:
     * 1. Name should have valid characters, not be empty, not be "//" and not contain "@".
     * 2. If type is cluster, zone should have one or more servers and each server url should be valid formatted.
     * 3. Otherwise zone should have one or more realms and each realm url should be valid formatted.
     * @param zone New configuration to apply 	
     */
	private void validateZoneCreation(ZoneBean zone) throws ConfigurationValidationException {
		String zoneName = zone.getName();
		String zoneType = zone.getType();
		if(!CommonHelperUtils.validateNameChars(zoneName) || "".equals(zoneName) || ("//").equals(zoneName) || zoneName.contains("@")){
			_logger.error(Messages.getMessage("NUMSPME0268"));
			handleException("NUMSPME0268","NUMSPME0268");
		}
		if("Cluster".equals(zoneType)){
			List<ZoneClusters.Server> zc = zone.getClusters() == null ? null : zone.getClusters().getServer();
			
            if (zc == null || zc.isEmpty()) {
                _logger.debug(Messages.getMessage("NUMSPME0271"));
				handleException("NUMSPME0271","NUMSPME0271");
            }
            for (ZoneClusters.Server serv : zc) {
	              String url = serv.getUrl();
	              if (url == null || url.trim().length() <= 0 || !isURLValid(url)) {
			        _logger.debug(Messages.getMessage("NUMSPME0270"));
					handleException("NUMSPME0270","NUMSPME0270");
	              }
			}	
		}else{
            List<ZoneRealms.Server> zr = zone.getRealms() == null ? null : zone.getRealms().getServer();
            
            if (zr == null || zr.isEmpty()) {
                _logger.debug(Messages.getMessage("NUMSPME0273"));
				handleException("NUMSPME0273","NUMSPME0273");
            }
            for (ZoneRealms.Server serv : zr) {
	              String url = serv.getUrl();
	              if (url == null || url.trim().length() <= 0 || !isURLValid(url)) {
			        _logger.debug(Messages.getMessage("NUMSPME0270"));
					handleException("NUMSPME0270","NUMSPME0270");
	              }
			}		
		}
	}
	
	/**
	 * A URL is valid exactly when nSessionAttributes accepts it on construction. The created
	 * object is discarded.
	 */
	private boolean isURLValid(String url) {
		try {
			new nSessionAttributes(url);
		} catch (nIllegalArgumentException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Both ids must exist in the messages bundle, since ResourceBundle.getString throws
	 * MissingResourceException for an unknown key. This method never returns normally.
	 */
	private void handleException(String messageID,String detailMessage) throws ConfigurationValidationException{
		
		ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		errors.add(ValidationMessage.Factory.create(Severity.ERROR, rb.getString(messageID), rb.getString(detailMessage))) ;
		throw new ConfigurationValidationException(errors);
	}
}
