/*
 * Returns the template aliases listed for one layer under layers/<layerId>/templates, accepting
 * either a single string or a list. Each alias is passed through Eval.looseWithoutOptionals with
 * properties from an optional supplier. Without a supplier the aliases are evaluated against an
 * empty Properties, so the three-argument constructor, which CommonCompositeTemplateYamlParser
 * uses, supplies no substitution values.
 */
package com.zallador.platform.management.template.composite.common.yaml;

import com.zallador.platform.management.util.Eval;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class TemplateProvisioningYamlParser extends BaseYamlParser<Collection<String>>{

	private String layerId = null;
    /**
     * May be null. Each call to parse asks it for properties at most once.
     */
    private Supplier<Properties> reevaluationPropsSupplier;

    public TemplateProvisioningYamlParser(Map<String, ?> yaml, Properties properties, String layerId) {
        this(yaml, properties, layerId, null);
    }

	public TemplateProvisioningYamlParser(Map<String, ?> yaml, Properties properties, String layerId, Supplier<Properties> reevaluationPropsSupplier) {
		super(yaml, properties);
		this.layerId = layerId;
        this.reevaluationPropsSupplier = reevaluationPropsSupplier;
	}

	@Override
	public Collection<String> parse() {
		String layerTemplatesQuery = CommonCompositeTemplateYamlQueries.prepareLayerTemplatesQuery(layerId);

		YamlQuery yquery = new YamlQuery(yaml);
		Object layerTemplates = yquery.get(layerTemplatesQuery);
		if(null == layerTemplates) {
			return Collections.emptyList();
		}

		// A missing key, or a value that is neither a string nor a list, such as a map, gives an
		// empty list.
		if( layerTemplates instanceof String) {
			return Collections.singletonList(reevaluateTemplateAlias(layerTemplates.toString()));
		}
		else if( layerTemplates instanceof List) {
			// The evaluated aliases go into a new list that is returned read-only, so [a, b] gives
			// two evaluated aliases in the same order.
			return Collections.unmodifiableCollection(reevaluateTemplateAliases((Collection<String>) layerTemplates));
		}
		else {
			return Collections.emptyList();
		}
	}

	private String reevaluateTemplateAlias(String templateAlias) {
        return Eval.looseWithoutOptionals(templateAlias, getReevaluationProperties());
    }

	private Collection<String> reevaluateTemplateAliases(Collection<String> templateAliases) {
        // The properties are fetched once and shared by every alias in the list, not fetched per
        // alias.
        Properties reevaluationPros = getReevaluationProperties();
        return templateAliases.stream()
                .map(alias -> Eval.looseWithoutOptionals(alias, reevaluationPros))
                .collect(Collectors.toList());
    }

    private Properties getReevaluationProperties() {
        if (reevaluationPropsSupplier == null) {
            return new Properties();
        }
        return reevaluationPropsSupplier.get();
    }
}
