package com.zallador.platform.migration.migrators.cwc;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.migrators.AbstractMigrator;
import com.zallador.platform.migration.migrators.PropertyFileMigrator;
import com.zallador.platform.migration.transform.PathTransformer;
import com.zallador.platform.migration.util.CommonMigrationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Merges a source custom_wrapper.conf into a target one, property by property. Each source entry
 * goes to the first matching handler in mergeProperties, and a false return from any handler
 * aborts the whole merge. Include directives are not merged as properties; they are collected and
 * written back as the target footer.
 */
public class CustomWrapperFileMigrator extends PropertyFileMigrator
{

	/**
	 * Keep track of the include directives of source custom_wrapper.conf file .
	 * All this information will be added in target custom_wrapper.conf as a
	 * footer.
	 */
	private String includeDirectives = "";

	/**
	 * When true, the Path Transformer continues working even if referenced
	 * files are missing.
	 */
	private boolean ignoreFileExists;

	private String eventIdentifier = "";

	public CustomWrapperFileMigrator(String sourceDirectory, String destinationDirectory, File sourceFileDirectory, File destinationFileDirectory, Pattern configurationPropertiesFilePattern,
			String sourceVersion, AbstractMigrator parentMigrator)
	{
		super(sourceDirectory, destinationDirectory, sourceFileDirectory, destinationFileDirectory, configurationPropertiesFilePattern, sourceVersion, parentMigrator);
	}

	/**
	 * The order of the checks below matters because the first match wins. Size options are tested
	 * before -X key:value options, so a value that fits both is handled as a size option. The -X
	 * test excludes "-XX", so -XX:key=value values reach their own handler. Values starting with
	 * '%' are tested only after all Java-option and app-parameter checks.
	 */
	@Override
	protected boolean mergeProperties(String sourceDirectory, String targetDirectory, PropertiesConfiguration sourceConfig, PropertiesConfiguration targetConfig)
	{

		logDebug("ENTER: mergeProperties() with arguments %n sourceDirectory -> %s %n targetDirectory ->  %s %n sourceConfig -> %s %n targetConfig -> %s", sourceDirectory, targetDirectory,
				sourceConfig.getFile().getAbsolutePath(), targetConfig.getFile().getAbsolutePath());
		List<String> targetIncludes = getTargetIncludes(targetConfig);
		// A target that already uses include directives is rejected before anything in it is
		// touched, so the merge never mixes its own footer with the target's includes.
		if (!targetIncludes.isEmpty())
		{
			logDebug("Target custom_wrapper.conf located in %s contains the following include directives: %s", targetConfig.getFile(), targetIncludes);
			return false;
		}

		// The source header is copied only when the target has none, so an existing target header
		// always wins.
		if (targetConfig.getLayout().getHeaderComment() == null)
		{
			String sourceHeaderComment = sourceConfig.getLayout().getHeaderComment();
			targetConfig.getLayout().setHeaderComment(sourceHeaderComment);
		}

		Iterator sourceCWCIterator = sourceConfig.getKeys();
		while (sourceCWCIterator.hasNext())
		{

			String cSourceCWCKey = sourceCWCIterator.next().toString();
			String cSourceCWCValue = sourceConfig.getString(cSourceCWCKey);

			logDebug("Start merging source property '%s=%s' into target configuration.", cSourceCWCKey, cSourceCWCValue);

			/**
			 * Requirement : Ignore *.stripquotes properties from merge. They
			 * will be added by the logic which determines if
			 * path-transformation should be applied or not.
			 */
			if (isStripQuotesProperty(cSourceCWCKey))
			{
				logDebug("Skipping merge of source property '%s=%s' because its key ends with '%s'.", cSourceCWCKey, cSourceCWCValue, ".stripquotes");
				continue;
			}

			/**
			 * Requirement: Handle Java options(e.g. System Properties ,-D
			 * options etc.) in a special way in order to avoid creating
			 * duplicates. Different syntax is used across properties i.e. some
			 * have '=' while others have ':' as key-values delimiter.
			 */
			if (isJavaSystemProperty(cSourceCWCKey, cSourceCWCValue))
			{

				logDebug("Source property '%s=%s' will be handled as a Java system property(-D).", cSourceCWCKey, cSourceCWCValue);

				/** Append '=' to system properties to unify with non-standard. */
				if (!cSourceCWCValue.contains("="))
				{
					cSourceCWCValue += "=";
				}

				if (!handleJavaKeyValueOptionProperty(cSourceCWCKey, cSourceCWCValue, "=", sourceConfig, targetConfig, sourceDirectory, targetDirectory))
				{
					logDebug("EXIT: mergeProperties() Unable to merge property with key: %s and value: %s of source: %s. The target configiguration: %s will be restored with its original content.", cSourceCWCKey,
							cSourceCWCValue, sourceConfig.getFile().getAbsolutePath(), targetConfig.getFile().getAbsolutePath());
					return false;
				}

				continue;
			}

			if (isJavaNonStandardSizeOption(cSourceCWCKey, cSourceCWCValue))
			{
				logDebug("Source property '%s=%s' will be handled as a Java non-standard size option i.e. -Xms,-Xms,Xss", cSourceCWCKey, cSourceCWCValue);

				if (!handleJavaNonStandardSizeOptions(cSourceCWCKey, cSourceCWCValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory))
				{
					logDebug("EXIT: mergeProperties() Unable to merge property with key: %s and value: %s of source: %s.The target configiguration: %s will be restored with its original content.", cSourceCWCKey,
							cSourceCWCValue, sourceConfig.getFile().getAbsolutePath(), targetConfig.getFile().getAbsolutePath());
					return false;
				}

				continue;
			}

			if (isJavaNonStandardKeyValueOption(cSourceCWCKey, cSourceCWCValue))
			{
				logDebug("Source property '%s=%s' will be handled as a Java non-standard key-value option(-Xkey:value).", cSourceCWCKey, cSourceCWCValue);

				if (!handleJavaKeyValueOptionProperty(cSourceCWCKey, cSourceCWCValue, ":", sourceConfig, targetConfig, sourceDirectory, targetDirectory))
				{
					logDebug("EXIT: mergeProperties() Unable to merge property with key: %s and value: %s of source: %s.The target configiguration: %s will be restored with its original content.", cSourceCWCKey,
							cSourceCWCValue, sourceConfig.getFile().getAbsolutePath(), targetConfig.getFile().getAbsolutePath());
					return false;
				}

				continue;
			}

			if (isJavaNonStandardXXKeyValueOption(cSourceCWCKey, cSourceCWCValue))
			{
				logDebug("Source property '%s=%s' will be handled as a Java non-standard key-value option(-XX:key=value)", cSourceCWCKey, cSourceCWCValue);

				if (!handleJavaXXKeyValueOptionProperty(cSourceCWCKey, cSourceCWCValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory))
				{
					logDebug("EXIT: mergeProperties() Unable to merge property with key: %s and value: %s of source: %s.The target configiguration: %s will be restored with its original content.", cSourceCWCKey,
							cSourceCWCValue, sourceConfig.getFile().getAbsolutePath(), targetConfig.getFile().getAbsolutePath());
					return false;
				}

				continue;
			}

			if (isWrapperAppParameterProperty(cSourceCWCKey))
			{
				logDebug("Source property '%s=%s' will be handled as a 'wrapper.app.parameter.' property.", cSourceCWCKey, cSourceCWCValue);

				if (!handleWrapperAppParameters(cSourceCWCKey, cSourceCWCValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory))
				{
					logDebug("EXIT: mergeProperties() Unable to merge property with key: %s and value: %s of source: %s.The target configiguration: %s will be restored with its original content.", cSourceCWCKey,
							cSourceCWCValue, sourceConfig.getFile().getAbsolutePath(), targetConfig.getFile().getAbsolutePath());
					return false;
				}

				continue;
			}

			if (CommonMigrationUtil.isIncludeDirective(cSourceCWCKey))
			{
				logDebug("Source property '%s' will be handled as an include directive.", cSourceCWCKey);
				handleIncludeDirectives(cSourceCWCKey, sourceConfig);
				continue;
			}
			
			// Placeholder values are copied without path transformation or renumbering and
			// overwrite any target value under the same key.
			if (isValueStartsWithPlaceholder(cSourceCWCValue))
			{
				logDebug("Source property value '%s=%s' starts with a placeholder, migrate it as-is", cSourceCWCKey, cSourceCWCValue);
				setProperty(cSourceCWCKey, cSourceCWCKey, cSourceCWCValue, sourceConfig, targetConfig);
				continue;
			}

			logDebug("Source property '%s=%s' is NOT of a special type.Generic handling will be used.", cSourceCWCKey, cSourceCWCValue);

			if (!handlePropertyGeneric(cSourceCWCKey, cSourceCWCValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory))
			{
				logDebug("EXIT: mergeProperties() Unable to merge property with key: %s and value: %s of source: %s. The target configiguration: %s will be restored with its original content.", cSourceCWCKey,
						cSourceCWCValue, sourceConfig.getFile().getAbsolutePath(), targetConfig.getFile().getAbsolutePath());
				return false;
			}
		}

		// The footer is replaced, not extended, and it is set only when every property merged. An
		// early false return leaves the footer untouched.
		targetConfig.setFooter(includeDirectives);

		logDebug("EXIT: mergeProperties() Successfully finished properties merge of source:%s and target:%s.", sourceConfig.getFile().getAbsolutePath(), targetConfig.getFile().getAbsolutePath());
		return true;
	}

