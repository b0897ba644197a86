package com.zallador.platform.management.nirvana.configuration.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.jvmoptions.JvmOptions;
import com.zallador.platform.management.configuration.spi.CommonJvmOptionsConfigurationManager;
import com.zallador.platform.management.configuration.spi.WrapperAdditionalProperty;
import com.zallador.platform.management.configuration.spi.WrapperAdditionalStripQuotesProperty;
import com.zallador.platform.management.configuration.spi.WrapperConfiguration;
import com.zallador.platform.management.configuration.spi.WrapperProperty;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps -D system properties out of the JVM options model. They are dropped when reading and
 * refused when writing, and stripquotes meta properties are rebuilt on every save.
 */
@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-JVM-OPTIONS", "category=PROCESS", "configuration=${installation}/UniversalMessaging/server/${instance.name}/bin/Server_Common.conf", "overrideConfiguration=${installation}/UniversalMessaging/server/${instance.name}/bin/Custom_Server_Common.conf", "additionalPropertyRegex=(wrapper\\.java\\.additional\\.\\d+)=(-X.*)" })
public class JvmOptionsConfigurationManager extends CommonJvmOptionsConfigurationManager
{

	/** class Logger */
	private static final Logger _logger = LoggerFactory.getLogger(JvmOptionsConfigurationManager.class);

	/** Constant - Wrapper Additional Property with a double quotes at start. */
	private static final String ADDITIONAL_SYS_PROPERTY_WITH_DOUBLE_QUOTES = "\"-D";

	/** Constant - Wrapper Additional Property Regex. */
	private static final String ADDITIONAL_SYS_PROPERTY_REGEX = "-D.*|\\\"-D.*";

	/**  Regular expression of a strip quote property*/
	public static final String PROPERTY_WITH_QUOTES_REGEX = ".*\".*\"";

    /** Prefix added before a wrapper additional property and index value.*/
	public static final String WRAPPER_JAVA_ADDITIONAL_PREFIX = "wrapper.java.additional";

    /** MetaProperty associated with a wrapper additional property. */
	public static final String STRIPQUOTES="stripquotes";

	@Override
	protected JvmOptions wrapperConfigToModel( WrapperConfiguration wrapperConfiguration )
	{
		_logger.debug("JvmOptionsConfigurationManager.wrapperConfigToModel() method called.");

		JvmOptions jvmOptions = super.wrapperConfigToModel(wrapperConfiguration);

		// Create a new instance of JvmOptions.
		JvmOptions filteredJvmOptions = new JvmOptions();

		// A null model or an empty option list yields an empty JvmOptions, never null.
		if ( jvmOptions != null && jvmOptions.getOption() != null && !jvmOptions.getOption().isEmpty()) {
			// Iterate through the jvm options and filter the properties beginning with a quoted "-D"
			for ( String option : jvmOptions.getOption() ) {
				// Only the quoted form is dropped here. For example, "\"-Dname=x\"" is removed and
				// "-Xmx512m" is kept.
				if ( !option.startsWith(ADDITIONAL_SYS_PROPERTY_WITH_DOUBLE_QUOTES) ) {
					// If property does not start with a quoted "-D", it will be added to the filter instance.
					filteredJvmOptions.getOption().add(option);
				}
			}
		}

		return filteredJvmOptions;
	}

	/** Prepares WrapperConfiguration, from JvmOptions, for saving into the actual configuration file
	 *
	 * @param jvmOptions JvmOptions, containing options to save
	 * @param brokerServerProcess RuntimeComponent instance, representing UM server instance
	 * @param encoding the character encoding
	 * @return wrapper configuration representing the added JvmOptions
	 * @throws IOException If any I/O related error occurs.
	 * @throws PlatformManagerException general error occurred
	 */
	@Override
	protected WrapperConfiguration modelToWrapperConfig(
		JvmOptions jvmOptions, RuntimeComponentEx brokerServerProcess, String encoding
	) throws IOException, PlatformManagerException
	{
		_logger.debug("JvmOptionsConfigurationManager.modelToWrapperConfig() method called.");

		WrapperConfiguration resultWrapperConfiguration = new WrapperConfiguration();
		resultWrapperConfiguration = super.modelToWrapperConfig(jvmOptions, brokerServerProcess, encoding);
		// Stripquotes entries are regenerated after the superclass conversion, so each one follows
		// its owning property with that property's current index.
		resultWrapperConfiguration = addStripquotesProperty(resultWrapperConfiguration);

		return resultWrapperConfiguration;
	}

