/*
 * Validates edits to a Java system property model held as Properties. The existing-configuration
 * check warns when the new model is empty. Otherwise it takes only the keys that are new or
 * changed, tests each against a name pattern and a value pattern, and throws all collected ERROR
 * messages together. Validating a new or deleted configuration always yields an empty list.
 */
package com.zallador.platform.management.nirvana.configuration.tanukiwrapper.impl;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Contains methods for validating user edits for a configuration model/data represented as JAVA System properties.
 * 
 * 
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-JAVASYSPROPS" })
public class JavaSysPropsConfigurationValidator implements ConfigurationValidator
{

    // The negative lookahead rejects keys beginning with -D or "-D, and .+ rejects the empty key;
    // for example "foo.bar" passes while "-Dfoo" and "\"-Dfoo" fail.
    private static final Pattern PROPERTY_NAME_PATTERN = Pattern.compile("^(?!\\\"?-D).+"); // Any non-empty string not starting with -D or "-D
    // With matches() the whole value must be matched, and '.' excludes line terminators by
    // default, so an empty value or one containing a newline fails.
    private static final Pattern PROPERTY_VALUE_PATTERN = Pattern.compile(".+"); // Any non-empty string

    private static final String NO_PROPERTIES_DEFINED_MESSAGE_ID = "NUMSPMW0280";
    private static final String NO_PROPERTIES_DEFINED_DETAILS_ID = "NUMSPMW0281";
    private static final String INVALID_PROP_KEY_MESSAGE_ID = "NUMSPME0276";
    private static final String INVALID_PROP_KEY_DETAILS_ID = "NUMSPME0277";
    private static final String INVALID_PROP_VALUE_MESSAGE_ID = "NUMSPME0278";
    private static final String INVALID_PROP_VALUE_DETAILS_ID = "NUMSPME0279";

    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationInstance configurationInstance, final Object oldConfiguration, final Object newConfiguration)
            throws ConfigurationValidationException
    {
        // Both casts assume the framework passes Properties models; any other type fails here with
        // a ClassCastException.
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        Properties oldConfig = (Properties) oldConfiguration;
        Properties newConfig = (Properties) newConfiguration;

        // Test for removal of all properties from the configuration
        if (newConfig.stringPropertyNames().isEmpty())
        {
            List<ValidationMessage> emptyConfigMessages = new ArrayList<ValidationMessage>();
            emptyConfigMessages.add(ValidationMessage.Factory.create(Severity.WARNING, Messages.getMessage(NO_PROPERTIES_DEFINED_MESSAGE_ID), Messages.getMessage(NO_PROPERTIES_DEFINED_DETAILS_ID)));
            return emptyConfigMessages;
        }
        else
        {
            // Unchanged keys are not re-validated, so existing entries that would fail the
            // patterns pass as they are; removed keys are never checked.
            List<String> changedKeys = getChangedKeys(newConfig, oldConfig);

            for (String key : changedKeys)
            {
                // The two checks are independent, so one key can add both a key error and a value
                // error.
                if (!PROPERTY_NAME_PATTERN.matcher(key).matches())
                {
                    messages.add(ValidationMessage.Factory.create(Severity.ERROR, Messages.getMessage(INVALID_PROP_KEY_MESSAGE_ID, key), Messages.getMessage(INVALID_PROP_KEY_DETAILS_ID)));
                }
                if (!PROPERTY_VALUE_PATTERN.matcher(newConfig.getProperty(key)).matches())
                {
                    messages.add(ValidationMessage.Factory.create(Severity.ERROR, Messages.getMessage(INVALID_PROP_VALUE_MESSAGE_ID, key), Messages.getMessage(INVALID_PROP_VALUE_DETAILS_ID)));
                }
            }
            // Any error aborts the whole update, so when the method does return, the list is
            // always empty.
            if (!messages.isEmpty())
            {
                throw new ConfigurationValidationException(messages);
            }
        }
        return messages;
    }

    public Collection<ValidationMessage> validateDeleteConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationInstance configurationInstance, final Object configuration)
    {
        return Collections.emptyList();
    }

    @Override
    public Collection<ValidationMessage> validateNewConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationType configurationType, final Object newConfiguration)
    {
        return Collections.emptyList();
    }

    /**
     * Returns the keys of {@code newConfig} that are missing in {@code oldConfig}
     * or whose value differs from it.
     */
    private static List<String> getChangedKeys(final Properties newConfig, final Properties oldConfig)
    {
        List<String> result = new ArrayList<String>();
        for (String key : newConfig.stringPropertyNames())
        {
            // Example: old {a=1, b=2} and new {a=1, b=3, c=4} give [b, c]; a is unchanged and
            // skipped.
            if (oldConfig.getProperty(key) != null)
            {
                if (!newConfig.get(key).equals(oldConfig.getProperty(key)))
                {
                    result.add(key);
                }
            }
            else
            {
                result.add(key);
            }
        }
        return result;
    }

}
