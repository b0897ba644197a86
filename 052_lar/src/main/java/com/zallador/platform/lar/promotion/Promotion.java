package com.zallador.platform.lar.promotion;

import com.zallador.platform.registry.Registry;

import java.util.List;

/**
 * This interface represents a manual promotion process
 *
 * @param <T> Asset type to be promoted
 * @see PromotionStatus
 */

@Deprecated
public interface Promotion<T> {

  /**
   * Promote a list of source assets to a destination registry
   *
   * @param sourceAssets Assets to be promoted
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */

  @Deprecated
  public abstract PromotionStatus promote(List<T> sourceAssets) throws PromotionException;

  
  /**
   * Promote a list of source assets to a destination registry grouping them in a solutionId
   *
   * @param sourceAssets Assets to be promoted
   * @param solutionId The solution id to group the assets
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */
  
  @Deprecated
  public abstract PromotionStatus promote(List<T> sourceAssets, String solutionId)
      throws PromotionException; 
  
  /**
   * Promotes a list of source assets to a destination registry grouping them into two levels of names
   *
   * @param sourceAssets Assets to promote
   * @param assetsNames List of names to group the assets. Number(assetsNames) = Number(sourceAssets)
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */

  @Deprecated
  public abstract PromotionStatus promote(List<T> sourceAssets, List<String> assetsNames)
      throws PromotionException;

  /**
   * Promotes a list of source assets to a destination registry grouping them in a solutionId into two levels of names

   *
   * @param sourceAssets Assets to promote
   * @param assetsNames List of names to group the assets. Number(assetsNames) = Number(sourceAssets)
   * @param solutionId The solution id to group the assets
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */
  
  @Deprecated
  public abstract PromotionStatus promote(List<T> sourceAssets, List<String> assetsNames, String solutionId)
      throws PromotionException;
  
  
  /**
   * Promotes a list of source assets to a destination registry grouping them in a solutionId into two levels of names and defining the solutionId target  

   *
   * @param sourceAssets Assets to promote
   * @param assetsNames List of names to group the assets. Number(assetsNames) = Number(sourceAssets)
   * @param solutionId The solution id to group the assets
   * @param targetSolutionId The solution id associated with the provided target registry
   * @return Promotion status
   * @exception PromotionException
   */
  
  @Deprecated
  public abstract PromotionStatus promote(List<T> sourceAssets, List<String> assetsNames, String solutionId, String targetSolutionId)
      throws PromotionException;
  
  /**
   * Promotes a list of source assets to a destination registry grouping them in a solutionId and setting target solution id
   * 
   * @param sourceAssets Assets to promote
   * @param solutionId The solution id to group the assets
   * @param targetSolutionId The solution id associated with the provided target registry
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */
  
  @Deprecated
  public abstract PromotionStatus promote(List<T> sourceAssets, String solutionId, String targetSolutionId)
      throws PromotionException;
  
  
  /**
   * Promotes all the assets contained in a source registry to a destination registry
   *
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */
  
  @Deprecated
  public abstract PromotionStatus promoteAll() throws PromotionException;
  
  /**
   * Promotes all the assets contained in a source registry to a destination registry
   * grouping the assets in a solutionId
   * 
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */

  @Deprecated
  public abstract PromotionStatus promoteAll(String solutionId) throws PromotionException;
  
  /**
   * Promotes all the assets contained in a source registry to a destination registry grouping them into two levels of names
   *
   * @param assetsNames List of names to group the assets. Number(assetsNames) = Number(sourceAssets)
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */
  
  @Deprecated
  public abstract PromotionStatus promoteAll(List<String> assetsNames) throws PromotionException;

  /**
   * Promotes all the assets contained in a source registry to a destination registry grouping them in a solutionId into two levels of names
   *
   * @param assetsNames List of names to group the assets. Number(assetsNames) = Number(sourceAssets)
   * @param solutionId The solution id to group the assets
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */
  
  @Deprecated
  public abstract PromotionStatus promoteAll(List<String> assetsNames, String solutionId) throws PromotionException;
  
  
  /**
   * Promotes all the assets contained in a source registry to a destination registry grouping them in a solutionId into two levels of names 
   * and defining the target solutionId
   *
   * @param assetsNames List of names to group the assets. Number(assetsNames) = Number(sourceAssets)
   * @param solutionId The solution id to group the assets
   * @param targetSolutionId The solution id associated with the provided target registry
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */
  
  @Deprecated
  public abstract PromotionStatus promoteAll(List<String> assetsNames, String solutionId, String targetSolutionId) throws PromotionException;
  
  
  /**
   * Promotes all the assets contained in a source registry to a destination registry grouping them in a solutionId and defining the target solution id
   * 
   * @param solutionId The solution id to group the assets
   * @param targetSolutionId The solution id associated with the provided target registry
   * @return Promotion status
   * @exception PromotionException If an exception occurs
   */
  
  @Deprecated
  public abstract PromotionStatus promoteAll(String solutionId, String targetSolutionId) throws PromotionException;
  

  /**
   * Evaluates which of the provided source assets would be promoted in a destination registry
   * without doing the real process
   *
   * @param sourceAssets Assets to be promoted
   * @return List of assets names that would be promoted
   * @exception PromotionException If an exception occurs
   */

  @Deprecated
  public abstract List<String> evaluatePromotion(List<T> sourceAssets) throws PromotionException;

  /**
   * Evaluates which of the provided source assets would be promoted in a destination registry
   * without doing the real process
   *
   * @param sourceAssets Assets to promote
   * @param assetsNames List of names to group the assets. Number(assetsNames) = Number(sourceAssets)
   * @return the list of assets names that would be promoted
   * @exception PromotionException If an exception occurs
   */

  @Deprecated
  public abstract List<String> evaluatePromotion(List<T> sourceAssets, List<String> assetsNames) throws PromotionException;

  /**
   * Evaluates which of the assets contained in a source registry would be promoted in a destination
   * registry without doing the real process
   *
   * @return The list of assets names that would be promoted
   * @exception PromotionException If an exception occurs
   */

  @Deprecated
  public abstract List<String> evaluatePromotionAll() throws PromotionException;

  /**
   * Evaluates which of the assets contained in a source registry would be promoted to a destination
   * registry without doing the real process
   *
   * @param assetsNames List of names to group the assets. Number(assetsNames) = Number(sourceAssets)
   * @return the list of assets names that would be promoted
   * @exception PromotionException If an exception occurs
   */

  @Deprecated
  public abstract List<String> evaluatePromotionAll(List<String> assetsNames)
      throws PromotionException;

  /**
   * Returns the source registry of the promote process
   *
   * @return The source registry
   */

  @Deprecated
  public abstract Registry<T> getSourceRegistry();

  /**
   * Returns the destination registry of the promote process
   *
   * @return The destination registry
   */
  @Deprecated
  public abstract Registry<T> getDestinationRegistry();
}