	/** {@inheritDoc} */
	@Override protected boolean acceptWrapperAdditionalProperty( WrapperProperty property )
	{
		// Accepts only a plain additional property with a non-blank key that is neither a -D nor a
		// quoted "-D system property. Existing stripquotes entries are excluded because they are
		// rebuilt on save.
		return (
				property instanceof WrapperAdditionalProperty &&
				!(property instanceof WrapperAdditionalStripQuotesProperty) &&
				!property.getKey().trim().isEmpty() &&
				!property.getKey().startsWith("-D") &&
				!property.getKey().matches(ADDITIONAL_SYS_PROPERTY_REGEX) &&
				!property.getKey().startsWith(ADDITIONAL_SYS_PROPERTY_WITH_DOUBLE_QUOTES)
				);
	}

	/** {@inheritDoc} */
	@Override protected boolean acceptWrapperAdditionalPropertyString( String property )
	{
		// Rejects null, -D and quoted "-D strings, and stripquotes meta properties.
		return (
				property != null &&
				!property.startsWith("-D") &&
				!property.startsWith(ADDITIONAL_SYS_PROPERTY_WITH_DOUBLE_QUOTES) &&
				!property.startsWith(ADDITIONAL_SYS_PROPERTY_REGEX) &&
				!property.startsWith(String.format("\"%s",ADDITIONAL_SYS_PROPERTY_REGEX)) &&
				!isPropertyStripQuotesMetaProperty(property)
				);
	}


	/**
	 * Copies the list without its stripquotes properties and adds a new stripquotes property after every property whose key, or key and value, ends in a quoted part.
	 *
	 * @param resultWrapperConfiguration Configuration list
	 * @return the filtered configuration
	 */
	private WrapperConfiguration addStripquotesProperty(WrapperConfiguration resultWrapperConfiguration)  {
		//Create a new instance of the Wrapper Configration
		WrapperConfiguration filteredWrapConfig = new WrapperConfiguration();

		// Iterate through all the properties in the wrapper configuration
		for (WrapperProperty prop : resultWrapperConfiguration.getProperties()) {
			// If the property is a stripquotes property while iterating through the list, the same property is not added to the new wrapper configured.
			if (!(prop instanceof WrapperAdditionalStripQuotesProperty)) {
				 // Every non-stripquotes property is copied in its original order, and old
				 // stripquotes entries are discarded.
				 filteredWrapConfig.add(prop);

				// A stripquotes property is added to the wrapper configuration if it has double quotes as the last parameter.
				if(prop.getKey().matches(PROPERTY_WITH_QUOTES_REGEX) || (prop.getKey()+prop.getValue()).matches(PROPERTY_WITH_QUOTES_REGEX)){
					String stripquotesProperty ="";
					// The key has the form wrapper.java.additional.<index>.stripquotes. The index
					// is read after the owning property has been added.
					stripquotesProperty = WRAPPER_JAVA_ADDITIONAL_PREFIX+"."+filteredWrapConfig.getAdditionalPropertiesIndex()+"."+STRIPQUOTES;
				 	 filteredWrapConfig.add(new WrapperAdditionalStripQuotesProperty(stripquotesProperty, "TRUE", filteredWrapConfig.getAdditionalPropertiesIndex()));
				}
			}
		}//End of for loop
		return filteredWrapConfig;
	}
}
