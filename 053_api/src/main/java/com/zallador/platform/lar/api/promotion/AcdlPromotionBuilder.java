/*
 * Promotes ACDL composite assets from the source registry to the destination registry and returns
 * the PromotionStatus reported by AcdlAssetPromotion. The exclusions, solution id and commit
 * message it passes on are inherited from TraceableOperationBuilder.
 */
package com.zallador.platform.lar.api.promotion;

import com.zallador.platform.lar.promotion.Promotion;
import com.zallador.platform.lar.promotion.PromotionException;
import com.zallador.platform.lar.promotion.PromotionStatus;
import com.zallador.platform.lar.promotion.acdl.AcdlAssetPromotion;
import com.zallador.platform.registry.Registry;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

public class AcdlPromotionBuilder extends AbstractPromotionBuilder<AcdlCompositeAsset, PromotionStatus> {

	public AcdlPromotionBuilder(Registry<AcdlCompositeAsset> sourceRegistry, Registry<AcdlCompositeAsset> destinationRegistry) {
		super(sourceRegistry, destinationRegistry);
	}
	
	@Override
	public PromotionStatus execute() throws PromotionException {
		validateRegistries();
		
		// A new AcdlAssetPromotion is built on each call, so transformers or assets changed
		// between calls take effect.
		Promotion<AcdlCompositeAsset> promotion = new AcdlAssetPromotion(sourceRegistry, destinationRegistry, transformers);
		PromotionStatus promotionStatus = null;
		// Only a null list promotes everything. An empty list is not null, so it goes to promote
		// with zero assets.
		if (promotionAssets == null) {
			promotionStatus = promotion.promoteAll(exclusions, solutionId, commitMessage);
		} else {
			promotionStatus = promotion.promote(promotionAssets, exclusions, solutionId, commitMessage);
		}
		
		return promotionStatus;
	}

}
