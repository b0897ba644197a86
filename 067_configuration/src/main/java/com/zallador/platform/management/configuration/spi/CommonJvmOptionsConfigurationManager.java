/*
 * Translates between a JvmOptions model and the additional properties of a wrapper configuration,
 * including the stripquotes meta properties tied to them. To write the model, modelToWrapperConfig
 * reads the base wrapper file and the custom wrapper file, drops options the base file already
 * holds, strips the managed entries from the custom content and numbers the remaining options
 * after the highest unmanaged index. To read it back, wrapperConfigToModel turns managed entries
 * into option strings. A managed entry is an additional property with a non-blank key that does
 * not start with -D or a quoted -D. A stripquotes option is linked to its partner option through
 * the partner's index.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.jvmoptions.JvmOptions;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * With ConfigurationPolicy.REQUIRE the component is activated only when a configuration for it
 * exists.
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonJvmOptionsConfigurationManager extends CommonWrapperAdditionalPropertiesConfigurationManager<JvmOptions> {

	/**
	 * Matches a trimmed option that starts with -X, optionally after a double quote, and has
	 * stripquotes after at least one more character, e.g. -Xss512k.stripquotes=TRUE; -D options
	 * never match.
	 */
	protected static final Pattern ADDITIONAL_PROPERTY_STRIPQUOTES_REGEX = Pattern.compile("(\"?)-X.*?.stripquotes.*?");

	public CommonJvmOptionsConfigurationManager() {
		super(new JvmOptionsWrapperPropertyFactory());
	}

	/**
	 * Group 1 of the key match is parsed as the index and the whole raw value becomes the first
	 * constructor argument, the same form modelToWrapperConfig uses for new options; a non-numeric
	 * group makes Integer.parseInt throw NumberFormatException.
	 */
	private static class JvmOptionsWrapperPropertyFactory extends WrapperPropertyFactory {
		@Override
		protected WrapperProperty parseWrapperAdditionalProperty(final String value, final MatchResult keyMatcher) {
			final String propertyIndex = keyMatcher.group(1);
			final int index = Integer.parseInt(propertyIndex);

			return new WrapperAdditionalProperty(value, null, index);
		}
	}

	@Override
	public ConfigurationType getConfigurationType() {
		return ConfigurationTypesFactory.createCommonJvmOptions();
	}

	/**
	 * Builds the custom wrapper configuration from the given JVM options.
	 * <p>
	 * Options already present in the wrapper configuration are skipped, the managed properties of the custom
	 * configuration are replaced by the remaining options (appended after the highest unmanaged index), and valid
	 * stripquotes meta properties are added for their partner properties. Without options all managed properties
	 * are removed.
	 */
	@Override
	protected WrapperConfiguration modelToWrapperConfig(final JvmOptions jvmOptions, final RuntimeComponentEx runtimeComponent, final String encoding) throws FileNotFoundException,
	IOException, PlatformManagerException {

		final File customWrapperConfigFile = resolve(getCustomWrapperConfigPathRaw(), runtimeComponent);
		final File wrapperConfigFile = resolve(getWrapperConfigPathRaw(), runtimeComponent);

		// Both files are also kept as read, because the stripquotes checks later need to see what
		// each file held before any managed entry was removed.
		final WrapperConfiguration wrapperFileConfiguration = new WrapperConfiguration();
		readIntoIntermediateModel(wrapperConfigFile, encoding, wrapperFileConfiguration);

		final WrapperConfiguration customWrapperConfiguration = new WrapperConfiguration();
		readIntoIntermediateModel(customWrapperConfigFile, encoding, customWrapperConfiguration);

		// we need a wrapperConfiguration where all managed properties will be removed
		final WrapperConfiguration wrapperMaxIndex = new WrapperConfiguration();
		readIntoIntermediateModel(wrapperConfigFile, encoding, wrapperMaxIndex);
		// Only the base file has been read at this point, so only options already in the base
		// wrapper file count as duplicates; the custom file is merged in afterwards, so options
		// that sit in the custom file are kept and rewritten.
		final List<String> options = filterOptions(jvmOptions, wrapperMaxIndex);
		readIntoIntermediateModel(customWrapperConfigFile, encoding, wrapperMaxIndex);
		// With the managed entries gone, the index taken from this merged model reflects only
		// unmanaged entries of both files. New options are numbered after it through an
		// AtomicInteger, a counter the lambda below can change: if the index is 3, the first kept
		// option gets 4 and the next gets 5.
		removeManagedProperties(wrapperMaxIndex);

		// now since we have a wrapper Configuration that contains ALL options and properties that are NOT managed we can
		// calculate the max Index
		final AtomicInteger maxIndex = new AtomicInteger(wrapperMaxIndex.getAdditionalPropertiesIndex());

		// now we can edit the result wrapperConfiguration
		final WrapperConfiguration resultWrapperConfiguration = new WrapperConfiguration();
		// The result starts from the custom file alone, minus its managed entries, so entries of
		// the base file are never copied into it.
		readIntoIntermediateModel(customWrapperConfigFile, encoding, resultWrapperConfiguration);
		removeManagedProperties(resultWrapperConfiguration);

		// Plain options must be added first, because the stripquotes pass looks up each partner
		// option by key in resultWrapperConfiguration. A stripquotes option passes only if the
		// base file has no stripquotes entry for its partner and the partner is managed. Its meta
		// property takes the partner's index from the result, or from the base file when the
		// result has no partner.
		if (options != null && !options.isEmpty()) {
			// add the options with increasing indices first, then the valid stripquotes meta properties for them
			options.stream().filter(this::acceptWrapperAdditionalPropertyString).filter(so -> !isPropertyStripQuotesMetaProperty(so))
			.forEach(so -> resultWrapperConfiguration.add(new WrapperAdditionalProperty(so, null, maxIndex.incrementAndGet())));
			options.stream().filter(this::acceptWrapperAdditionalStripQuotesPropertyString)
			.filter(so -> isStripQuotesPropertyNotExisting(so, wrapperFileConfiguration, customWrapperConfiguration, resultWrapperConfiguration))
			.filter(so -> isStripQuotesPropertyValid(so, wrapperFileConfiguration, resultWrapperConfiguration))
			.map(so -> Optional.ofNullable(createValidStripQuotesProperty(so, resultWrapperConfiguration))
					.orElseGet(() -> createValidStripQuotesProperty(so, wrapperFileConfiguration)))
			.forEach(sp -> resultWrapperConfiguration.add(sp));
		}
		else {
			// No option is added, so the result keeps only the custom file's unmanaged entries,
			// stripquotes entries among them.
			resultWrapperConfiguration.getProperties().removeIf(this::acceptWrapperAdditionalProperty);
		}
		return resultWrapperConfiguration;
	}

	/**
	 * Keeps the requested options in order, minus any equal to the toValueString of an additional
	 * property in the given model; the comparison is exact, so -Xmx512m and "-Xmx512m" count as
	 * different.
	 */
	private List<String> filterOptions(final JvmOptions jvmOptions, final WrapperConfiguration wrapperConfiguration) {
		final List<String> wrapperPropertiesAsString = wrapperConfiguration
				.getProperties()
				.stream()
				.filter(p -> p instanceof WrapperAdditionalProperty)
				.map(p -> ((WrapperAdditionalProperty) p).toValueString())
				.collect(Collectors.toList());
		return jvmOptions.getOption().stream().filter(s -> !wrapperPropertiesAsString.contains(s)).collect(Collectors.toList());
	}

	private void removeManagedProperties(final WrapperConfiguration resultWrapperConfiguration) {
		resultWrapperConfiguration.getProperties().removeIf(this::acceptWrapperAdditionalProperty);
	}

	/**
	 * A null property fails the instanceof test and yields false, which the stripquotes checks
	 * rely on when a key lookup finds nothing.
	 */
	@Override
	protected boolean acceptWrapperAdditionalProperty(final WrapperProperty property) {
		return property instanceof WrapperAdditionalProperty
				&& !(property instanceof WrapperAdditionalStripQuotesProperty)
				&& !property.getKey().trim().isEmpty()
				&& !property.getKey().startsWith("-D")
				&& !property.getKey().startsWith(String.format("\"%s", "-D"));
	}

	/**
	 * String counterpart for plain options: null, -D, quoted -D and stripquotes meta options are
	 * rejected.
	 */
	protected boolean acceptWrapperAdditionalPropertyString(final String property) {
		return property != null
				&& !property.startsWith("-D")
				&& !property.startsWith(String.format("\"%s", "-D"))
				&& !isPropertyStripQuotesMetaProperty(property);
	}

	protected boolean acceptWrapperAdditionalStripQuotesPropertyString(final String property) {
		return property != null
				&& !property.startsWith("-D")
				&& !property.startsWith(String.format("\"%s", "-D"))
				&& isPropertyStripQuotesMetaProperty(property);
	}

	/**
	 * Needs a non-null string; in modelToWrapperConfig the null check in
	 * acceptWrapperAdditionalPropertyString runs first.
	 */
	protected boolean isPropertyStripQuotesMetaProperty(final String property) {
		return ADDITIONAL_PROPERTY_STRIPQUOTES_REGEX.matcher(property.trim()).matches();
	}

	/**
	 * Returns false only when the base wrapper file already has a
	 * wrapper.java.additional.<index>.stripquotes entry for the partner; every other path returns
	 * true. Example: for -Xss512k.stripquotes=TRUE the partner key is -Xss512k, and if that is
	 * index 5 in the base file and wrapper.java.additional.5.stripquotes exists there, the option
	 * is skipped.
	 */
	protected boolean isStripQuotesPropertyNotExisting(final String property, final WrapperConfiguration wrapperConfiguration,
			final WrapperConfiguration customWrapperConfiguration, final WrapperConfiguration resultWrapperConfiguration) {
		String propertyKey = "";

		if (property.contains(".stripquotes")) {
			propertyKey = property.split(".stripquotes")[0];
			String stripquotesPropertyKeyWrapperFormat = "";
			WrapperProperty partnerProperty = wrapperConfiguration.getProperty(propertyKey);

			if (partnerProperty instanceof WrapperAdditionalProperty) {
				stripquotesPropertyKeyWrapperFormat = String.format("%s%s%s", "wrapper.java.additional.",
						((WrapperAdditionalProperty) partnerProperty).getIndex(),
						".stripquotes");
				if (wrapperConfiguration.getProperty(stripquotesPropertyKeyWrapperFormat) != null) {
					return false;
				}
			}
			// A partner missing from the base file is looked up in the custom file instead.
			if (partnerProperty == null) {
				partnerProperty = customWrapperConfiguration.getProperty(propertyKey);
			}
			if (partnerProperty instanceof WrapperAdditionalProperty) {
				stripquotesPropertyKeyWrapperFormat = String.format("%s%s%s", "wrapper.java.additional.",
						((WrapperAdditionalProperty) partnerProperty).getIndex(),
						".stripquotes");
				// A stripquotes entry for that index in the custom file is removed from the
				// result's list, so the meta property created later takes its place.
				final WrapperProperty stripQuotesProperty = customWrapperConfiguration.getProperty(stripquotesPropertyKeyWrapperFormat);
				if (stripQuotesProperty instanceof WrapperAdditionalStripQuotesProperty) {
					resultWrapperConfiguration.getProperties().remove(stripQuotesProperty);
					return true;
				}
			}

			return true;
		}

		return true;
	}

	/**
	 * Valid when the text before .stripquotes names a managed entry in the base file or in the
	 * result; the result check also finds options added by the first pass in modelToWrapperConfig.
	 */
	protected boolean isStripQuotesPropertyValid(final String property, final WrapperConfiguration wrapperFileConfiguration,
			final WrapperConfiguration resultWrapperConfiguration) {
		boolean isPropertyValid = false;

		final String[] propertyElements = property.split(".stripquotes");
		WrapperProperty partnerProperty = wrapperFileConfiguration.getProperty(propertyElements[0]);

		if (acceptWrapperAdditionalProperty(partnerProperty)) {
			isPropertyValid = true;
		}

		partnerProperty = resultWrapperConfiguration.getProperty(propertyElements[0]);
		if (acceptWrapperAdditionalProperty(partnerProperty)) {
			isPropertyValid = true;
		}

		return isPropertyValid;
	}

	/**
	 * Returns null when the partner is absent or not an additional property, which makes the
	 * caller retry with the base file. FALSE in any case is kept, and anything else, including no
	 * value, becomes TRUE. Example: -Xss512k.stripquotes=false with partner index 7 gives key
	 * -Xss512k.stripquotes, value FALSE, index 7.
	 */
	protected WrapperAdditionalStripQuotesProperty createValidStripQuotesProperty(final String property, final WrapperConfiguration resultWrapperConfiguration) {
		WrapperAdditionalStripQuotesProperty stripQuotesMetaProperty = null;
		final WrapperProperty originalProperty = resultWrapperConfiguration.getProperty(property.split(".stripquotes")[0]);

		String metapropertyKey = "";
		String metapropertyValue = "";
		String[] propertyElements;

		if (property.contains("=")) {
			// split cuts at every =, so for a=b=c only b becomes the value.
			propertyElements = property.split("=");
			metapropertyKey = propertyElements[0];
			if (propertyElements.length > 1) {
				metapropertyValue = propertyElements[1];
			}
		}
		else {
			metapropertyKey = property;
		}

		if (originalProperty instanceof WrapperAdditionalProperty) {
			final int index = ((WrapperAdditionalProperty) originalProperty).getIndex();
			if ("FALSE".equalsIgnoreCase(metapropertyValue)) {
				stripQuotesMetaProperty = new WrapperAdditionalStripQuotesProperty(metapropertyKey, "FALSE", index);
			}
			else {
				stripQuotesMetaProperty = new WrapperAdditionalStripQuotesProperty(metapropertyKey, "TRUE", index);
			}
		}
		return stripQuotesMetaProperty;
	}

	/**
	 * Unlike acceptWrapperAdditionalProperty, this filter does not exclude stripquotes entries or
	 * blank keys.
	 */
	protected WrapperConfiguration getWrapperAdditionalProperties(final WrapperConfiguration wrapperFileProperties) {
		final WrapperConfiguration wrapperAdditionalProperties = new WrapperConfiguration();

		for (final WrapperProperty property : wrapperFileProperties.getProperties()) {
			if (property instanceof WrapperAdditionalProperty && !property.getKey().startsWith("-D") && !property.getKey().startsWith(String.format("\"%s", "-D"))) {
				wrapperAdditionalProperties.add(property);
			}
		}
		return wrapperAdditionalProperties;
	}

	/**
	 * Entries are walked in stored order, so the option list follows the configuration. A
	 * stripquotes entry becomes <partnerKey>.stripquotes with its value and index, the form
	 * modelToWrapperConfig reads back, and is dropped when findPartnerProperty finds no partner.
	 */
	@Override
	protected JvmOptions wrapperConfigToModel(final WrapperConfiguration wrapperConfiguration) {
		final JvmOptions jvmOptions = new JvmOptions();

		for (final WrapperProperty property : wrapperConfiguration.getProperties()) {
			if (acceptWrapperAdditionalProperty(property)) {
				jvmOptions.getOption().add(((WrapperAdditionalProperty) property).toValueString());
			}

			if (property instanceof WrapperAdditionalStripQuotesProperty) {
				final Optional<WrapperProperty> partnerProperty = findPartnerProperty(wrapperConfiguration, (WrapperAdditionalStripQuotesProperty) property);
				if (partnerProperty.isPresent()) {
					jvmOptions.getOption().add(
							new WrapperAdditionalStripQuotesProperty(String.format("%s%s", partnerProperty.get().getKey(), ".stripquotes"),
									property.getValue(), ((WrapperAdditionalStripQuotesProperty) property).getIndex()).toValueString());
				}
			}
		}
		return jvmOptions;
	}
}
