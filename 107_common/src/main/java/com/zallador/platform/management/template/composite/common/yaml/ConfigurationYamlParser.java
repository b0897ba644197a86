/*
 * Collects the configuration instances of one template alias. parse looks up templates/<alias> and
 * re-evaluates that subtree's variables against the context's instance-scope properties. It then
 * walks products, product instances, runtime components, configuration types and configuration
 * instances. Each instance becomes a ConfigurationInstanceDTO key mapped to its data in one
 * HashMap, which extractConfiguration and handleConfigurationData fill in turn. The context must
 * be set before parse, because re-evaluation reads from it.
 */
package com.zallador.platform.management.template.composite.common.yaml;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.template.composite.tools.vars.CompositeTemplateVariablesEvaluator;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class ConfigurationYamlParser extends BaseYamlParser<Map<ConfigurationInstance, Map<String, ?>>> {

	private static final Logger logger = LoggerFactory.getSlf4jLogger( ConfigurationYamlParser.class );
	
	/**
	 * Source of the instance-scope properties used in reevaluate; a null context fails there with
	 * NullPointerException.
	 */
	private CompositeTemplateParserContext context = null;
	private String templateAlias = null;

	public ConfigurationYamlParser(Map<String, ?> yaml, Properties properties, CompositeTemplateParserContext context, String templateAlias) {
		super(yaml, properties); 
		this.context = context; 
		this.templateAlias = templateAlias;
	}

	@Override
	public Map<ConfigurationInstance, Map<String, ?>> parse() throws PlatformManagerException {
		String query = CommonCompositeTemplateYamlQueries.prepareTemplateQuery(templateAlias);

		YamlQuery yquery = new YamlQuery(yaml);

		Map<String, ?> templateYaml = yquery.getAsMap(query);
		// reevaluate is called even when getAsMap gives null, so the check below covers both a
		// missing template and evaluated text that loads as null.
		templateYaml = reevaluate(templateYaml);
		
		if(null == templateYaml) {
			return Collections.emptyMap();
		}
		
		Object productsObj = templateYaml.get("products");
		// A missing products key or a non-map value, such as a list, yields an empty map rather
		// than an error.
		if( !(productsObj instanceof Map) ) {
			return Collections.emptyMap();
		}
		

		Map<ConfigurationInstance, Map<String, ?>> configurationInstanceDataMap = new HashMap<>();

		// Example:
		//		Elasticsearch-8.11 : {                                        <= product
		//    		node1 : {                                                 <= product instance
		//        		configuration : {
		//            		es-backup-plugin : {                              <= runtime component
		//                		s3-configuration : {                          <= configuration type
		//                    		"CS1#default#AWS-S3--Minio-Local" : {           <= configuration instance
		//                        		path.repo : "elastic-backup-CS1-default",
		//                        		bucket: "elastic-backup",
		//                        		region: "global"
		//                    		},

		Set<Entry<String, Object>> products = ((Map) productsObj).entrySet();
		for(Entry<String, ?> product: products) {
			// key = product, e.g. Elasticsearch-8.11
			// value = map of the product instances
			Map<String, ?> productInstances = (Map<String, ?>) product.getValue();
			// Products with a null or empty instance map contribute nothing.
			if( null == productInstances ||  productInstances.isEmpty() ) {
				continue;
			}

			for(Entry<String, ?> productInstance: productInstances.entrySet()) {
				// key = product instance, e.g. node1
				// value = product instance data holding the configuration
				Map<String, ?> productInstanceData = (Map<String, ?>) productInstance.getValue();
				if( null == productInstanceData) {
					continue;
				}

				// A missing configuration key passes null on, which extractConfiguration ignores.
				Map<String, ?> productInstanceConfiguration = (Map<String, ?>) productInstanceData.get("configuration");
				extractConfiguration(configurationInstanceDataMap, productInstanceConfiguration);
			}
		}

		return configurationInstanceDataMap;
	}

	private Map<String, ?> reevaluate(Map<String, ?> templateYaml) throws PlatformManagerException {
		// SafeConstructor limits loading to standard YAML types such as maps, lists, strings and
		// numbers, so the evaluated text cannot build arbitrary Java objects.
		Yaml yamlParser = new Yaml(new SafeConstructor(new LoaderOptions()));
		// The evaluator works on text. The map is therefore dumped to a YAML string, evaluated
		// with the instance-scope properties and loaded back as a new map, and the input map
		// itself is not modified.
		String yamlStr = yamlParser.dump(templateYaml);
		
		Properties propertiesForScopeInstance = context.getPropertiesForScopeInstance();
		
		CompositeTemplateVariablesEvaluator evaluator = new CompositeTemplateVariablesEvaluator(yamlStr, 
																								propertiesForScopeInstance);
		String reevaluatedYamlStr = evaluator.evaluate();
		Map<String, ?> localYaml = (Map<String, ?>) yamlParser.load(reevaluatedYamlStr);
		// The guard avoids the second dump and building the property string when trace logging is
		// off.
		if(logger.isTraceEnabled()) {
			logger.trace("re-evaluation performed");
			logger.trace("original YAML String");
			logger.trace(yamlStr);
			logger.trace("re-evaluated YAML String");
			logger.trace(reevaluatedYamlStr);
			logger.trace("re-evaluation properties");
			logger.trace(propertiesForScopeInstance.toString());
			logger.trace("YAML dump of the re-evaluated YAML String");
			logger.trace(yamlParser.dump(localYaml));
		}
		return localYaml;
	}

	/**
	 * Keys at this level are runtime component ids, and keys one level down are configuration type
	 * ids. A null or empty map at either level produces no entries.
	 */
	private void extractConfiguration(Map<ConfigurationInstance, Map<String, ?>> configurationInstanceDataMap, Map<String, ?> productInstanceConfiguration) {
		if(null == productInstanceConfiguration) {
			return;
		}

		// Example:
		//    es-backup-plugin : {                              <= runtime component
		//        s3-configuration : {                          <= configuration type
		//            "CS1#default#AWS-S3--Minio-Local" : { ... }   <= configuration instance

		for(Entry<String, ?> productInstanceConfigurationEntry: productInstanceConfiguration.entrySet()) {
			String runtimeComponentId = productInstanceConfigurationEntry.getKey();
			Map<String, ?> configurations = (Map<String, ?>) productInstanceConfigurationEntry.getValue();
			if( null == configurations || configurations.isEmpty() ) {
				continue;
			}

			for(Entry<String, ?> configuration: configurations.entrySet()) {
				String configurationTypeId = configuration.getKey();

				Map<String, ?> configurationData = (Map<String, ?>) configuration.getValue();
				if(null == configurationData || configurationData.isEmpty()) {
					continue;
				}

				handleConfigurationData(configurationInstanceDataMap, runtimeComponentId, configurationTypeId, configurationData);
			}
		}
	}

	private void handleConfigurationData(Map<ConfigurationInstance, Map<String, ?>> configurationInstanceDataMap, String runtimeComponentId, String configurationTypeId, Map<String, ?> configurationData) {
		for(Entry<String, ?> configurationDatum: configurationData.entrySet()) {
			String configurationInstanceId = configurationDatum.getKey();
			// Only the instance, runtime component and configuration type ids are set on the DTO;
			// the remaining five arguments are null.
			ConfigurationInstanceDTO dto = new ConfigurationInstanceDTO( configurationInstanceId, 
																			runtimeComponentId, 
																			configurationTypeId, 
																			null, null, null, null, null);
			Object o = configurationDatum.getValue();
			if( o instanceof Map ) {
				// Map data is stored as it is, without copying, into the map shared across all
				// product instances.
				configurationInstanceDataMap.put(dto, (Map<String, ?>)o);
			}
			else if( o instanceof String )  {
				// A plain string is wrapped as a one-entry map keyed by the class name, so "abc"
				// becomes {java.lang.String=abc}. Other types, such as numbers or lists, are only
				// logged and skipped.
				configurationInstanceDataMap.put(dto, Collections.singletonMap(String.class.getName(), o.toString()));
			}
			else {
				logger.warn("The configuration data for {} is empty or in an unsupported format: {}. Skipping.", 
												configurationInstanceId,
												null != o ? o.getClass() : "empty");
			}
		}		
	}
}
