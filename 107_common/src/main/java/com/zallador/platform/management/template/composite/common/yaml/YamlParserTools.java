/*
 * A static helper that returns a read-only view of the keys of the map found at a YamlQuery path.
 * It returns an empty list when the path holds nothing or holds a value that is not a map.
 */
package com.zallador.platform.management.template.composite.common.yaml;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class YamlParserTools {

	/**
	 * No instances of this class
	 */
	private YamlParserTools() {
	}

	
	public static Collection<String> getKeysForQuery(Map<String, ?> yaml, String... query) {
		YamlQuery yquery = new YamlQuery(yaml);
		Object o = yquery.get(query);
		if(o instanceof Map) {
			Map<String, ?> result = (Map<String, ?>) o;
			return Collections.unmodifiableCollection(result.keySet());
		}
		else {
			return Collections.emptyList();
		}
	}
}