	/**
	 * Check if a property key ends with '.stripquotes'.
	 * 
	 * @param propertyKey
	 *            Property key to test.
	 * @return Returns true if the key ends with '.stripquotes' or false
	 *         otherwise.
	 */
	private boolean isStripQuotesProperty(String propertyKey)
	{
		if (propertyKey.endsWith(".stripquotes"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Check if a property value defines a Java System property like '-Dkey=value'.
	 * 
	 * @param propertyKey
	 *            Property key to test.
	 * @param propertyValue
	 *            Property value to test.
	 * @return Returns true if the property defines a Java System property,
	 *         otherwise returns false.
	 */
	private boolean isJavaSystemProperty(String propertyKey, String propertyValue)
	{
		if (propertyKey.startsWith("wrapper.java.additional.") && propertyValue.startsWith("-D"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Check if a property defines non-standard Java options. Ones that
	 * specifies a size of an object e.g. 'Xms512M'.
	 * 
	 * @param propertyKey
	 *            Property key to test.
	 * @param propertyValue
	 *            Property value to test.
	 * @return Returns true if the property defines a non-standard Java option
	 *         for size otherwise returns false.
	 */
	private boolean isJavaNonStandardSizeOption(String propertyKey, String propertyValue)
	{
		for (String sizeOptionPrefix : CustomWrapperConfigurationContants.JAVA_NON_STANDARD_SIZE_OPTIONS)
		{
			if (propertyKey.startsWith("wrapper.java.additional.") && propertyValue.startsWith(sizeOptionPrefix))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if a property defines non-standard Java options like
	 * '-Xkey:value'.
	 * 
	 * @param propertyKey
	 *            Property key to test.
	 * @param propertyValue
	 *            Property value to test.
	 * @return Returns true if the property defines a non-standard Java option
	 *         otherwise returns false.
	 */
	private boolean isJavaNonStandardKeyValueOption(String propertyKey, String propertyValue)
	{
		// This matches values such as "-Xloggc:path". A value with no ':' (for example a bare -X
		// flag) fails this test and falls to generic handling.
		if (propertyKey.startsWith("wrapper.java.additional.") && propertyValue.startsWith("-X") && !propertyValue.startsWith("-XX") && propertyValue.contains(":"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Check if a property defines java options like '-XX:key=value'.
	 * 
	 * @param propertyKey
	 *            Property key to test.
	 * @param propertyValue
	 *            Property value to test.
	 * @return Returns true if the property defines a non-standard Java option
	 *         otherwise returns false.
	 */
	private boolean isJavaNonStandardXXKeyValueOption(String propertyKey, String propertyValue)
	{
		// Both ':' and '=' are required, so "-XX:+SomeFlag" does not match here and is merged
		// generically, while "-XX:MaxMetaspaceSize=256m" does match.
		if (propertyKey.startsWith("wrapper.java.additional.") && propertyValue.startsWith("-XX") && propertyValue.contains(":") && propertyValue.contains("="))
		{
			return true;
		}
		return false;
	}

	/**
	 * Check if a property defines command-line parameters should be passed to
	 * the Java application being wrapped.
	 * 
	 * @param propertyKey
	 *            Property key to test.
	 * @return Returns true if the property defines command-line parameter should
	 *         be passed to the Java application being wrapped otherwise returns false.
	 */
	private boolean isWrapperAppParameterProperty(String propertyKey)
	{
		if (propertyKey.startsWith("wrapper.app.parameter."))
		{
			return true;
		}
		return false;
	}

	/**
	 * Add a log entry with log level 'debug'. The entry is prefixed with the
	 * name of this class.
	 * 
	 * @param key
	 *            Format string of the message.
	 */
	private void logDebug(String key, Object... args)
	{
		String message = addMessagePrefix(key, args);
		LogUtil.debug(message);
	}

	/**
	 * Add a log entry with log level 'info'. The entry is prefixed with the
	 * name of this class.
	 * 
	 * @param key
	 *            Format string of the message.
	 */
	private void logInfo(String key, Object... args)
	{
		String message = addMessagePrefix(key, args);
		LogUtil.info(message);
	}

	/**
	 * Create a log message prefixed with the name of this class.
	 * 
	 * @param key
	 *            Format string of the message.
	 */
	private String addMessagePrefix(String key, Object... args)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(String.format("[%s] ", CustomWrapperFileMigrator.class.getName()));
		buffer.append(String.format(key, args));

		return buffer.toString();
	}

	/**
	 * Adds a property key and a value suffixed with '.stripquotes' for a given
	 * key of property.
	 * 
	 * @param keyPrefix
	 *            Property key to associate the '.stripquotes' key with.
	 */
	private void addStripQuotesProperty(String keyPrefix, PropertiesConfiguration config)
	{
		String stripQuotesKey = keyPrefix + ".stripquotes";
		// The value written is always the string "TRUE".
		String stripQuotesValue = Boolean.TRUE.toString().toUpperCase();

		logDebug("Adding property '%s=%s' in configuration.", stripQuotesKey, stripQuotesValue);
		config.setProperty(stripQuotesKey, stripQuotesValue);
	}

	/**
	 * Transform the value of property containing earlier product version specific
	 * locations to the location for current(new) version.
	 * 
	 * @param property
	 *            Property key.
	 * @param propertyValueToTransform
	 *            Property value to transform.
	 * @param sourceConfig
	 *            Source PropertiesConfiguration.
	 * @param targetConfig
	 *            Target PropertiesConfiguration.
	 * @param sourceDirectory
	 *            Source Directory.
	 * @param destinationDirectory
	 *            Destination Directory.
	 * @return Transformed or, in case of failure to transform, original value of
	 *         passed property.
	 */
	private String transformPropertyValue(String property, String propertyValueToTransform, PropertiesConfiguration sourceConfig, PropertiesConfiguration targetConfig, String sourceDirectory,
			String destinationDirectory)
	{
		final PathTransformer transformer = new PathTransformer();
		String transformedPropertyValue = null;

		try
		{

			// Quotes are stripped and restored only when the source key has a true ".stripquotes"
			// companion. For example, "\"C:/sag/x\"" is transformed as C:/sag/x and then
			// re-quoted. Without the flag, the quotes are passed to the transformer as part of the
			// value.
			if (isPropertyValueQuotesStripped(property, sourceConfig))
			{
				boolean isOriginalValueSurroundedWithQuotes = isSurroundedWithQuotes(propertyValueToTransform);

				if (isOriginalValueSurroundedWithQuotes)
				{
					propertyValueToTransform = removeQuotes(propertyValueToTransform);
				}

				transformedPropertyValue = transformer.transform(property, propertyValueToTransform, sourceConfig.getFile(), targetConfig.getFile(), sourceDirectory, destinationDirectory, isIgnoreFileExists());

				if (isOriginalValueSurroundedWithQuotes)
				{
					transformedPropertyValue = addQuotes(transformedPropertyValue);
				}

			} else
			{
				transformedPropertyValue = transformer.transform(property, propertyValueToTransform, sourceConfig.getFile(), targetConfig.getFile(), sourceDirectory, destinationDirectory, isIgnoreFileExists());
			}
		} catch (Throwable t)
		{
			logDebug("Path transformer failed to transform the value of property '%s=%s. Reason: %s'. The untransformed value will be used.", property, propertyValueToTransform, t.getMessage());
			transformedPropertyValue = propertyValueToTransform;
		}

		if (null != transformedPropertyValue)
		{
			logInfo("Using path transformer, the value of the property '%s=%s' has been transformed to '%s'. ", property, propertyValueToTransform, transformedPropertyValue);
		} else
		{
			logInfo("Path transformer was not able to transform the value of the property '%s=%s'. "
					+ "Migration will proceed, only if the property value was empty before the migration, otherwise, the migration will fail.", property, propertyValueToTransform);
			
			//reset the transformedPropertyValue to be able to check on main level which values are not transformed.
			transformedPropertyValue = "";
			
			// Callers detect this failure only through the empty string: an empty result for a
			// non-empty input makes them return false.
			setErrorMessage(String.format("Unable to migrate the value of property '%s=%s'", property, propertyValueToTransform));
		}

		return transformedPropertyValue;
	}

	/**
	 * Remove quotes from a property value.
	 * 
	 * @param propertyValue
	 *            Property value to process.
	 * @return String without quotes.
	 */
	private String removeQuotes(String propertyValue)
	{
		// Each side is stripped independently, so "\"abc" becomes "abc" and "\"" becomes an empty
		// string.
		if (propertyValue.startsWith("\""))
		{
			propertyValue = propertyValue.substring(1, propertyValue.length());
		}

		if (propertyValue.endsWith("\""))
		{
			propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
		}

		return propertyValue;
	}

	/**
	 * Surround given property value in quotes.
	 * 
	 * @param propertyValue
	 *            Property value to surround with quotes.
	 * @return Property value surroundeed with quotes.
	 */
	private String addQuotes(String propertyValue)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("\"");
		buffer.append(propertyValue);
		buffer.append("\"");

		return buffer.toString();
	}

	/**
	 * Check if a string starts and ends with " and returns the respective
	 * boolean value.
	 * 
	 * @param originalValue
	 *            Value to check.
	 * @return Returns <strong>true</strong> if the original value is surrounded
	 *         by quotes otherwise returns false.
	 */
	private static boolean isSurroundedWithQuotes(String originalValue)
	{
		// A single '"' both starts and ends with a quote, so it counts as surrounded. After
		// removal and re-adding it becomes "\"\"".
		if (originalValue.startsWith("\"") && originalValue.endsWith("\""))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Set a property and a '.stripquotes' property with corresponding value to
	 * target configuration. If a previous value for such a key existed it would
	 * be overwritten with the new one. The comment of the source property is
	 * carried over to the target property.
	 */
	private void setProperty(String sourcePropertyKey, String targetPropertyKey, String propertyValue, PropertiesConfiguration sourceConfig, PropertiesConfiguration targetConfig)
	{

		if (!targetConfig.containsKey(targetPropertyKey))
		{
			logDebug("Target configuration does not contain property with key '%s'.", targetPropertyKey);
			logInfo("Adding property '%s=%s' in the target configuration.", targetPropertyKey, propertyValue);
		} else
		{
			logDebug("Target configuration contains property with key '%s'.", targetPropertyKey);
			logDebug("Overriding property '%s' in the target configuration with value '%s'.", targetPropertyKey, propertyValue);
		}

		// The comment is set on the target key even when both lookups give null.
		String propertyComment = sourceConfig.getLayout().getComment(sourcePropertyKey);
		//if source doesn't contain comment for a particular property, comment may be retrieved from target
		if (propertyComment == null)
		{
			propertyComment = targetConfig.getLayout().getComment(targetPropertyKey);
		}
		targetConfig.getLayout().setComment(targetPropertyKey, propertyComment);		

		// The value is written before the stripquotes flag is handled. A flag is only ever added
		// here, never removed, so an existing target ".stripquotes" entry stays even when the
		// source has none.
		targetConfig.setProperty(targetPropertyKey, propertyValue);
		/** Check if old key has 'stripquotes' property set. */
		if (isPropertyValueQuotesStripped(sourcePropertyKey, sourceConfig))
		{
			logDebug("Source property with key '%s' is stripquoted.Adding such for property '%s' in the target config.", sourcePropertyKey, targetPropertyKey);
			addStripQuotesProperty(targetPropertyKey, targetConfig);
		}

	}

	/**
	 * Get 'propertyKey.stripquotes'( where 'propertyKey' is the key of the
	 * property) value from given configuration.
	 * 
	 * @param propertyKey
	 *            Property key to extend with ".stripquotes".
	 * @param config
	 *            Configuration containing a property with stripquotes option to
	 *            read.
	 * @return Returns <strong>true</strong> if property exists and has value
	 *         set to <strong>true</strong>, on all other cases the method
	 *         returns <strong>false<strong>.
	 */
	private boolean isPropertyValueQuotesStripped(String propertyKey, PropertiesConfiguration config)
	{
		boolean isPropertyValueQuotesStripped = false;
		String cSourceCWCStripQuotesKey = propertyKey + ".stripquotes";

		try
		{
			/** Tells if property with given property key uses stripquotes option. */
			isPropertyValueQuotesStripped = config.getBoolean(cSourceCWCStripQuotesKey, false);

		} catch (ConversionException e)
		{
			logDebug("Getting boolean value of property '%s' led to an issue.Reason: %s", cSourceCWCStripQuotesKey, e.getMessage());
		}
		return isPropertyValueQuotesStripped;
	}

	/**
	 * Get the integer number at the end of the property key of given numeric
	 * property. Keys whose last segment is not made of digits only yield 0.
	 * 
	 * @param propertyKey
	 *            Property key of the property for which to get the numeric key
	 *            number.
	 * @return Returns the numeric key suffix for given key, or 0 if there is
	 *         none.
	 */
	private int getNumericPropertyKeyNumber(String propertyKey)
	{

		int keyNumber = 0;
		// With no '.', lastIndexOf gives -1 and the whole key is tested. For example,
		// "wrapper.java.additional.12" gives 12 and "wrapper.ntservice.name" gives 0. A digit run
		// beyond int range makes parseInt throw NumberFormatException, which is not caught here.
		String keyNumberString = propertyKey.substring(propertyKey.lastIndexOf('.') + 1);

		/** Only digit-only suffixes are treated as numbers, so negative numbers are excluded. */
		if (NumberUtils.isDigits(keyNumberString))
		{
			keyNumber = Integer.parseInt(keyNumberString);
		}

		return keyNumber;
	}

	/**
	 * Detects if given property key has positive integer suffix and if so
	 * determines if the target configuration contains property with the same
	 * prefix and value transformed as the one from source configuration. If
	 * such a property does NOT exists,<br/>
	 * then <p>
	 * <ul>
	 * <li>
	 * finds the next available unused <i>propertyKeyPrefix</i> for the source
	 * property.</li>
	 * </p>
	 * <li>adds the new property in the target configuration</li>
	 * <li>if source property uses stripquotes option, the target file will
	 * contain one with the new propertyKeyPrefix</li> </ul>
	 * 
	 * @param sourcePropertyKey
	 *            Property key in order to determine next available key in
	 *            target configuration.
	 * @param sourcePropertyValue
	 *            Property value to transform and determine existence in target
	 *            configuration.
	 * @param sourceConfig
	 *            Source configuration.
	 * @param targetConfig
	 *            Target configuration.
	 * @param sourceDirectory
	 *            Source directory.
	 * @param targetDirectory
	 *            Target directory.
	 */
	private boolean handlePropertyGeneric(String sourcePropertyKey, String sourcePropertyValue, PropertiesConfiguration sourceConfig, PropertiesConfiguration targetConfig, String sourceDirectory,
			String targetDirectory)
	{
		/** Preserve the original source value. */
		String cTransformedSourceCWCValue = transformPropertyValue(sourcePropertyKey, sourcePropertyValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory);

		// An empty result from a non-empty value means transformation failed. An empty source
		// value is allowed through and merged as empty.
		if (cTransformedSourceCWCValue.isEmpty() && !sourcePropertyValue.isEmpty())
		{
			return false;
		}
		// A number of 0 covers both non-numeric keys and keys ending in ".0"; both are merged
		// under their own key.
		if (getNumericPropertyKeyNumber(sourcePropertyKey) > 0 && !sourcePropertyKey.startsWith("wrapper.on_exit."))
		{
			logDebug("Property with key '%s' is detected as numeric.", sourcePropertyKey);
			/**
			 * Check if a similar property exists in target , if yes, do not add
			 * the new property. Individual handling is required for numerical
			 * properties related to wrapper.on_exit. Numbers do have specific
			 * meaning and have to be added with correct value - number.
			 */
			if (!isNumericPropertyValueAvailable(sourcePropertyKey, sourcePropertyValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory))
			{
				// Get the prefix string without key number
				String cSourceCWCKeyPrefix = sourcePropertyKey.substring(0, sourcePropertyKey.lastIndexOf('.') + 1);
				logDebug("A numeric target property which key starts with '%s' and value '%s' was not found."
						+ "Additional numeric property with that prefix and value will be added in the target config.", cSourceCWCKeyPrefix, sourcePropertyValue);

				// Passing null as maxNumber means no upper bound on the existing numbers
				// considered.
				String newPropertyKey = getNextNumericPropertyKey(sourcePropertyKey, targetConfig, null);
				setProperty(sourcePropertyKey, newPropertyKey, cTransformedSourceCWCValue, sourceConfig, targetConfig);
			}

		} else
		/** Property key does not contain numeric suffix. */
		{
			logDebug("Property with key '%s' is detected as non-numeric.", sourcePropertyKey);
			setProperty(sourcePropertyKey, sourcePropertyKey, cTransformedSourceCWCValue, sourceConfig, targetConfig);
		}

		return true;
	}

	/**
	 * Determines if the target configuration contains property with the same
	 * key prefix and value transformed as the one from source configuration.
	 * 
	 * @param sourcePropertyKey
	 *            Property key in order to determine next available key in
	 *            target configuration.
	 * @param sourcePropertyValue
	 *            Property value to transform and determine existence in target
	 *            configuration.
	 * @param sourceConfig
	 *            Source configuration.
	 * @param targetConfig
	 *            Target configuration.
	 * @param sourceDirectory
	 *            Source directory.
	 * @param targetDirectory
	 *            Target directory.
	 * @return Returns <strong>true</strong> If such a property was found in
	 *         target configuration, otherwise returns <strong>false</strong>.
	 *         Also false is returned on <i>internal method error</i>.
	 */
	private boolean isNumericPropertyValueAvailable(String sourcePropertyKey, String sourcePropertyValue, PropertiesConfiguration sourceConfig, PropertiesConfiguration targetConfig, String sourceDirectory,
			String targetDirectory)
	{
		// Only positive values are allowed
		if (getNumericPropertyKeyNumber(sourcePropertyKey) > 0)
		{
			// Get the prefix string without key number
			String cSourceCWCKeyPrefix = sourcePropertyKey.substring(0, sourcePropertyKey.lastIndexOf('.') + 1);
			/** Property value to default if it is file or directory path, transform it. */
			String cTransformedSourceCWCValue = transformPropertyValue(sourcePropertyKey, sourcePropertyValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory);

			// This uses the same failure rule as handlePropertyGeneric: an empty transform of a
			// non-empty value counts as "not available".
			if (cTransformedSourceCWCValue.isEmpty() && !sourcePropertyValue.isEmpty())
			{
				return false;
			}
			// Check if property value exists in target configuration
			Iterator targetCWCPropertiesIterator = targetConfig.getKeys();

			while (targetCWCPropertiesIterator.hasNext())
			{
				String cTargetCWCPropertyKey = targetCWCPropertiesIterator.next().toString();
				String cTargetCWCPropertyValue = targetConfig.getString(cTargetCWCPropertyKey);
				logDebug("Iterating over target configuration property '%s=%s'.", cTargetCWCPropertyKey, cTargetCWCPropertyValue);
				// The prefix keeps its trailing dot, so "wrapper.java.additional." matches ".3"
				// and also ".3.stripquotes". The latter holds "TRUE" and can match only a source
				// value that transforms to "TRUE".
				if (!cTargetCWCPropertyKey.startsWith(cSourceCWCKeyPrefix))
				{
					continue;
				}
				logDebug("Checking if target configuration property starts with '%s' and has value of either '%s' or '%s'.", cSourceCWCKeyPrefix, sourcePropertyValue, cTransformedSourceCWCValue);
				/** Property value to default if it is file or directory path, transform it. */
				String cTransformedTargetCWCPropertyValue = transformPropertyValue(cTargetCWCPropertyKey, cTargetCWCPropertyValue, targetConfig, targetConfig, targetDirectory, targetDirectory);

				if (cTransformedTargetCWCPropertyValue.equals(cTransformedSourceCWCValue))
				{
					logDebug("Found a numeric target property '%s' which value '%s' is the same as " + "that of the source numeric property.", cTargetCWCPropertyKey, cTargetCWCPropertyValue);
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isValueStartsWithPlaceholder(String value)
	{
		// This is a '%' prefix test only. For example, "%WRAPPER_HOME%/lib" counts, while
		// "lib/%X%" does not.
		return value.startsWith("%");
	}

	/**
	 * Detects the next available(unused) property key based on the one provided
	 * as an argument and using the following logic.<br/>
	 * <ul>
	 * <li>If the property key contains numeric suffix then ...</li>
	 * <li>get the <i>propertyKeyPrefix</i> without integer number</li>
	 * <li>if the property key is used in wrapper.conf or the target
	 * configuration, then...</li>
	 * <li>find the maximal number(lets call it <i>suffixNumber</i>) which is
	 * suffix for any property key starting with <i>propertyKeyPrefix</i>,
	 * below <i>maxNumber</i> if given.</li>
	 * <li>increase the <i>suffixNumber</i> to get the next property key</li>
	 * <li>else return the property key itself</li>
	 * <li>else return <strong>null</strong> if it does not have numeric suffix</li>
	 * </ul>
	 * 
	 * @param propertyKey
	 *            Property key to find next available key.
	 * @return Returns next available property key, on internal error i.e. corrupted
	 *         configuration, the method returns <strong>null</strong>.
	 */
	private String getNextNumericPropertyKey(String propertyKey, PropertiesConfiguration targetConfig, Integer maxNumber)
	{

		logDebug("ENTER:getNextNumericPropertyKey() -> Calculating next available numeric property key for '%s' in '%s'.", propertyKey, targetConfig.getFile().getAbsolutePath());

		String nextPropertyKey = null;

		/** Negative numbers are not valid. */
		if (getNumericPropertyKeyNumber(propertyKey) > 0)
		{
			/** Get the prefix string without key number. */
			String nextPropertyKeyPrefix = propertyKey.substring(0, propertyKey.lastIndexOf('.') + 1);

			/** Keep the last(i.e. biggest) property key number with given prefix.*/
			int nextPropertyNumber = 0;

			// The wrapper.conf beside the target is read as well, so a new key collides neither
			// with the generated wrapper.conf nor with the target file.
			File wrapperConfFile = new File(targetConfig.getFile().getParentFile(), "wrapper.conf");
			/**
			 * Load the generated wrapper.conf in order to get all
			 * properties.
			 */
			PropertiesConfiguration wrapperConfig = new CustomWrapperConfiguration();

			try
			{
				wrapperConfig.load(wrapperConfFile);
			} catch (ConfigurationException e)
			{
				logDebug("Failed to configuration file %s.Reason: %s", wrapperConfFile.getAbsolutePath(), e.getMessage());
				return null;
			}

			/**
			 * If the key is used neither in wrapper.conf nor in the target
			 * configuration, then return the same key.
			 */
			if (!wrapperConfig.containsKey(propertyKey) && !targetConfig.containsKey(propertyKey))
			{
				logDebug("Property with key '%s' is free.Returning is as next numeric property.", propertyKey);
				return propertyKey;
			}

			/** Iterate over all properties of wrapper.conf. */
			Iterator wrapperConfigIterator = wrapperConfig.getKeys();
			// ".stripquotes" keys under the prefix end in a non-digit segment, count as 0 and so
			// never raise the maximum.
			while (wrapperConfigIterator.hasNext())
			{
				String cWrapperConfigKey = wrapperConfigIterator.next().toString();
				if (cWrapperConfigKey.startsWith(nextPropertyKeyPrefix))
				{
					int cWrapperConfigKeyNumber = getNumericPropertyKeyNumber(cWrapperConfigKey);
					/** Keep the maximal number. */
					if (cWrapperConfigKeyNumber > nextPropertyNumber)
					{
						// Numbers at or above the maximum are not considered
						if (null != maxNumber)
						{
							// maxNumber is exclusive and caps only the existing numbers. For
							// example, with ".5", ".12" and ".31" in use and maxNumber 30, the
							// result is ".13". With ".29" in use, the result is ".30".
							if (cWrapperConfigKeyNumber < maxNumber)
								nextPropertyNumber = cWrapperConfigKeyNumber;
						} else
						{
							nextPropertyNumber = cWrapperConfigKeyNumber;
						}
					}
				}
			}

			/** Iterate over custom_wrapper.conf properties. */
			Iterator cwcConfigIterator = targetConfig.getKeys();
			while (cwcConfigIterator.hasNext())
			{
				String cCWCConfigKey = cwcConfigIterator.next().toString();
				if (cCWCConfigKey.startsWith(nextPropertyKeyPrefix))
				{
					int cCWCConfigKeyNumber = getNumericPropertyKeyNumber(cCWCConfigKey);
					/** Keep the maximal number. */
					if (cCWCConfigKeyNumber > nextPropertyNumber)
					{
						// Numbers at or above the maximum are not considered
						if (null != maxNumber)
						{
							if (cCWCConfigKeyNumber < maxNumber)
								nextPropertyNumber = cCWCConfigKeyNumber;
						} else
						{
							nextPropertyNumber = cCWCConfigKeyNumber;
						}
					}
				}
			}

			/** Get next available property key by increasing the maximal key number. */
			nextPropertyKey = nextPropertyKeyPrefix + ++nextPropertyNumber;
			logDebug("Next available property key is '%s'.", nextPropertyKey);
		}

		return nextPropertyKey;
	}

	/**
	 * If a Java non-standard size option is being handled and if such a
	 * wrapper.java.additional is present in the target configuration the value
	 * of that property must be changed if it is different from the source
	 * value. Override the property's value in the target configuration file,
	 * if such already exists with different value.
	 * 
	 * @param sourcePropertyKey
	 *            Property key in order to determine next available key in
	 *            target configuration.
	 * @param sourcePropertyValue
	 *            Property value to transform and determine existence in target
	 *            configuration.
	 * @param sourceConfig
	 *            Source configuration.
	 * @param targetConfig
	 *            Target configuration.
	 * @param sourceDirectory
	 *            Source directory.
	 * @param targetDirectory
	 *            Target directory.
	 * @return Returns <strong>true</strong> on success, otherwise returns
	 *         <strong>false</strong>.
	 */
	private boolean handleJavaNonStandardSizeOptions(String sourcePropertyKey, String sourcePropertyValue, PropertiesConfiguration sourceConfig, PropertiesConfiguration targetConfig, String sourceDirectory,
			String targetDirectory)
	{

		for (String sizeOptionPrefix : CustomWrapperConfigurationContants.JAVA_NON_STANDARD_SIZE_OPTIONS)
		{
			if (sourcePropertyKey.startsWith("wrapper.java.additional.") && sourcePropertyValue.startsWith(sizeOptionPrefix))
			{
				Iterator targetConfigKeys = targetConfig.getKeys();

				while (targetConfigKeys.hasNext())
				{
					String cTargetConfigKey = targetConfigKeys.next().toString();
					String cTargetConfigValue = targetConfig.getString(cTargetConfigKey);
					/**
					 * This option is about to be added but custom_wrapper.conf
					 * contains such an option with different value. Override
					 * the value in the target configuration file.
					 */
					if (cTargetConfigKey.startsWith("wrapper.java.additional.") && cTargetConfigValue.startsWith(sizeOptionPrefix) && !cTargetConfigValue.equals(sourcePropertyValue))
					{
						setProperty(sourcePropertyKey, cTargetConfigKey, sourcePropertyValue, sourceConfig, targetConfig);
						return true;
					}
				}

				if (!handlePropertyGeneric(sourcePropertyKey, sourcePropertyValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * <ul>
	 * <li>If a java non-standard option('-Xkey:value') is being migrated from
	 * source configuration then...</li>
	 * <li>the method tests if such already exists in target configuration.</li>
	 * <li>Override the property's value in the target configuration file, if
	 * such already exists with different value.</li>
	 * <li>If the property does not exist in the target config file, add it.</li>
	 * </ul>
	 * 
	 * @param sourcePropertyKey
	 *            Property key in order to determine next available key in
	 *            target configuration.
	 * @param sourcePropertyValue
	 *            Property value to transform and determine existence in target
	 *            configuration.
	 * @param keyValueDelimiter
	 *            Character which is used to separate key from the value.
	 * @param sourceConfig
	 *            Source configuration.
	 * @param targetConfig
	 *            Target configuration.
	 * @param sourceDirectory
	 *            Source directory.
	 * @param targetDirectory
	 *            Target directory.
	 * @return Returns <strong>true</strong> on success, otherwise returns
	 *         <strong>false</strong>.
	 */
	private boolean handleJavaKeyValueOptionProperty(String sourcePropertyKey, String sourcePropertyValue, String keyValueDelimiter, PropertiesConfiguration sourceConfig, PropertiesConfiguration targetConfig,
			String sourceDirectory, String targetDirectory)
	{

		// The split is at the first delimiter. For example, "-Dfoo=a=b" gives key "-Dfoo" and
		// value "a=b", and "-Xloggc:C:/x" gives "-Xloggc" and "C:/x".
		String sourceJavaOptionKey = sourcePropertyValue.substring(0, sourcePropertyValue.indexOf(keyValueDelimiter));
		String sourceJavaOptionValue = sourcePropertyValue.substring(sourcePropertyValue.indexOf(keyValueDelimiter) + 1);

		/** Property value to default if it is file or directory path, transform it. */
		String transformedSourceJavaOptionValue = transformPropertyValue(sourcePropertyKey, sourceJavaOptionValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory);

		if (transformedSourceJavaOptionValue.isEmpty() && !sourceJavaOptionValue.isEmpty())
		{
			return false;
		}

		StringBuffer newJavaOption = new StringBuffer();
		newJavaOption.append(sourceJavaOptionKey);
		newJavaOption.append(keyValueDelimiter);
		newJavaOption.append(transformedSourceJavaOptionValue);

		/**
		 * Iterate over target configuration in order to determine if such a
		 * java option property exists in the target.
		 */
		Iterator targetConfigKeys = targetConfig.getKeys();
		while (targetConfigKeys.hasNext())
		{

			String cTargetConfigKey = targetConfigKeys.next().toString();
			String cTargetConfigValue = targetConfig.getString(cTargetConfigKey);
			// The target's own delimiter is chosen from its value type, so a -D target entry is
			// split at '=' and an -X entry at ':'.
			String cTargetConfigDelimiter = "=";

			if (isJavaNonStandardKeyValueOption(cTargetConfigKey, cTargetConfigValue) || isJavaNonStandardSizeOption(cTargetConfigKey, cTargetConfigValue))
				cTargetConfigDelimiter = ":";

			// Only -X key:value and -D key=value target entries are compared here; size and -XX entries are
			// never matched, and ".stripquotes" keys are skipped.
			if (!(isStripQuotesProperty(cTargetConfigKey)) && (isJavaNonStandardKeyValueOption(cTargetConfigKey, cTargetConfigValue)
					|| isJavaSystemProperty(cTargetConfigKey, cTargetConfigValue)) && cTargetConfigValue.contains(cTargetConfigDelimiter))
			{
				String cTargetJavaOptionKey = cTargetConfigValue.substring(0, cTargetConfigValue.indexOf(cTargetConfigDelimiter));
				if (cTargetJavaOptionKey.equals(sourceJavaOptionKey))
				{
					String cTargetJavaOptionValue = cTargetConfigValue.substring(cTargetConfigValue.indexOf(keyValueDelimiter) + 1);
					// If the transformed values are equal, then both old/new
					// are same and we need not change
					String cTransformedTargetJavaOptionValue = transformPropertyValue(cTargetConfigKey, cTargetJavaOptionValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory);

					// An existing key is reused, so a match keeps the target's numbering. Equal
					// transformed values leave the target entry as it is.
					if (!cTransformedTargetJavaOptionValue.equals(transformedSourceJavaOptionValue))
						setProperty(sourcePropertyKey, cTargetConfigKey, newJavaOption.toString(), sourceConfig, targetConfig);

					return true;
				}
			}
		}

		// With no target entry for this option key, the rebuilt option is merged generically,
		// which may renumber it.
		if (!handlePropertyGeneric(sourcePropertyKey, newJavaOption.toString(), sourceConfig, targetConfig, sourceDirectory, targetDirectory))
		{
			return false;
		}

		return true;
	}

	/**
	 * <ul>
	 * <li>If a java non-standard option('-XX:key=value') is being migrated from
	 * source configuration then the method tests if such already exists in target configuration.</li>
	 * <li>If such is found in the target then override the property's value to
	 * new value if it is present in source configuration aswell.</li>
	 * <li>If the property does not exist in the target config file, add it.</li>
	 * </ul>
	 * 
	 * @param sourcePropertyKey
	 *            Property key in order to determine next available key in
	 *            target configuration.
	 * @param sourcePropertyValue
	 *            Property value to transform and determine existence in target
	 *            configuration.
	 * @param sourceConfig
	 *            Source configuration.
	 * @param targetConfig
	 *            Target configuration.
	 * @param sourceDirectory
	 *            Source directory.
	 * @param targetDirectory
	 *            Target directory.
	 * @return Returns <strong>true</strong> on success, otherwise returns
	 *         <strong>false</strong>.
	 */
	private boolean handleJavaXXKeyValueOptionProperty(String sourcePropertyKey, String sourcePropertyValue, PropertiesConfiguration sourceConfig, PropertiesConfiguration targetConfig, String sourceDirectory,
			String targetDirectory)
	{

		String keyValueDelimiter = "=";
		String sourceJavaOptionKey = sourcePropertyValue.substring(0, sourcePropertyValue.indexOf(keyValueDelimiter));
		// The split is at the first '='. For example, "-XX:MaxMetaspaceSize=256m" gives key
		// "-XX:MaxMetaspaceSize" and value "256m".
		String sourceJavaOptionValue = sourcePropertyValue.substring(sourcePropertyValue.indexOf(keyValueDelimiter) + 1);

		/** Property value to default if it is file or directory path, transform it. */
		String transformedSourceJavaOptionValue = transformPropertyValue(sourcePropertyKey, sourceJavaOptionValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory);

		if (transformedSourceJavaOptionValue.isEmpty() && !sourceJavaOptionValue.isEmpty())
		{
			return false;
		}

		StringBuilder newJavaOption = new StringBuilder();
		newJavaOption.append(sourceJavaOptionKey);
		newJavaOption.append(keyValueDelimiter);
		newJavaOption.append(transformedSourceJavaOptionValue);

		/**
		 * Iterate over target configuration in order to determine if such a
		 * java option property exists in the target.
		 */
		Iterator targetConfigKeys = targetConfig.getKeys();
		while (targetConfigKeys.hasNext())
		{

			String cTargetConfigKey = targetConfigKeys.next().toString();
			String cTargetConfigValue = targetConfig.getString(cTargetConfigKey);
			String cTargetJavaOptionKey = null;

			// Every target value containing '=' is compared, not only wrapper.java.additional
			// entries.
			if (cTargetConfigValue.contains(keyValueDelimiter))
			{
				cTargetJavaOptionKey = cTargetConfigValue.substring(0, cTargetConfigValue.indexOf(keyValueDelimiter));
			}

			if (null != cTargetJavaOptionKey && sourceJavaOptionKey.equals(cTargetJavaOptionKey))
			{
				String cTargetJavaOptionValue = cTargetConfigValue.substring(cTargetConfigValue.indexOf(keyValueDelimiter) + 1);
				/** Transform non-standard wrapper.java.additonal property value. */
				String cTransformedTargetJavaOptionValue = transformPropertyValue(cTargetConfigKey, cTargetJavaOptionValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory);

				// If the transformed values are equal, then both old/new are
				// same and we need not change
				if (!cTransformedTargetJavaOptionValue.equals(transformedSourceJavaOptionValue))
					setProperty(sourcePropertyKey, cTargetConfigKey, newJavaOption.toString(), sourceConfig, targetConfig);

				return true;
			}

		}

		if (!handlePropertyGeneric(sourcePropertyKey, newJavaOption.toString(), sourceConfig, targetConfig, sourceDirectory, targetDirectory))
		{
			return false;
		}

		return true;
	}

	/**
	 * <ul>
	 * <li>If source property is wrapper.app.parameter.%index% , handle it in a
	 * special way. The Java main class to execute is included into the
	 * wrapper.conf file. wrapper.app.parameter.2 and wrapper.app.parameter.32
	 * hold parameter counts and are not merged; wrapper.app.parameter.1,
	 * wrapper.app.parameter.30 and wrapper.app.parameter.31 are copied as they
	 * are.</li>
	 * <li>If source or target wrapper.conf does not use "WrapperStartStopApp"
	 * as main class then skip creating new property/parameter and log it</li>
	 * <li>Otherwise get the parameter number from source key, compare it with
	 * 30 and choose the count property accordingly.</li>
	 * <li>Find the next available key number in the target configuration /w
	 * wrapper.conf property keys.</li>
	 * <li>Add the new property in the target configuration</li>
	 * <li>Increase the value of the corresponding count property in target
	 * config by one</li>
	 * </ul>
	 * 
	 * @param sourcePropertyKey
	 *            Property key to migrate to target CW file.
	 * @param sourcePropertyValue
	 *            Property value to transform and determine existence in target
	 *            configuration.
	 * @param sourceConfig
	 *            Source configuration.
	 * @param targetConfig
	 *            Target configuration.
	 * @param sourceDirectory
	 *            Source directory.
	 * @param targetDirectory
	 *            Target directory.
	 * @return Returns <strong>true</strong> on success or skip, otherwise
	 *         returns <strong>false</strong>.
	 */
	private boolean handleWrapperAppParameters(String sourcePropertyKey, String sourcePropertyValue, PropertiesConfiguration sourceConfig, PropertiesConfiguration targetConfig, String sourceDirectory,
			String targetDirectory)
	{

		if (sourcePropertyKey.startsWith("wrapper.app.parameter."))
		{
			File sourceWrapperConfFile = new File(sourceConfig.getFile().getParentFile(), "wrapper.conf");
			CustomWrapperConfiguration sourceWrapperConfig = new CustomWrapperConfiguration();

			try
			{
				sourceWrapperConfig.load(sourceWrapperConfFile);
			} catch (ConfigurationException e)
			{
				logDebug("Failed to configuration file %s.Reason: %s", sourceWrapperConfFile.getAbsolutePath(), e.getMessage());
				return false;
			}

			File targetWrapperConfFile = new File(targetConfig.getFile().getParentFile(), "wrapper.conf");
			CustomWrapperConfiguration targetWrapperConfig = new CustomWrapperConfiguration();
			try
			{
				targetWrapperConfig.load(targetWrapperConfFile);
			} catch (ConfigurationException e)
			{
				logDebug("Failed to load configuration file %s.Reason: %s", targetWrapperConfFile.getAbsolutePath(), e.getMessage());
				return false;
			}
			// Get the main java class value
			String sourceWrapperJavaMainClass = sourceWrapperConfig.getString("wrapper.java.mainclass");
			String targetWrapperJavaMainClass = targetWrapperConfig.getString("wrapper.java.mainclass");

			// Both wrapper.conf files must name WrapperStartStopApp. Otherwise app parameters are
			// skipped and true is returned, so the merge continues.
			if ("org.tanukisoftware.wrapper.WrapperStartStopApp".equals(sourceWrapperJavaMainClass) && sourceWrapperJavaMainClass.equals(targetWrapperJavaMainClass))
			{

				// The two count properties are not copied; they are recomputed below as parameters
				// are added.
				if (sourcePropertyKey.equals("wrapper.app.parameter.2")
						|| sourcePropertyKey.equals("wrapper.app.parameter.32"))
				{
					logDebug("Skipping merge of property '%s'.It sets the number of parameters " + "which will be automatically increased if new app parameters are added.", sourcePropertyKey);
					return true;
				}
				/**
				 * if wrapper.app.parameter.1, wrapper.app.parameter.30 or
				 * wrapper.app.parameter.31 then set value of property as source
				 * property value.
				 */
				if (sourcePropertyKey.equals("wrapper.app.parameter.1")
						|| sourcePropertyKey.equals("wrapper.app.parameter.30")
						|| sourcePropertyKey.equals("wrapper.app.parameter.31"))
				{
					logDebug("Detected '%s' which should NOT be handled as numeric property.", sourcePropertyKey);
					setProperty(sourcePropertyKey, sourcePropertyKey, sourcePropertyValue, sourceConfig, targetConfig);
					return true;
				}

				// Check if a similar property exists in target , if yes, do not
				// add the new property.
				if (!isNumericPropertyValueAvailable(sourcePropertyKey, sourcePropertyValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory))
				{
					logDebug("Property with key '%s' is detected as numeric.", sourcePropertyKey);

					int sourcePropertyKeyNumber = getNumericPropertyKeyNumber(sourcePropertyKey);
					String appParameterCountKey = null;
					String nextPropertyKey = null;

					// Parameters numbered below 30 are counted in
					// wrapper.app.parameter.2, the others in
					// wrapper.app.parameter.32
					if (sourcePropertyKeyNumber < Integer.parseInt("30"))
					{
						appParameterCountKey = "wrapper.app.parameter.2";
						nextPropertyKey = getNextNumericPropertyKey(sourcePropertyKey, targetConfig, Integer.valueOf("30"));
					} else
					{
						appParameterCountKey = "wrapper.app.parameter.32";
						nextPropertyKey = getNextNumericPropertyKey(sourcePropertyKey, targetConfig, null);
					}

					// Change the app parameter count in target configuration.
					String appParametersCountString = targetConfig.getString(appParameterCountKey);
					if (null == appParametersCountString)
						appParametersCountString = targetWrapperConfig.getString(appParameterCountKey);

					// A count missing from both files, or one that is not a number, makes parseInt
					// throw NumberFormatException, which is not caught here.
					Integer appParametersCount = Integer.parseInt(appParametersCountString) + 1;
					setProperty(appParameterCountKey, appParameterCountKey, appParametersCount.toString(), sourceConfig, targetConfig);

					String cTransformedSourceCWCValue = transformPropertyValue(sourcePropertyKey, sourcePropertyValue, sourceConfig, targetConfig, sourceDirectory, targetDirectory);

					// Here any empty result fails, including one from an empty source value,
					// unlike handlePropertyGeneric.
					if (cTransformedSourceCWCValue.isEmpty())
					{
						return false;
					}
					setProperty(sourcePropertyKey, nextPropertyKey, cTransformedSourceCWCValue, sourceConfig, targetConfig);
				} else
				{
					logDebug("Property with key '%s' is detected as non-numeric.", sourcePropertyKey);
				}
			} else
			{
				logDebug("Skipping merge of 'wrapper.app.parameter.' properties as value of '%s' is not as expected i.e. '%s' in the source or target %s file.", "wrapper.java.mainclass",
						"org.tanukisoftware.wrapper.WrapperStartStopApp", "wrapper.conf");
				return true;
			}

			return true;
		}

		// This is reached only for keys without the "wrapper.app.parameter." prefix.
		return false;
	}

	/**
	 * Keep all include directives of custom_wrapper.conf. This property will be
	 * used to set a footer in the target file with the content of all included
	 * directives from source. This way all original includes will be
	 * preserved(every destination file must have same behavior as source).
	 * 
	 * @param includeDirective
	 *            Include directive include
	 *            'include.location/additional_configuration.conf'.
	 * @param sourceConfig
	 *            Source configuration file.
	 */
	private void handleIncludeDirectives(String includeDirective, PropertiesConfiguration sourceConfig)
	{

		String includeDirectiveComment = sourceConfig.getLayout().getComment(includeDirective);

		if (includeDirectiveComment != null)
		{
			// A directive's comment is written on the line before it, and each entry ends with the
			// platform line separator.
			includeDirectives += includeDirectiveComment + System.lineSeparator();
		}

		includeDirectives += includeDirective + System.lineSeparator();
	}

	/**
	 * Detect and return a list of included directives in target custom_wrapper
	 * file.<br>
	 * If such ones exist, the merge is stopped to prevent unforeseen behavior.
	 * 
	 * @param targetConfig
	 *            Target configuration file.
	 * @return List of included directives in target custom wrapper file.
	 */
	private List<String> getTargetIncludes(PropertiesConfiguration targetConfig)
	{

		Iterator<String> targetConfigKeysIterator = targetConfig.getKeys();
		List<String> targetIncludeDirectives = new ArrayList<String>();

		while (targetConfigKeysIterator.hasNext())
		{
			String targetConfigKey = targetConfigKeysIterator.next().toString();

			if (CommonMigrationUtil.isIncludeDirective(targetConfigKey))
				targetIncludeDirectives.add(targetConfigKey);
		}

		return targetIncludeDirectives;
	}

	/**
	 * @return the value that tells if communicate to Path Transformer to
	 *         continue on file not exists
	 */
	public boolean isIgnoreFileExists()
	{
		return ignoreFileExists;
	}

	/**
	 * @param ignoreFileExist
	 *            the desired value of the ignoreFileExists
	 */
	public void setIgnoreFileExist(boolean ignoreFileExist)
	{
		this.ignoreFileExists = ignoreFileExist;
	}	
}
