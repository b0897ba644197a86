/*
 * Holds the template file, properties and strategy for one composite template apply. Properties
 * are copied when stored and again on each read, so put calls made later by the caller or a reader
 * do not reach the stored copy.
 */
package com.zallador.platform.management.template.composite.impl;

import com.zallador.platform.management.common.template.composite.ApplyCompositeTemplateContext;
import com.zallador.platform.management.common.template.composite.ApplyCompositeTemplateStrategy;

import java.io.File;
import java.util.Properties;

public class ApplyCompositeTemplateContextImpl implements ApplyCompositeTemplateContext {

	private File template;

	private Properties properties;

	private ApplyCompositeTemplateStrategy strategy;

	public ApplyCompositeTemplateContextImpl(File template, Properties properties,
			ApplyCompositeTemplateStrategy strategy) {
		this.template = template;
		// A null argument leaves the field null, so getProperties returns null and callers must
		// handle that.
		if (properties != null) {
			this.properties = (Properties) properties.clone();
		}
		this.strategy = strategy;
	}

	@Override
	public File getTemplate() {
		return template;
	}

	@Override
	public Properties getProperties() {
		if (properties == null) {
			return null;
		}
		// Each call returns a new copy.
		return (Properties) properties.clone();
	}

	@Override
	public ApplyCompositeTemplateStrategy getStrategy() {
		return strategy;
	}

}
