package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;

import java.util.Collection;

/**
 * The ConfigurationValidator defines the interface for a validator to validate the configuration of
 * any type
 * <p>
 * ConfigurationValidator has methods for validating new, existing and deleted configurations
 * 
 * </p>
 */
public interface ConfigurationValidator
{
  /**
   * Validates a new configuration before adding to the components
   * 
   * @param component
   *          the component on which the configuration is to be added
   * @param type
   *          the <code>ConfigurationType</code> for which the configuration has to be validated
   * @param object
   *          the configuration information object which needs to be validated
   * 
   * @return a collection of validation messages
   * @throws ConfigurationValidationException
   */
  Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent component,
                                                         ConfigurationType type, Object object)
                                                                                               throws ConfigurationValidationException;

  /**
   * Validates an old configuration already present in the system
   * 
   * @param component
   *          the component on which the configuration is to be added
   * @param configInstance
   *          the <code>ConfigurationInstance</code> for which the configuration has to be validated
   * @param oldInformationModelObject
   *          the old configuration information
   * @param newInformationModelObject
   *          the new configuration information
   * @return a collection of validation messages
   * @throws ConfigurationValidationException
   */
  Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent component,
                                                              ConfigurationInstance configInstance,
                                                              Object oldInformationModelObject,
                                                              Object newInformationModelObject)
                                                                                               throws ConfigurationValidationException;

  /**
   * Validates the deletion of a <code>ConfigurationInstance</code>
   * 
   * @param component
   *          the component on which the configuration is to be deleted
   * @param configInstance
   *          the <code>ConfigurationInstance</code> to be validated for deletion
   * @param oldInforModelObject
   *          the current configuration information
   * @return a collection of validation messages
   * @throws ConfigurationValidationException
   */
  Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent component,
                                                            ConfigurationInstance configInstance,
                                                            Object oldInforModelObject)
                                                                                       throws ConfigurationValidationException;
}
