package com.zallador.platform.management.nirvana.configuration.queues.impl;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils;
import com.zallador.platform.management.nirvana.channelsandqueues.CommonHelperUtils.NodeTypes;
import com.zallador.platform.management.nirvana.channelsandqueues.QueueACLEntryBean;
import com.zallador.platform.management.nirvana.channelsandqueues.QueueACLsBean;
import com.zallador.platform.management.nirvana.channelsandqueues.QueueBean;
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

/**
 * Validates queue configurations by throwing on the first failed check. The returned collections
 * are therefore always empty, and the order of checks decides which message is reported.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-QUEUES" })
public class QueuesConfigurationValidator implements ConfigurationValidator {


    private static final Logger _logger = LoggerFactory
            .getLogger(QueuesConfigurationValidator.class);


    /**
     * Validate the new configuration based on the provided configuration data to be applied to the runtime component.
     *
     * @param runtimeComponent the runtime component which uses the modified configuration
     * @param configurationType the configuration type identifier for which the configuration is supposed to be validated
     * @param newConfiguration the new configuration which will be validated
     * @return an empty collection when the validation completed successfully; otherwise an unbound collection containing validation messages
     * @throws ConfigurationValidationException if the configuration cannot be validated
     */
    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationType configurationType, Object newConfiguration)
            throws ConfigurationValidationException {

        _logger.debug("QueuesConfigurationValidator.validateNewConfiguration " + runtimeComponent.getId());

        // Rejects null. Any other object that is not a QueueBean fails with ClassCastException.
        if (newConfiguration == null) {
            throw new IllegalArgumentException("The provided configuration data can not be null.");
        }
        return validateQueueAttributes((QueueBean) newConfiguration);

    }


    /**
     * Validate the new configuration based on the provided configuration data to be applied to the runtime component.
     *
     * @param runtimeComponent the runtime component which uses the modified configuration
     * @param configurationInstance the configuration instance which identifies the modified configuration and specifies its
     *            configuration type
     * @param oldConfiguration the configuration data which is currently present in the configuration instance
     * @param newConfiguration the new configuration which will be validated
     * @return an empty collection when the validation completed successfully; otherwise an unbound collection containing validation messages
     * @throws ConfigurationValidationException if the configuration cannot be validated
     */
    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration)
                    throws ConfigurationValidationException {

        _logger.debug("QueuesConfigurationValidator.validateExistingConfiguration " + runtimeComponent.getId());


        Collection<ValidationMessage> errors = new ArrayList<ValidationMessage>();
        if (newConfiguration == null) {
            throw new IllegalArgumentException("The provided configuration data can not be null.");
        }
        QueueBean oldQueueBeanConfig = (QueueBean) oldConfiguration;
        QueueBean newQueueBeanConfig = (QueueBean) newConfiguration;

        // A queue cannot be renamed through an update. The name must equal the old one, and a null
        // new name throws NullPointerException here.
        if (newQueueBeanConfig.getName().equals(oldQueueBeanConfig.getName())) {
            errors = validateQueueAttributes((QueueBean) newConfiguration);
        } else {
            _logger.error(Messages.getMessage("NUMSPME0194"));
            handleError("NUMSPME0194", "NUMSPME0194");
        }
        return errors;

    }


    /**
     * Validate whether the configuration data can be deleted from the runtime component.
     *
     * @param runtimeComponent the runtime component which uses the modified configuration
     * @param configurationInstance the configuration instance which identifies the configuration and specifies its configuration
     *            type
     * @param configuration the configuration data which is currently present in the configuration instance
     * @return an empty collection; deletion is always allowed
     * @throws ConfigurationValidationException if the configuration cannot be validated
     */
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object configuration) throws ConfigurationValidationException {
        return new ArrayList<>();
    }

    /**
     * Validates QueueBean attributes
     * @param queue {@link QueueBean}
     * @return an empty collection; validation failures are thrown
     * @throws ConfigurationValidationException
     */
    @SuppressWarnings("deprecation")
    private Collection<ValidationMessage> validateQueueAttributes(QueueBean queue)
            throws ConfigurationValidationException {

        Collection<ValidationMessage> errors = new ArrayList<>();
        String queueName = queue.getName();
        // A null name skips the name checks entirely. Empty and "//" are rejected even when the
        // character check passes.
        if (queueName != null) {
            if (!CommonHelperUtils.validateNameChars(queueName) || "".equals(queue.getName())
                    || "//".equals(queue.getName())) {
                _logger.error(Messages.getMessage("NUMSPME0147"));
                handleError("NUMSPME0147", "NUMSPME0147");
            }
        }
        // TTL must lie within 0..Integer.MAX_VALUE.
        if (queue.getTtl() < 0 || queue.getTtl() > Integer.MAX_VALUE) {
            _logger.error(Messages.getMessage("NUMSPME0148"));
            handleError("NUMSPME0148", "NUMSPME0148");
        }

        if (queue.getCapacity() < 0 || queue.getCapacity() > Integer.MAX_VALUE) {
            _logger.error(Messages.getMessage("NUMSPME0149"));
            handleError("NUMSPME0149", "NUMSPME0149");
        }

        // Deprecated types are rewritten in place on the caller's bean, so the converted type is
        // what gets created or updated. TRANSIENT becomes RELIABLE with ttl 1, SIMPLE and OFFHEAP
        // become RELIABLE, and PAGED becomes MIXED. Anything other than RELIABLE, PERSISTENT or
        // MIXED is rejected, and a null type is left alone.
        String qtype = queue.getType();

        if (qtype != null) {
            if (qtype.equals(NodeTypes.TRANSIENT.toString())) {
                queue.setType(NodeTypes.RELIABLE.toString());
                // Set after the TTL check above, so that check saw the user's value and any user
                // value is overridden.
                queue.setTtl(1);
                _logger.warn("Converting channel type from deprecated type: " + qtype + " to: "
                        + NodeTypes.RELIABLE.toString() + " for store: " + queue.getName()
                        + " also setting ttl to 1 ms.");
            } else if (qtype.equals(NodeTypes.SIMPLE.toString()) || qtype.equals(NodeTypes.OFFHEAP.toString())) {
                queue.setType(NodeTypes.RELIABLE.toString());
                _logger.warn("Converting channel type from deprecated type: " + qtype + " to: "
                        + NodeTypes.RELIABLE.toString() + " for store: " + queue.getName());
            } else if (qtype.equals(NodeTypes.PAGED.toString())) {
                queue.setType(NodeTypes.MIXED.toString());
                _logger.warn("Converting channel type from deprecated type: " + qtype + " to: "
                        + NodeTypes.MIXED.toString() + " for store: " + queue.getName());
            } else if (!qtype.equals(NodeTypes.RELIABLE.toString()) && !qtype.equals(NodeTypes.PERSISTENT.toString())
                    && !qtype.equals(NodeTypes.MIXED.toString())) {
                _logger.error(Messages.getMessage("NUMSPME0131"));
                handleError("NUMSPME0131", "NUMSPME0131");
            }

        }

        String protobufFileName = queue.getProtoBufDescriptor();

        if (protobufFileName != null && !(protobufFileName.isEmpty())) {
            // Existence is checked on the file system of the process running this validator. A
            // relative path resolves against its working directory.
            File protobufFile = new File(protobufFileName);

            if (!protobufFile.exists()) {
                _logger.error(Messages.getMessage("NUMSPME0192"));
                handleError("NUMSPME0192", "NUMSPME0192");
            }
        }

        StoragePropertiesBean storProps = queue.getStorageProperties();

        if (storProps != null) {


            int priority = storProps.getPriority();
            // Priority must be 0 through 9 inclusive.
            if (priority < 0 || priority > 9) {
                _logger.error(Messages.getMessage("NUMSPME0151"));
                handleError("NUMSPME0151", "NUMSPME0151");
            }

            // Must be non-null and exactly one of the ENABLED, DISABLED or DEFAULT strings.
            String dictionary = storProps.getStampDictionary();
            if (!dictionary.equals(StoragePropertiesHandler.StampingDictionaryStrings.ENABLED.toString()) &&
                !dictionary.equals(StoragePropertiesHandler.StampingDictionaryStrings.DISABLED.toString()) &&
                !dictionary.equals(StoragePropertiesHandler.StampingDictionaryStrings.DEFAULT.toString())) {

                _logger.error(Messages.getMessage("NUMSPME0152"));
                handleError("NUMSPME0152", "NUMSPME0152");
            }

            if (storProps.getEventsPerSpindle() < 0 || storProps.getEventsPerSpindle() > Integer.MAX_VALUE) {
                _logger.error(Messages.getMessage("NUMSPME0254"));
                handleError("NUMSPME0254", "NUMSPME0254");
            }

            // Batch size and time are only checked when syncEachWrite is set. Both must parse as
            // non-negative integers, and Integer.parseInt throws NumberFormatException for null or
            // non-numeric text, which is reported with the same message.
            if (storProps.getSyncEachWrite()) {
                try {
                    int syncBatchSize = Integer.parseInt(storProps.getSyncBatchSize());
                    int syncBatchTime = Integer.parseInt(storProps.getSyncBatchTime());
                    if (syncBatchSize < 0 || syncBatchSize > Integer.MAX_VALUE || syncBatchTime < 0
                            || syncBatchTime > Integer.MAX_VALUE) {
                        _logger.error(Messages.getMessage("NUMSPME0255"));
                        handleError("NUMSPME0255", "NUMSPME0255");
                    }
                } catch (NumberFormatException ex) {
                    _logger.error(Messages.getMessage("NUMSPME0255"));
                    handleError("NUMSPME0255", "NUMSPME0255");
                }
            }
        }

        QueueACLsBean acls = queue.getQueueACLs();
        if (acls != null) {
            List<QueueACLEntryBean> queueACLs = acls.getQueueACLs();
            if (queueACLs != null && !queueACLs.isEmpty()) {
                // Null entries are skipped. A name that is null, empty or only whitespace is
                // rejected, without the error log the other checks write.
                for (QueueACLEntryBean aclEntry : queueACLs) {
                    if (aclEntry != null && (aclEntry.getName() == null || aclEntry.getName().trim().equals("")))
                        handleError("NUMSPME0283", "NUMSPME0283");
                }
            }
        }

        return errors;
    }


    /**
    *
    * Just a utility method to mimic the behavior as though Validation throws a Single Error.
    *
    * @param messageID
    * @param detailMessage
    * @throws ConfigurationValidationException
    */
   private void handleError(String messageID, String detailMessage) throws ConfigurationValidationException {

       // Both keys must exist in the bundle, or getString throws MissingResourceException instead
       // of the validation exception. Callers pass the same key twice, so summary and detail show
       // the same text.
       ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");
       Collection<ValidationMessage> errors = new ArrayList<>();

       errors.add(ValidationMessage.Factory.create(Severity.ERROR, rb.getString(messageID), rb.getString(detailMessage)));

       // Always throws, so validation never continues past the first failure.
       throw new ConfigurationValidationException(errors);


   }
}
