/*
 * Builds a UiMetadata value from the uimetadata section of a YAML map: the prefix string plus one
 * UiMetadataProperty for each key under uimetadata/properties. No properties are passed to the
 * base class, and no values are re-evaluated. The details of each property come from a nested map
 * with displayName, data_type, format and isSecure keys.
 */
package com.zallador.platform.management.template.composite.common.yaml;

import com.zallador.platform.management.common.template.composite.UiMetadata;
import com.zallador.platform.management.common.template.composite.UiMetadataProperty;
import com.zallador.platform.management.template.composite.common.impl.UiMetadataImpl;
import com.zallador.platform.management.template.composite.common.impl.UiMetadataPropertyImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

public class UiMetadataYamlParser extends BaseYamlParser<UiMetadata> {
	
	public UiMetadataYamlParser(Map<String, ?> yaml) {
		super(yaml, null);
	}

	@Override
	public UiMetadata parse() {
		YamlQuery yquery = new YamlQuery(yaml);

		// Get the prefix		
		String prefix = (String) yquery.get(CommonCompositeTemplateYamlQueries.prepareUiMetadataPrefixQuery());

		// Get the properties

		Collection<UiMetadataProperty> props = new ArrayList<>();

		// A missing properties section yields metadata with an empty property collection rather
		// than null.
		Map<String, ?> uiMetadataProperties = yquery.getAsMap(CommonCompositeTemplateYamlQueries.prepareUiMetadataPropertiesQuery());
		if(null != uiMetadataProperties) {
			for(Entry<String, ?> uiMetadataPropertyEntry: uiMetadataProperties.entrySet()) {
				props.add( createUiMetadataProperty(uiMetadataPropertyEntry) );
			}
		}
		
		return new UiMetadataImpl(prefix, props);
	}


	private UiMetadataProperty createUiMetadataProperty( Entry<String, ?> uiMetadataPropertyEntry) {
		String key = uiMetadataPropertyEntry.getKey();
		String displayName = null;
		String type = null;
		String format = null;
		Boolean secure = null;

		Object o = uiMetadataPropertyEntry.getValue();
		// A property whose value is not a map, for example key: null or key: text, keeps only its
		// key, with every other field null.
		if( o instanceof Map) {
			Map<String, String> propValues = (Map<String, String>)o;
			displayName = propValues.get("displayName");
			type =  propValues.get("data_type");
			format =  propValues.get("format");
			// isSecure is read as an Object despite the declared String map type, because YAML may
			// load it as a Boolean. A string goes through Boolean.valueOf, and any other type
			// leaves secure null.
			Object secureObj = propValues.get("isSecure");
			if( secureObj instanceof Boolean) {
				secure = (Boolean) secureObj;
			}
			else if( secureObj instanceof String) {
				secure = Boolean.valueOf(secureObj.toString());
			}
		}
		
		return new UiMetadataPropertyImpl(key, displayName, type, format, secure);
	}

}
