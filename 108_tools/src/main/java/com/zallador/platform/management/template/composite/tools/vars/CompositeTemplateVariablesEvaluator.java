package com.zallador.platform.management.template.composite.tools.vars;

import com.zallador.platform.management.util.Eval;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * Evaluates template variables with respect to the JVM system properties and
 * the properties provided in the constructor. The variables can evaluate to
 * values found in the template itself and the variables in the template can be
 * nested (evaluated downstream several times if needed).
 */
public class CompositeTemplateVariablesEvaluator {

	private static final Logger logger = LoggerFactory.getSlf4jLogger(CompositeTemplateVariablesEvaluator.class);

	private String templateContent;
	private Properties properties = new Properties();
	private Properties userProperties = new Properties();

	public CompositeTemplateVariablesEvaluator(final String template, final Properties props) {
		super();
		this.templateContent = template;
		if (null != props) {
			// Copied, so later changes to the caller's object are not seen.
			this.userProperties.putAll(props);
		}
	}

	public static class VariablesEvaluationResult {
		private String templateContent;
		private Properties properties = new Properties();

		public VariablesEvaluationResult(final String templateContent, final Properties props) {
			super();
			this.templateContent = templateContent;
			if (props != null) {
				this.properties = (Properties) props.clone();
			}
		}

		public String getTemplateContent() {
			return this.templateContent;
		}

		public Properties getProperties() {
			return (Properties) this.properties.clone();
		}
	}

	public String evaluate(final CompositeTemplateVariablesEvaluationContext context) {
		return evaluateAndGetProperties(context).getTemplateContent();
	}

	public VariablesEvaluationResult evaluateAndGetProperties(final CompositeTemplateVariablesEvaluationContext context) {

		if (this.templateContent == null) {
			throw new IllegalArgumentException("The composite template content cannot be null.");
		}

		// Rebuilt on every call so repeated evaluations do not accumulate entries; user properties
		// are added after system properties and override keys present in both.
		this.properties.clear();

		// include system properties if allowed by the context
		if (context.isIncludeSystemProps()) {
			this.properties.putAll(System.getProperties());
		}
		// include the user provided properties

		this.properties.putAll(this.userProperties);

		// evaluate
		final Properties evaluatedProperties = evaluateAllProperties(context.isFailOnUnresolvedVars());

		final String evaluatedTemplateContent = evaluateTemplateContent(evaluatedProperties);

		return new VariablesEvaluationResult(evaluatedTemplateContent, evaluatedProperties);
	}

	public String evaluate() {
		return evaluate(CompositeTemplateVariablesEvaluationContext.DEFAULT_CONTEXT);
	}

	/**
	 * Recursively evaluates the variables with values that they contain until
	 * there is nothing to evaluate or no unknown (unresolved) variables left.
	 * 
	 * @param evaluatedProperties
	 *            the properties to be used for the evaluation.
	 * @return the final evaluated template
	 */
	private String evaluateTemplateContent(final Properties evaluatedProperties) {

		String evaluatedTemplateContent = this.templateContent;
		int previousUnresolvedPropCount = 0;
		int unresolvedPropCount = 0;
		// Runs at least once and repeats while a pass changes the number of unresolved references
		// and some remain, e.g. 3 to 1 continues, then 1 to 1 stops.
		do {
			previousUnresolvedPropCount = Eval.getNumberOfMissingProperties(evaluatedTemplateContent);
			evaluatedTemplateContent = Eval.looseWithoutOptionals(evaluatedTemplateContent, evaluatedProperties);
			unresolvedPropCount = Eval.getNumberOfMissingProperties(evaluatedTemplateContent);
		} while ((previousUnresolvedPropCount != unresolvedPropCount) && (unresolvedPropCount > 0));

		return evaluatedTemplateContent;
	}

