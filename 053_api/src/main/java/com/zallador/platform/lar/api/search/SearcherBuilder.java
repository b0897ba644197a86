/*
 * Returns the asset searcher of a given registry, passing through any parser, I/O or registry
 * exception it raises.
 */
package com.zallador.platform.lar.api.search;

import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;
import com.zallador.platform.repository.search.AssetSearcher;
import com.zallador.platform.repository.search.parser.AssetParserException;

import java.io.IOException;

public class SearcherBuilder<T> {

	private Registry<T> registry;
	
	public SearcherBuilder(Registry<T> registry) {
		this.registry = registry;
	}
	
	public AssetSearcher<T> execute() throws AssetParserException, IOException, RegistryException {
		// The registry is not checked for null, so a null registry fails here with
		// NullPointerException.
		return this.registry.getAssetSearcher();
	}

}
