/*
 * Checks channel configurations of type UM-CHANNELS before they are created or changed. New and
 * existing configurations both go through validateChannelAttributes, which tests the fields in a
 * fixed order and calls handleError at the first failure. handleError always throws, so a returned
 * collection is always empty and problems arrive only as a ConfigurationValidationException. For
 * an existing configuration, the channel name must be unchanged before the attribute checks run.
 * The same pass rewrites deprecated store types on the bean it receives, and deletions are always
 * accepted.
 */
package com.zallador.platform.management.nirvana.configuration.channels.impl;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelACLEntryBean;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelACLsBean;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelBean;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelHandler;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelKeyPropertiesBean;
import com.zallador.platform.management.nirvana.channelsandqueues.ChannelKeysBean;
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils;
import com.zallador.platform.management.nirvana.channelsandqueues.StoragePropertiesBean;
import com.zallador.platform.management.nirvana.channelsandqueues.StoragePropertiesHandler;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-CHANNELS" })
public class ChannelsConfigurationValidator implements ConfigurationValidator {

	private static final Logger _logger = LoggerFactory.getLogger(ChannelsConfigurationValidator.class);

	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration) throws ConfigurationValidationException {

		_logger.debug("ChannelsConfigurationValidator.validateNewConfiguration " + runtimeComponent.getId());

		// Check the provided configuration data and throw an exception if it is null
		if (newConfiguration == null) {
			throw new IllegalArgumentException("The provided configuration data can not be null.");
		}
		// The cast requires a ChannelBean; any other type throws ClassCastException.
		return validateChannelAttributes((ChannelBean)newConfiguration);
	}

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration) throws ConfigurationValidationException {

		_logger.debug("ChannelsConfigurationValidator.validateExistingConfiguration " + runtimeComponent.getId());
		// Starts empty and is only replaced by the attribute result, which is itself empty
		// whenever it returns.
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage> ();
		// Check the provided configuration data and throw an exception if it is null
		if (newConfiguration == null) {
			throw new IllegalArgumentException("The provided configuration data can not be null.");
		}
		// during the update the name of channel cannot be changed
		ChannelBean oldChannelBeanConfig = (ChannelBean) oldConfiguration;
		ChannelBean newChannelBeanConfig = (ChannelBean) newConfiguration;
		// Names are compared with equals, so the match is exact, case included.
		if (newChannelBeanConfig.getName().equals
				(oldChannelBeanConfig.getName())) {

			errors = validateChannelAttributes((ChannelBean) newConfiguration);
		}
		else {
			_logger.error(Messages.getMessage("NUMSPME0194"));
			// handleError throws, so the return below is reached only on the matching-name path.
			handleError("NUMSPME0194", "NUMSPME0194");
		}
		return errors;
	}

	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object configuration) throws ConfigurationValidationException {
		// No checks apply to deletion; the empty list lets it proceed.
		return new ArrayList<ValidationMessage>();
	}

	private Collection<ValidationMessage> validateChannelAttributes (ChannelBean channel) throws ConfigurationValidationException {

		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
		// Validate Channel Name
		String channelName = channel.getName();

		// A null name skips every name check; a non-null one must pass validateNameChars and be
		// neither empty nor the string //.
		if (channelName != null && 
				(!CommonHelperUtils.validateNameChars(channelName) || "".equals(channelName) || "//".equals(channelName))) {
			_logger.error(Messages.getMessage("NUMSPME0128"));
			handleError("NUMSPME0128", "NUMSPME0128");
		}

		//Check for valid ttl value
		if (channel.getTtl() < 0 || channel.getTtl() > Integer.MAX_VALUE)
		{
			_logger.error(Messages.getMessage("NUMSPME0129"));
			handleError("NUMSPME0129", "NUMSPME0129");
		}

		//Check for Capacity value
		if (channel.getCapacity() < 0 || channel.getCapacity() > Integer.MAX_VALUE)
		{
			_logger.error(Messages.getMessage("NUMSPME0130"));
			handleError("NUMSPME0130", "NUMSPME0130");
		}

		//Check for store Type

		String ctype = channel.getType();
		// A null type is accepted without conversion or check.
		if (ctype != null)
		{
			// Deprecated store types are converted: transient->reliable, simple/offheap->reliable, paged->mixed
			if (ctype.equals(CommonHelperUtils.NodeTypes.TRANSIENT.toString()))
			{
				// Transient becomes reliable with a ttl of 1 ms
				channel.setType(CommonHelperUtils.NodeTypes.RELIABLE.toString());
				// This overwrite comes after the ttl range check above, so any ttl the caller set
				// is replaced by 1 without being rechecked.
				channel.setTtl(1);
				_logger.warn("Converting channel type from deprecated type: " + ctype + " to: " + CommonHelperUtils.NodeTypes.RELIABLE.toString() + " for store: " + channel.getName() + " also setting ttl to 1 ms.");
			}
			else if (ctype.equals(CommonHelperUtils.NodeTypes.SIMPLE.toString()) || ctype.equals(CommonHelperUtils.NodeTypes.OFFHEAP.toString()))
			{
				channel.setType(CommonHelperUtils.NodeTypes.RELIABLE.toString());
				_logger.warn("Converting channel type from deprecated type: " + ctype + " to: " + CommonHelperUtils.NodeTypes.RELIABLE.toString() + " for store: " + channel.getName());
			}
			else if (ctype.equals(CommonHelperUtils.NodeTypes.PAGED.toString()))
			{
				channel.setType(CommonHelperUtils.NodeTypes.MIXED.toString());
				_logger.warn("Converting channel type from deprecated type: " + ctype + " to: " + CommonHelperUtils.NodeTypes.MIXED.toString() + " for store: " + channel.getName());
			}
			else if (!ctype.equals(CommonHelperUtils.NodeTypes.RELIABLE.toString()) && !ctype.equals(CommonHelperUtils.NodeTypes.PERSISTENT.toString()) && !ctype.equals(CommonHelperUtils.NodeTypes.MIXED.toString()))
			{
				_logger.error(Messages.getMessage("NUMSPME0131"));
				handleError("NUMSPME0131", "NUMSPME0131");
			}
		}
		//Check for Engine type:

		String engine = channel.getEngine();
		// A null engine is accepted; otherwise it must equal one of the three EngineTypes strings
		// exactly.
		if (engine != null && !engine.equals(ChannelHandler.EngineTypes.JMS_ENGINE.toString()) &&
				!engine.equals(ChannelHandler.EngineTypes.MERGE_ENGINE.toString()) &&
				!engine.equals(ChannelHandler.EngineTypes.DEFAULT.toString()))
		{
			_logger.error(Messages.getMessage("NUMSPME0132"));
			handleError("NUMSPME0132", "NUMSPME0132");
		}

		//Channel ChannelKeys
		ChannelKeysBean channelKeys = channel.getChannelKeys();
		if (channelKeys!=null){

			List<ChannelKeyPropertiesBean> channelKeyList = channelKeys.getChannelKeys();

			if (!channelKeyList.isEmpty()){

				// Each key needs a name that is not null, empty or a lone NUL character and has no
				// spaces, plus a depth of at least 1; the first bad key stops validation.
				for (int i=0; i<channelKeyList.size(); i++){

					ChannelKeyPropertiesBean channelKey = channelKeyList.get(i);
					String name =channelKey.getName();
					int depth = channelKey.getDepth();

					if (name == null || "\0".equals(name) || "".equals(name) || name.indexOf(' ') != -1)
					{
						_logger.error(Messages.getMessage("NUMSPME0133"));
						handleError("NUMSPME0133", "NUMSPME0133");
					}
					if (depth < 1)
					{
						_logger.error(Messages.getMessage("NUMSPME0134"));
						handleError("NUMSPME0134", "NUMSPME0134");
					}
				}
			}
		}
		//Check for storage properties
		StoragePropertiesBean storProps = channel.getStorageProperties();

		if(storProps!=null){

			int priority = storProps.getPriority();
			// Priority must lie in 0 to 9 inclusive; for example 10 or -1 fails with NUMSPME0135.
			if(priority<0 || priority>9)
			{
				_logger.error(Messages.getMessage("NUMSPME0135"));
				handleError("NUMSPME0135", "NUMSPME0135");
			}

			String dictionary  = storProps.getStampDictionary();

			// The stamp dictionary must match one of the three StampingDictionaryStrings values
			// exactly.
			if (!dictionary.equals(StoragePropertiesHandler.StampingDictionaryStrings.ENABLED.toString()) && !dictionary.equals(StoragePropertiesHandler.StampingDictionaryStrings.DISABLED.toString()) && !dictionary.equals(StoragePropertiesHandler.StampingDictionaryStrings.DEFAULT.toString())){

				_logger.error(Messages.getMessage("NUMSPME0136"));
				handleError("NUMSPME0136", "NUMSPME0136");
			}
			//Check for Events per spindle value
			if (storProps.getEventsPerSpindle() < 0 || storProps.getEventsPerSpindle() > Integer.MAX_VALUE)
			{
				_logger.error(Messages.getMessage("NUMSPME0251"));
				handleError("NUMSPME0251", "NUMSPME0251");
			}
			
			// Batch size and time are checked only when sync-each-write is on; they arrive as
			// strings, so abc fails parsing and -5 fails the range test, both with NUMSPME0252.
			if (storProps.getSyncEachWrite())
			{
				try {
					int syncBatchSize = Integer.parseInt(storProps.getSyncBatchSize());
					int syncBatchTime = Integer.parseInt(storProps.getSyncBatchTime());
					if (syncBatchSize < 0 || syncBatchSize > Integer.MAX_VALUE || syncBatchTime < 0 || syncBatchTime > Integer.MAX_VALUE)
					{
						_logger.error(Messages.getMessage("NUMSPME0252"));
						handleError("NUMSPME0252", "NUMSPME0252");
					}
				}
				catch(NumberFormatException ex)
				{
					_logger.error(Messages.getMessage("NUMSPME0252"));
					handleError("NUMSPME0252", "NUMSPME0252");
				}
			}
		}

		//Protobuf File
		String protobufFileName = channel.getProtoBufDescriptor();

		if(protobufFileName != null && !protobufFileName.isEmpty()){

			// The descriptor path is checked on the filesystem of the process running this
			// validator, with relative paths resolved against its working directory.
			File protobufFile = new File(protobufFileName);
			if(!protobufFile.exists()){
				_logger.error(Messages.getMessage("NUMSPME0190"));
				handleError("NUMSPME0190", "NUMSPME0190");
			}
		}

		//Check the Channel ACLs
		ChannelACLsBean acls = channel.getChannelACLs();
		
		if (acls != null)
		{
			List<ChannelACLEntryBean> channelACLs = acls.getChannelACLs();
			if ((channelACLs != null) && (!channelACLs.isEmpty()))
			{
				for (ChannelACLEntryBean aclEntry : channelACLs)
				{
					// Null entries are skipped; a present entry needs a subject containing at
					// least one non-whitespace character.
					if ((aclEntry != null) && ((aclEntry.getSubject() == null) || (aclEntry.getSubject().trim().equals(""))))
					{
						_logger.error(Messages.getMessage("NUMSPME0282"));
						handleError("NUMSPME0282", "NUMSPME0282");
					}
				}
			}
		}
		return errors;
	}

	private void handleError(String messageID, String detailMessage) throws ConfigurationValidationException {

		// The bundle is looked up on each call with the default locale; getString throws
		// MissingResourceException if a key is absent.
		ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");
		Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();

		// A single ERROR message is built, with summary and detail each looked up by key, and
		// thrown at once, so a caller never sees more than one problem per validation.
		errors.add(ValidationMessage.Factory.create(Severity.ERROR, rb.getString(messageID), rb.getString(detailMessage)));
		throw new ConfigurationValidationException(errors);
	}
}
