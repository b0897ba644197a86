package com.zallador.platform.lar.promotion.acdl;

import com.zallador.platform.lar.promotion.ConsecutivePromotion;
import com.zallador.platform.lar.promotion.Promotion;
import com.zallador.platform.lar.promotion.PromotionException;
import com.zallador.platform.lar.promotion.PromotionStatus;
import com.zallador.platform.slf4j.LoggerFactory;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Binds one solutionId and commit message to every promotion it runs, so consecutive invocations
 * on the same instance share them.
 */
public class AcdlAssetConsecutivePromotion implements ConsecutivePromotion<AcdlCompositeAsset> {

  private static final Logger LOG = LoggerFactory.getLogger(AcdlAssetConsecutivePromotion.class);

  private final String solutionId;
  private final String commitMessage;

  public AcdlAssetConsecutivePromotion() {
    // A random UUID gives each instance its own solutionId, and the commit message stays null.
    this(UUID.randomUUID().toString(), null);
  }

  /**
   * @param solutionId ID used to group consecutive promotion invocations. It is passed to every promotion and added as a prefix to the commit
   * messages in the destination.
   * @param commitMessage The commit message which is passed to every consecutive promotion invocation.
   */
  public AcdlAssetConsecutivePromotion(String solutionId, String commitMessage) {
    this.solutionId = solutionId;
    this.commitMessage = commitMessage;
    LOG.info("{} instance created with solutionId '{}' and messageId '{}'", AcdlAssetConsecutivePromotion.class.getSimpleName(), solutionId,
        commitMessage);
  }

  public PromotionStatus consecutivePromote(Promotion<AcdlCompositeAsset> promotion, List<AcdlCompositeAsset> assets,
      List<String> excludedAssetsFromConsistencyCheck) throws PromotionException {

    // Passes the stored solutionId and commitMessage unchanged, so every call on this instance
    // uses the same pair.
    return promotion.promote(assets, excludedAssetsFromConsistencyCheck, solutionId, commitMessage);

  }

  public PromotionStatus consecutivePromoteAll(Promotion<AcdlCompositeAsset> promotion, List<String> excludedAssetsFromConsistencyCheck)
      throws PromotionException {

    return promotion.promoteAll(excludedAssetsFromConsistencyCheck, solutionId, commitMessage);

  }

  public String getSolutionId() {
    return solutionId;
  }

}