	/**
	 * Evaluates all the user properties by recursively inserting all the values
	 * to where they are used (replacing the variables with them) until there is
	 * no properties with new value obtained or no unknown (unresolved)
	 * variables.
	 * 
	 * @param failOnUnresolvedVars
	 *            If set to true, the evaluation will fail with
	 *            {@link IllegalStateException} if, by the end of the evaluation,
	 *            there are still properties containing unknown (unresolved)
	 *            variables. If set to false, the evaluation will not fail - we
	 *            will just output a warning.
	 */
	private Properties evaluateAllProperties(final boolean failOnUnresolvedVars) {

		// all properties with resolved values
		final Properties resolvedProps = new Properties();

		// all properties with values containing unresolved variables
		final Properties unresolvedProps = (Properties) this.properties.clone();

		// resolve as much as possible

		// from the beginning we have only one set of properties there are at
		// least some of the properties that are already resolved
		divideResolvedAndUnresolvedProps(resolvedProps, unresolvedProps);

		int unresolvedPropCount = 0;

		// If nothing is unresolved after the split, the body runs once and ends with a count of
		// zero.
		do {
			final int previousUnresolvedPropCount = countUnresolvedProps(unresolvedProps);

			// stringPropertyNames returns a snapshot not backed by the Properties, so entries can
			// be removed inside the loop; only entries with String keys and values are visited.
			for (final String key : unresolvedProps.stringPropertyNames()) {

				final String value = unresolvedProps.getProperty(key);

				// Values resolved earlier in the same pass are already in resolvedProps, so a
				// chain of references can resolve in a single pass when visited in a favourable
				// order.
				final String newValue = Eval.looseWithoutOptionals(value, resolvedProps);

				if (!value.equals(newValue)) {

					if (Eval.hasMissingProperties(newValue)) {
						unresolvedProps.put(key, newValue);
					} else {
						resolvedProps.put(key, newValue);
						unresolvedProps.remove(key);
					}
				}
			}

			// count all unresolved vars
			unresolvedPropCount = countUnresolvedProps(unresolvedProps);

			// Progress is measured in unresolved references, not keys; a cycle where a refers to b
			// and b refers to a keeps the count unchanged and ends here.
			if (previousUnresolvedPropCount == unresolvedPropCount && unresolvedPropCount > 0) {

				// for some reason number was not reduced
				final String unresolvedVarsMsg = "There are unresolved variables in the provided properties: "
						+ unresolvedProps;
				logger.warn(unresolvedVarsMsg);
				// With failure disabled, the partially substituted values are returned as they
				// are.
				if (failOnUnresolvedVars) {
					throw new IllegalStateException(unresolvedVarsMsg);
				} else {
					// exit the loop
					break;
				}
			}

		} while (unresolvedPropCount > 0);

		final Properties result = new Properties();

		// note that the resolved ones are put last so that they win over
		// unresolved ones with the same name
		result.putAll(unresolvedProps);
		result.putAll(resolvedProps);

		return result;
	}

	/**
	 * Splits the input properties set into two sets. All properties with
	 * resolved values are placed in the <i>resolvedProperties</i> map param and
	 * all properties with unresolved values are placed in the
	 * <i>unresolvedProperties</i> map param.
	 */
	private void divideResolvedAndUnresolvedProps(final Map<Object, Object> resolvedProperties,
			final Properties unresolvedProperties) {

		// A value with no unresolved references goes straight to the resolved set; everything else
		// stays for the substitution loop.
		for (final String key : unresolvedProperties.stringPropertyNames()) {
			final String value = unresolvedProperties.getProperty(key);
			if (!Eval.hasMissingProperties(value)) {
				resolvedProperties.put(key, value);
				unresolvedProperties.remove(key);
			}
		}
	}

	/**
	 * Counts all unresolved/unknown variable occurrences (in values) for the
	 * provided properties.
	 */
	private int countUnresolvedProps(final Map<Object, Object> props) {

		// Counts references, so one value with two unresolved references adds 2; non-string values
		// are counted through toString.
		return props.values().stream().mapToInt(v -> Eval.getNumberOfMissingProperties(v.toString())).sum();
	}

}
