package com.zallador.platform.management.template.composite.tools.vars;

import static com.zallador.platform.management.template.composite.tools.CommonCompositeTemplateConstants.KEY_TEMPLATE_CONFIG;
import static com.zallador.platform.management.template.composite.tools.CommonCompositeTemplateConstants.VAR_INSTANCE_NAME;

import com.zallador.platform.management.util.Eval;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

/**
 * 
 * Evaluates variables in a map representing composite template object model.
 * The variables in the template model can evaluate to values found in the
 * template itself.
 * 
 */
public class CompositeTemplateInstanceVariableEvaluator {

	private Map<String, ?> yaml = null;

	public CompositeTemplateInstanceVariableEvaluator(final Map<String, ?> yaml) {
		this.yaml = yaml;
	}

	/**
	 * Returns null for a null map; otherwise every nested map level is rebuilt as a new map and
	 * the input maps are not modified.
	 */
	public Map<String, ?> evaluate() {

		if (this.yaml != null) {

			// we have some properties for evaluation

			final Properties props = new Properties();

			// recursive evaluation downstream
			return evaluateDownstream(this.yaml, props);
		}

		return this.yaml;
	}

	private Map<String, ?> evaluateDownstream(final Map<String, ?> map, final Properties properties) {

		// LinkedHashMap keeps the template's key order; if two keys evaluate to the same text, the
		// later entry replaces the earlier one.
		final Map<String, Object> result = new LinkedHashMap<String, Object>(map.size());

		for (final Entry<String, ?> entry : map.entrySet()) {

			// Keys must be strings; a YAML key parsed as another type, such as a number, raises
			// ClassCastException here.
			String entryKey = entry.getKey();
			Object entryValue = entry.getValue();

			// Only strings and nested maps are evaluated; lists and other values are copied as
			// they are.
			if (entryValue instanceof String) {

				entryValue = handleString(properties, (String) entryValue);

			} else if (entryValue instanceof Map) {

				entryValue = handleMapValue(properties, entryKey, entryValue);
			}

			// The key is evaluated after its value, and it is the unevaluated key that was bound
			// to instance.name.
			entryKey = handleString(properties, entryKey);

			result.put(entryKey, entryValue);
		}

		return result;
	}

	private Object handleMapValue(final Properties properties, final String entryKey, final Object entryValue) {

		final Object possibleConfigurationData = ((Map<String, ?>) entryValue).get(KEY_TEMPLATE_CONFIG);

		if (possibleConfigurationData instanceof Map<?, ?>) {

			// this is the level in the map that contains the configuration data
			// add the scope/entry key to the properties map so that the
			// instance name variable in the data below resolves to this
			// scope/entry key
			properties.put(VAR_INSTANCE_NAME, entryKey);
		}
		// recursive evaluation downstream
		return evaluateDownstream((Map<String, ?>) entryValue, properties);
	}

	private String handleString(final Properties properties, final String str) {

		if (Eval.hasMissingProperties(str)) {
			return Eval.looseWithoutOptionals(str, properties);
		}

		return str;
	}

}
