package com.zallador.platform.lar.promotion;

import java.util.List;

/**
 * This interface represents a promotion process between a source consecutive registry and a 
 * target registry composed of different asset types
 *
 * @param <T> Asset type to be promoted
 * @see PromotionStatus
 */

public interface ConsecutivePromotion<T> {
  
  /**
   * Get the main solutionId of this consecutive promotion
   * @return Solution id
   */
  public abstract String getSolutionId();
  
  /**
   * Promotes a list of source assets to a destination registry grouping them in the solutionIds and
   * assetsNames associated to the main solutionId
   *
   * @param source Source promotion
   * @param sourceAssets Assets to be promoted
   * @param assetsNames List of names to group the assets to be promoted.
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */

  public abstract PromotionStatus consecutivePromote(Promotion<T> source, List<T> sourceAssets, List<String> assetsNames)
      throws PromotionException;

  /**
   * Promotes all the assets contained in a source registry to a destination registry grouping them
   * in the solutionId and assetNames associated to the main solutionId
   * 
   * @param source Source promotion
   * @param assetsNames List of names to group the assets to be promoted.
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */

  public abstract PromotionStatus consecutivePromoteAll(Promotion<T> source, List<String> assetsNames)
      throws PromotionException;

}
