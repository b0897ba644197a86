/*
 * Tags each ACDL composite asset with a single property and saves it back into its target
 * namespace in the destination registry. It returns a status holding one message and one formatted
 * name for each tagged asset. Namespaces for all assets are looked up before any asset is changed.
 * A save failure stops the run and throws a TransformerException whose status reports failure and
 * lists only the assets saved before it.
 */
package com.zallador.platform.lar.transformer.acdl.tag;

import com.zallador.platform.lar.transformer.Transformer;
import com.zallador.platform.lar.transformer.TransformerException;
import com.zallador.platform.lar.transformer.TransformerStatus;
import com.zallador.platform.lar.transformer.acdl.AcdlTransformerUtils;
import com.zallador.platform.registry.Namespace;
import com.zallador.platform.registry.Registry;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

/**
 *
 * Tagging transformer for ACDL-enabled environments.
 */
public class AcdlTagTransformer implements Transformer<AcdlCompositeAsset> {

	private static final String LAST_PROMOTION_TIME = "lastPromotionTime";

	private String key;
	private String value;

	public AcdlTagTransformer() {
		// Null key and value make transform fall back to the timestamp tag.
		this(null, null);
	}

	public AcdlTagTransformer(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public Integer getTransformerRank() {
		return 1;
	}
  
	@Override
	public TransformerStatus transform(Registry<AcdlCompositeAsset> destinationRegistry, List<AcdlCompositeAsset> assets) throws TransformerException {

		Set<String> assetNames = new HashSet<>();
		List<String> messages = new ArrayList<>();
		// toMap throws IllegalStateException for duplicate (equal) assets and NullPointerException
		// if a namespace lookup returns null. Entries are then visited in map order, not list
		// order.
		Map<AcdlCompositeAsset, Namespace<AcdlCompositeAsset>> assetMap = assets.stream().collect(Collectors.toMap(asset -> asset, asset -> destinationRegistry.getNamespace(asset.getTargetNamespace())));
		for (Map.Entry<AcdlCompositeAsset, Namespace<AcdlCompositeAsset>> assetEntry : assetMap.entrySet()) {

			AcdlCompositeAsset acdlCompositeAsset = assetEntry.getKey();
			Namespace<AcdlCompositeAsset> namespace = assetEntry.getValue();

			// Without a configured key and value, each asset is tagged with the current time.
			String key = this.key;
			String value = this.value;
			// If either configured part is null, both are replaced, so a key is never written
			// without its own value.
			if (key == null || value == null) {
				key = LAST_PROMOTION_TIME;
				value = new Date().toString();
			}

			AcdlTransformerUtils.setAssetProperty(acdlCompositeAsset, key, value);
			
			try {
				AcdlTransformerUtils.saveAcdlToRegistry(namespace, acdlCompositeAsset);
			} catch (IOException | JAXBException e) {
				// The failing asset is left out of assetNames, although its property has already
				// been set on the object.
				TransformerStatus status = new TransformerStatus(this.getClass().getSimpleName(), false, String.join("\n", messages), assetNames);
				throw new TransformerException(e.getMessage(), e, status);
			}
			
			// Reached only after a successful save, so messages and names list persisted assets
			// alone.
			messages.add(String.format("Asset %s is tagged.", acdlCompositeAsset.getName()));
			assetNames.add(AcdlTransformerUtils.formattedCompositeAssetName(acdlCompositeAsset.getTargetNamespace(), acdlCompositeAsset.getName()));
		}

		return new TransformerStatus(this.getClass().getSimpleName(), true, String.join("\n", messages), assetNames);
	}

}
