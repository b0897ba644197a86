/*
 * Builds apply contexts for composite templates, always fixing the strategy to
 * PRESENT_COMPONENTS_ONLY.
 */
package com.zallador.platform.management.template.composite;

import com.zallador.platform.management.common.template.composite.ApplyCompositeTemplateContext;
import com.zallador.platform.management.common.template.composite.ApplyCompositeTemplateStrategy;
import com.zallador.platform.management.template.composite.impl.ApplyCompositeTemplateContextImpl;

import java.io.File;
import java.util.Properties;

public final class ApplyCompositeTemplateContextFactory {

	private ApplyCompositeTemplateContextFactory() {
	}

	public static ApplyCompositeTemplateContext create(File template, Properties properties) {
		// Callers cannot pick another strategy here. With this strategy the apply job skips the
		// template unless every runtime component it targets is already installed.
		return new ApplyCompositeTemplateContextImpl(template, properties, ApplyCompositeTemplateStrategy.PRESENT_COMPONENTS_ONLY);
	}
}
