/*
 * Immutable pair of evaluation flags, made through Builder, where both flags default to true;
 * DEFAULT_CONTEXT holds those defaults.
 */
package com.zallador.platform.management.template.composite.tools.vars;

public final class CompositeTemplateVariablesEvaluationContext {

	public static final CompositeTemplateVariablesEvaluationContext DEFAULT_CONTEXT = new Builder().build();

	/**
	 * When true, property evaluation throws IllegalStateException if a pass leaves the unresolved
	 * count unchanged and above zero; otherwise it logs a warning and stops.
	 */
	private final boolean failOnUnresolvedVars;
	/**
	 * System properties are added before user properties, so user values override them.
	 */
	private final boolean includeSystemProps;

	private CompositeTemplateVariablesEvaluationContext(final boolean failOnUnresolvedVars,
			final boolean includeSystemProps) {
		this.failOnUnresolvedVars = failOnUnresolvedVars;
		this.includeSystemProps = includeSystemProps;
	}

	public boolean isFailOnUnresolvedVars() {
		return this.failOnUnresolvedVars;
	}

	public boolean isIncludeSystemProps() {
		return this.includeSystemProps;
	}

	public static final class Builder {

		private boolean failOnUnresolvedVars = true;
		private boolean includeSystemProps = true;

		public Builder failOnUnresolvedVars(final boolean value) {
			this.failOnUnresolvedVars = value;
			return this;
		}

		public Builder includeSystemProps(final boolean value) {
			this.includeSystemProps = value;
			return this;
		}

		public CompositeTemplateVariablesEvaluationContext build() {
			return new CompositeTemplateVariablesEvaluationContext(this.failOnUnresolvedVars, this.includeSystemProps);
		}

	}

}
