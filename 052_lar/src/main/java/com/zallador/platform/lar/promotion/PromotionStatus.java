package com.zallador.platform.lar.promotion;

import com.zallador.platform.registry.Status;

import java.util.List;
import java.util.Set;

/**
 * This class represents a promotion status of a list of types of assets
 * 
 * @param <T> Status to be encapsulated
 * @see Promotion
 * @see ConsecutivePromotion
 */

public class PromotionStatus<T extends Status> implements Status {

  public static enum Result {
    ASSETS_PROMOTED, NO_CHANGES, FAILURE
  }

  private boolean generalStatus;
  private List<T> internalStatuses;
  private Set<String> changedAssetNames;

  /**
   * Leaves both collections null; getResult reads them only when generalStatus is true.
   */
  public PromotionStatus(boolean generalStatus) {
    this.generalStatus = generalStatus;
  }

  public PromotionStatus(boolean generalStatus, List<T> internalStatuses, Set<String> changedAssetNames) {
    this(generalStatus);
    this.internalStatuses = internalStatuses;
    this.changedAssetNames = changedAssetNames;
  }

  /**
   * @return FAILURE on error, ASSETS_PROMOTED if any asset or internal status changed, NO_CHANGES otherwise
   */
  public Result getResult() {
    // Checked first, so a failed promotion reports FAILURE even when changed names are present.
    if (!generalStatus) {
      return Result.FAILURE;
    }

    if (!changedAssetNames.isEmpty()) {
      return Result.ASSETS_PROMOTED;
    }

    // Reached only when no asset names changed; one internal status with a non-empty change set is
    // enough to report ASSETS_PROMOTED.
    for (T internalStatus : internalStatuses) {
      if (!internalStatus.getChanges().isEmpty()) {
        return Result.ASSETS_PROMOTED;
      }
    }

    return Result.NO_CHANGES;
  }

  /**
   * @return True if no error has occured, false otherwise
   */
  public boolean getGeneralStatus() {
    return this.generalStatus;
  }

  /**
   * @return A list of the type of status encapsulated generated
   */
  public List<T> getInternalStatuses() {
    return internalStatuses;
  }

  /**
   * @return The names of the changed assets by the promotion. <br/> An empty list means no changes
   */
  public Set<String> getChangedAssetsNames() {
    return changedAssetNames;
  }

  /**
   * @see Status#getChanges()
   */
  @Override
  public Set<String> getChanges() {
    // Because of this, a PromotionStatus nested as an internal status counts through its changed
    // asset names.
    return getChangedAssetsNames();
  }
}
