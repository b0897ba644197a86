package com.zallador.platform.lar.promotion;

/**
 * This class represents any exception generated in any of the processes of the promotion
 * 
 * @see ConsecutivePromotion#consecutivePromote(Promotion, List, List)
 * @see ConsecutivePromotion#consecutivePromoteAll(Promotion, List)
 * @see Promotion#promote(List, List)
 * @see Promotion#promoteAll(List)
 * @see Promotion#evaluatePromotion(List, List)
 * @see Promotion#evaluatePromotion(List, List)
 */

public class PromotionException extends Exception {

  /**
   * Generated uid
   */
  private static final long serialVersionUID = 1L;

  /**
   * Set only by the constructors and never replaced, so a caller catching this can still read the
   * status reached, for example its result or internal statuses.
   */
  private PromotionStatus promotionStatus;

  public PromotionException(String message, PromotionStatus promotionStatus) {
    super(message);
    this.promotionStatus = promotionStatus;
  }

  public PromotionException(String message, Throwable cause, PromotionStatus promotionStatus) {
    super(message, cause);
    this.promotionStatus = promotionStatus;
  }

  public PromotionStatus getPromotionStatus() {
    return promotionStatus;
  }

}
