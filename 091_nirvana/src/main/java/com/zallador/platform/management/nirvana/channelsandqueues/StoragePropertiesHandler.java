/*
 * Converts storage settings between the messaging client's nStoreProperties and
 * StoragePropertiesBean in both directions. getStorageProperties copies each setting into a new
 * bean, turning the sync batch numbers into strings and the integer stamp dictionary code into the
 * text values of StampingDictionaryStrings. retrieveNStoreProperties reverses this onto the
 * properties object taken from the given channel attributes, parsing those strings back. The realm
 * held by the instance is read only to report which realm was involved when the client rejects a
 * value.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nStoreProperties;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Provides functionality to get the storage properties details of a channel, queue etc,
* and to retrieve nStore properties from bean
*/
public class StoragePropertiesHandler {
	
	/**
	 * Read only in the error path of retrieveNStoreProperties, to build the message parameters and
	 * the exception helper.
	 */
	private nRealmNode realm  = null;
	private static final Logger _logger = LoggerFactory.getLogger(StoragePropertiesHandler.class);
	
	/**
	 * The text of each constant is the exact string the bean carries for the stamp dictionary
	 * setting. Both conversion methods go through toString, so the two directions agree on "true",
	 * "false" and "default".
	 */
	public static enum StampingDictionaryStrings {
		ENABLED("true"), DISABLED("false"), DEFAULT("default");
	      private final String text;

	      private StampingDictionaryStrings(final String text) {
	          this.text = text;
	      }

	      @Override
	      public String toString() {
	          return text;
	      }
	}
	
	/**
	 * 
	 * @param realm nRealm Node
	 */
	public StoragePropertiesHandler(nRealmNode realm){
		this.realm = realm;
	}
	

	
	/**
	 * Converts the {@link nStoreProperties} to {@link StoragePropertiesBean}
	 * and return it
	 * @param props 
	 * @return StoragePropertiesBean - builder class which represents storage prpoerties of a channel, queue etc.
	 */
	public StoragePropertiesBean getStorageProperties(nStoreProperties props){
		
		
		StoragePropertiesBean storageProps = new StoragePropertiesBean();
		
		// With null input no setter runs, and the caller gets a bean holding only its own initial
		// field values.
		if(props!=null){
			storageProps.setAutoMaintenance(props.getPerformAutomaticMaintenance());
	        storageProps.setHonourCapacity(props.getHonorCapacityWhenFull());
	        storageProps.setEnableCaching(props.getEnableCaching());
	        storageProps.setCacheOnReload(props.getCacheOnReload());
	        storageProps.setEnableMulticast(props.enableMulticast());
	        storageProps.setSyncEachWrite(props.canSyncOnEachWrite());
	        // When syncing on each write is off, the batch size and time are stored as "N/A"
	        // rather than as numbers.
	        if(props.canSyncOnEachWrite()){
	        	storageProps.setSyncBatchSize(String.valueOf(props.getSyncMaxBatchSize()));
	            storageProps.setSyncBatchTime(String.valueOf(props.getSyncBatchTime()));
	        }else{
	        	storageProps.setSyncBatchSize("N/A");
	            storageProps.setSyncBatchTime("N/A");
	        }
	        if(props.getFanoutArchiveTarget()!=null){
	        	storageProps.setFanoutArchiveTarget(props.getFanoutArchiveTarget());	
	        }
	        storageProps.setPriority(props.getPriority());
	        storageProps.setEventsPerSpindle(props.getMultiFileEventsPerSpindle());
	        // Codes -1, 0 and 1 map to disabled, default and enabled. Any other code, for example
	        // 5, is shown as default.
	        int type = props.getStampDictionary();
	        switch (type) {
	        	case -1: 
	        		storageProps.setStampDictionary(StampingDictionaryStrings.DISABLED.toString()); 
	        		break;
	        	case 0: 
	        		storageProps.setStampDictionary(StampingDictionaryStrings.DEFAULT.toString()); 
	        		break;
	        	case 1: 
	        		storageProps.setStampDictionary(StampingDictionaryStrings.ENABLED.toString()); 
	        		break;
	        	default: 
	        		storageProps.setStampDictionary(StampingDictionaryStrings.DEFAULT.toString()); 
	        		break;
	        }
		}
		
		return storageProps;
	}
	
	/**
	 * Retrieves the {@link nStoreProperties} from the {@link StoragePropertiesBean}
	 * @param props - StoragePropertiesBean
	 * @param cattrib - nChannelAttributes
	 * @return Returns nStoreProperties of a channel, queue etc
	 * @throws NirvanaSPMException
	 */
	public nStoreProperties retrieveNStoreProperties(StoragePropertiesBean props, nChannelAttributes cattrib) throws NirvanaSPMException{
		// The properties object returned by the attributes is changed field by field and is then
		// returned.
		nStoreProperties nStoreProps = cattrib.getProperties();
		try{
			nStoreProps.setPerformAutomaticMaintenance(props.getAutoMaintenance());
			nStoreProps.setHonorCapacityWhenFull(props.getHonourCapacity());
			nStoreProps.setEnableCaching(props.getEnableCaching());
			nStoreProps.setCacheOnReload(props.getCacheOnReload());
			nStoreProps.enableMulticast(props.getEnableMulticast());
			nStoreProps.setSyncOnEachWrite(props.getSyncEachWrite());
			// The batch strings are parsed only when syncing on each write is on, so the "N/A"
			// values written by getStorageProperties are skipped. A non-numeric string with
			// syncing on makes Integer.parseInt throw NumberFormatException, which the catch below
			// does not handle.
			if(props.getSyncEachWrite()){
				nStoreProps.setSyncMaxBatchSize(Integer.parseInt(props.getSyncBatchSize()));
				nStoreProps.setSyncBatchTime(Integer.parseInt(props.getSyncBatchTime()));
			}
			// A null or empty target leaves the target already held by the properties unchanged.
			if(props.getFanoutArchiveTarget()!=null && !(props.getFanoutArchiveTarget().isEmpty())){
				nStoreProps.setFanoutArchiveTarget(props.getFanoutArchiveTarget());
			}
			nStoreProps.setPriority(props.getPriority());
			nStoreProps.setMultiFileEventsPerSpindle(props.getEventsPerSpindle());
			
			String dictionary = props.getStampDictionary();
			
			// Matching is exact and case-sensitive. Any other text, including null, sets code 0
			// (default).
			if(StampingDictionaryStrings.ENABLED.toString().equals(dictionary)){
				nStoreProps.setStampDictionary(1);
			}else if(StampingDictionaryStrings.DISABLED.toString().equals(dictionary)){
				nStoreProps.setStampDictionary(-1);
			}else{
				nStoreProps.setStampDictionary(0);
			}
		}catch(nIllegalArgumentException e){
			// Message parameters are the channel name followed by the realm name.
			Object[] param={cattrib.getName(),realm.getName()};
			_logger.error(Messages.getMessage("NUMSPME0145", param));
			CommonHelperUtils utilHelper = new CommonHelperUtils(realm);
			utilHelper.throwNirvanaSPMException("NUMSPME0145", param,e); 
		}
		
		return nStoreProps;
		
	}
	

}
