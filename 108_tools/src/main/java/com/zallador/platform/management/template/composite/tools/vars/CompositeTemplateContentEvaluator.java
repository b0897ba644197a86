package com.zallador.platform.management.template.composite.tools.vars;

import static com.zallador.platform.management.template.composite.tools.CommonCompositeTemplateConstants.PROPERTY_ENVIRONMENT_TYPE;

import com.zallador.platform.management.template.composite.tools.vars.CompositeTemplateVariablesEvaluator.VariablesEvaluationResult;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Turns raw template text into a YAML map: collects environment and external properties,
 * substitutes variables in the text, parses it, then resolves instance-name variables per
 * configuration scope.
 */
public class CompositeTemplateContentEvaluator {

	private String templateContent;
	private Properties externalProperties;

	public CompositeTemplateContentEvaluator(final String templateContent, final Properties props) {
		super();
		this.templateContent = templateContent;
		if (props != null) {
			// Copied so later changes to the caller's object do not affect evaluation; null stays
			// null and means no external properties and no environment type.
			this.externalProperties = (Properties) props.clone();
		}
	}

	public static class EvaluationResult {
		private Map<String, ?> yaml;
		private Properties properties = new Properties();

		public EvaluationResult(final Map<String, ?> yaml, final Properties props) {
			super();
			this.yaml = yaml;
			if (props != null) {
				this.properties = (Properties) props.clone();
			}
		}

		public Map<String, ?> getYaml() {
			return this.yaml;
		}

		public Properties getProperties() {
			// Returns a fresh copy on each call; changes to it do not reach this result.
			return (Properties) this.properties.clone();
		}
	}

	public Map<String, ?> evaluate() throws IOException {
		return evaluate(CompositeTemplateVariablesEvaluationContext.DEFAULT_CONTEXT);
	}

	public EvaluationResult evaluateAndGetProperties() throws IOException {
		return evaluateAndGetProperties(CompositeTemplateVariablesEvaluationContext.DEFAULT_CONTEXT);
	}

	public Map<String, ?> evaluate(final CompositeTemplateVariablesEvaluationContext context) {

		return evaluateAndGetProperties(context).getYaml();
	}

	public EvaluationResult evaluateAndGetProperties(final CompositeTemplateVariablesEvaluationContext context) {

		// process all properties so that they can be used to evaluate variables
		// in the template content

		final Properties allProperties = processAllProperties();

		// evaluate variables in the template

		final VariablesEvaluationResult variablesEvaluationResult = evaluateTemplateVariables(allProperties, context);

		// load the YAML

		// we have to load after all the variables are evaluated in order to
		// avoid
		// the damages created by the YAML parsing (if the template contains
		// variable references that needs to be resolved before loading the YAML
		// YAML parsing will probably fail since the contained values will be
		// single string with spaces resulting in corrupted structure)

		Map<String, ?> yaml = loadTemplate(variablesEvaluationResult.getTemplateContent());

		// evaluate instance variables (for each instance scope)

		yaml = evaluateTemplateInstanceVariables(yaml);

		return new EvaluationResult(yaml, variablesEvaluationResult.getProperties());
	}

	private Properties processAllProperties() {

		// The raw text is parsed here only to read the environments section; a top-level value
		// that is not a mapping fails the cast to Map.
		final Map<String, ?> yaml = loadTemplate(this.templateContent);

		final String environmentType = getEnvironmentType();

		final CompositeTemplateYamlPropertiesExtractor extractor = new CompositeTemplateYamlPropertiesExtractor(yaml,
				environmentType);

		return extractor.extractAndMerge(this.externalProperties);
	}

	private VariablesEvaluationResult evaluateTemplateVariables(final Properties allProperties,
			final CompositeTemplateVariablesEvaluationContext context) {

		// With no template or external properties the text is returned unchanged, so system
		// properties are not consulted and unresolved variables never cause a failure, whatever
		// the context says.
		if ((allProperties == null) || allProperties.isEmpty()) {
			// no properties => nothing to evaluate
			return new VariablesEvaluationResult(this.templateContent, allProperties);
		}

		final CompositeTemplateVariablesEvaluator varsEvaluator = new CompositeTemplateVariablesEvaluator(
				this.templateContent, allProperties);

		return varsEvaluator.evaluateAndGetProperties(context);
	}

	private Map<String, ?> loadTemplate(final String templateContent) {

		// SafeConstructor limits parsing to standard YAML types such as maps, lists and scalars,
		// so tags cannot instantiate arbitrary classes.
		final Yaml yaml = new Yaml(new SafeConstructor());
		return yaml.load(templateContent);
	}

	private Map<String, ?> evaluateTemplateInstanceVariables(final Map<String, ?> yaml) {
		final CompositeTemplateInstanceVariableEvaluator instanceVarsEvaluator = new CompositeTemplateInstanceVariableEvaluator(
				yaml);
		return instanceVarsEvaluator.evaluate();
	}

	private String getEnvironmentType() {
		if (this.externalProperties == null) {
			// Without external properties only the default environment is extracted.
			return null;
		}
		return this.externalProperties.getProperty(PROPERTY_ENVIRONMENT_TYPE);
	}

}
