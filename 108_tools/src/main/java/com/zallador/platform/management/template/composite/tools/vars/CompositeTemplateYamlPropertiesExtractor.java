/*
 * Collects template default values as flat properties from the top-level environments map. The
 * default environment is read first, then the one named by the environment type, and each non-null
 * value except actions is turned into a one-line YAML string. extractAndMerge then lays the
 * caller's properties over the result.
 */
package com.zallador.platform.management.template.composite.tools.vars;

import static com.zallador.platform.management.template.composite.tools.CommonCompositeTemplateConstants.KEY_ACTIONS;
import static com.zallador.platform.management.template.composite.tools.CommonCompositeTemplateConstants.KEY_DEFAULT_ENV;
import static com.zallador.platform.management.template.composite.tools.CommonCompositeTemplateConstants.KEY_ENVIRONMENTS;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class CompositeTemplateYamlPropertiesExtractor {

	private Map<String, ?> yaml;
	private String environmentType;
	/**
	 * Filled by extractProperties and returned only as clones; it is never cleared, so later
	 * extract calls start from earlier results.
	 */
	private Properties properties = new Properties();

	public CompositeTemplateYamlPropertiesExtractor(final Map<String, ?> yaml, final String environmentType) {
		this.yaml = yaml;
		this.environmentType = environmentType;
	}

	@SuppressWarnings("unchecked")
	public Properties extract() {

		final Object environmentsObject = this.yaml.get(KEY_ENVIRONMENTS);

		if (environmentsObject == null) {
			return (Properties) this.properties.clone();
		}

		final Map<String, ?> environments = (Map<String, ?>) environmentsObject;

		// Order matters: entries of the chosen environment overwrite default entries with the same
		// key.
		extractProperties(environments, KEY_DEFAULT_ENV);
		extractProperties(environments, this.environmentType);

		return (Properties) this.properties.clone();
	}

	public Properties extractAndMerge(final Properties externalProperties) {

		final Properties result = new Properties();

		result.putAll(extract());

		if (externalProperties != null) {
			// Put last so that caller values win over template values.
			result.putAll(externalProperties);
		}

		return result;
	}

	private void extractProperties(final Map<String, ?> environments, final String key) {

		if (key == null) {
			return;
		}

		@SuppressWarnings("unchecked")
		final Map<String, ?> targetEnv = (Map<String, ?>) environments.get(key);
		if (targetEnv != null) {

			extractNonNullValueProperties(targetEnv);
		}
	}

	private void extractNonNullValueProperties(final Map<String, ?> targetEnv) {
		// Flow style, plain scalars, unlimited width and no line splitting keep each dump on one
		// line, so a list value becomes a string like [a, b].
		final DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
		dumperOptions.setDefaultScalarStyle(DumperOptions.ScalarStyle.PLAIN);
		dumperOptions.setWidth(Integer.MAX_VALUE);
		dumperOptions.setSplitLines(false);

		final Yaml yamlParser = new Yaml(dumperOptions);

		for (final Entry<String, ?> e : targetEnv.entrySet()) {
			final String key = e.getKey();
			final Object o = e.getValue();
			// skip the actions of the template
			// we are just interested in defaultValues
			if (null != o && !KEY_ACTIONS.equalsIgnoreCase(key)) {
				final String value = yamlParser.dump(o).trim();
				this.properties.put(key, value);
			}
		}
	}

}
