/*
 * Returns the list of strings that AcdlAssetPromotion produces when it evaluates a promotion
 * between the two registries. It takes the same inputs as the promotion builder but calls the
 * evaluate methods rather than the promote ones.
 */
package com.zallador.platform.lar.api.promotion;

import com.zallador.platform.lar.promotion.Promotion;
import com.zallador.platform.lar.promotion.PromotionException;
import com.zallador.platform.lar.promotion.acdl.AcdlAssetPromotion;
import com.zallador.platform.registry.Registry;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.List;

public class AcdlPromotionEvaluationBuilder extends AbstractPromotionBuilder<AcdlCompositeAsset, List<String>> {
	
	public AcdlPromotionEvaluationBuilder(Registry<AcdlCompositeAsset> sourceRegistry, Registry<AcdlCompositeAsset> destinationRegistry) {
		super(sourceRegistry, destinationRegistry);
	}
	
	@Override
	public List<String> execute() throws PromotionException {
		validateRegistries();
		
		Promotion<AcdlCompositeAsset> evaluation = new AcdlAssetPromotion(sourceRegistry, destinationRegistry, transformers);
		List<String> results = null;
		// As in promotion, only a null asset list selects evaluatePromotionAll. An empty list is
		// evaluated as an empty selection.
		if (promotionAssets == null) {
			results = evaluation.evaluatePromotionAll(exclusions);
		} else {
			// Unlike promote, the evaluation calls receive no solution id or commit message, only
			// the assets and exclusions.
			results = evaluation.evaluatePromotion(promotionAssets, exclusions);
		}
		
		return results;
	}
}
