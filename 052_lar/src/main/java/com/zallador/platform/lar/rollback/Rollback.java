package com.zallador.platform.lar.rollback;

import com.zallador.platform.registry.Registry;

import java.util.List;

/**
 * This interface represents a rollback process between registries
 * 
 * @param <T> Asset type to be rollbacked
 */

@Deprecated
public interface Rollback<T> {

  /**
   * Reverts the last configuration of a list of assets
   * 
   * @param assets List of assets to rollback
   * @exception RollbackException If an exception occurs
   */
  @Deprecated
  public abstract void rollback(List<T> assets) throws RollbackException;

  /**
   * Reverts the last configuration of a list of assets names
   * 
   * @param assetsNames List of assets names to rollback
   * @exception RollbackException If an exception occurs
   */
  @Deprecated
  public abstract void rollback(List<T> assets, List<String> assetsNames) throws RollbackException;

  /**
   * Reverts the last configuration of a list of assets, grouping them into a solution id
   * 
   * @param assets List of assets to rollback
   * @param solutionId Solution id to group the list of assets
   * @exception RollbackException If an exception occurs
   */

  @Deprecated
  public abstract void rollback(List<T> assets, String solutionId) throws RollbackException;

  /**
   * Reverts the last configuration of a list of assets, grouping them into a solutionId and assetsName
   * 
   * @param assets List of assets to rollback
   * @param assetsNames List of assets names to rollback
   * @param solutionId Solution id to group the list of assets
   * @exception RollbackException If an exception occurs
   */
  @Deprecated
  public abstract void rollback(List<T> assets, List<String> assetsNames, String solutionId) throws RollbackException;

  /**
   * Moves the list of existing assets into a new solution id associated to the rollbacked assets. The assets not existing in the registry are ignored.
   * 
   * @param assets List of assets to rollback
   * @param assetsNames List of assets names to rollback
   * @param solutionId Solution id to group the list of rollbacked assets
   * @param targetSolutionId Solution id to move the rollbacked assets
   * @exception RollbackException If an exception occurs
   */
  @Deprecated
  public abstract void rollback(List<T> assets, List<String> assetsNames, String solutionId, String targetSolutionId)
      throws RollbackException;

  /**
   * Moves the list of existing assets, and optionally dependencies, into a new solution id associated to the rollbacked assets. The assets not existing in the registry are ignored.
   * 
   * @param assets List of assets to rollback
   * @param assetsNames List of assets names to rollback
   * @param solutionId Solution id to group the list of rollbacked assets
   * @param targetSolutionId Solution id to move the rollbacked assets
   * @param includeDependencies Include asset dependencies in rollback
   * @exception RollbackException If an exception occurs
   */
  @Deprecated
  public abstract void rollback(List<T> assets, List<String> assetsNames, String solutionId, String targetSolutionId, boolean includeDependencies)
      throws RollbackException;

  /**
   * Reverts the last configuration to the set of assets that were original given to the create or udpate operation
   * 
   * @exception RollbackException If an exception occurs
   */
  public abstract void removeLastChanges() throws RollbackException;

  /**
   * Reverts the last configuration to the set of assets names that were original given to the create or udpate operation
   * 
   * @exception RollbackException If an exception occurs
   */
  public abstract void removeLastChanges(List<String> assetsNames) throws RollbackException;

  /**
   * Reverts the last configuration to the set of assets that were original given to the create or udpate operation
   * @param solutionId
   * @exception RollbackException If an exception occurs
   */
  public abstract void removeLastChanges(String solutionId) throws RollbackException;
  
  /**
   * Reverts the last configuration to the set of assets that were original given to the create or udpate operation
   * @param solutionId
   * @param assetsNames
   * @exception RollbackException If an exception occurs
   */
  public abstract void removeLastChanges(List<String> assetsNames, String solutionId) throws RollbackException;

  /**
   * Returns the registry where the rollback occurs
   * 
   * @return The registry associated with the rollback
   */

  public abstract Registry<T> getRegistry();


  /**
   * Evaluate which assets will be rollbacked without doing the real process
   * 
   * @param assets List of assets to rollback
   * @return A list of names of the assets that will be rollbacked
   * @exception RollbackException If an exception occurs
   */
  @Deprecated
  public abstract List<String> evaluateRollback(List<T> assets) throws RollbackException;

  /**
   * Evaluate which assets will be rollbacked without doing the real process
   * 
   * @param assets List of assets to rollback
   * @param assetsNames List of assets names to rollback
   * @return A list of names of the assets that will be rollbacked
   * @exception RollbackException If an exception occurs
   */
  @Deprecated
  public abstract List<String> evaluateRollback(List<T> assets, List<String> assetsNames) throws RollbackException;

  /**
   * Evaluate which assets, and optionally dependencies, will be rollbacked without doing the real process
   * 
   * @param assets List of assets to rollback
   * @param assetsNames List of assets names to rollback
   * @param includeDependencies Include asset dependencies in the evaluation
   * @return A list of names of the assets that will be rollbacked
   * @exception RollbackException If an exception occurs
   */
  @Deprecated
  public abstract List<String> evaluateRollback(List<T> assets, List<String> assetsNames, boolean includeDependencies) throws RollbackException;
  
  /**
   * Evaluate which assets will be rollbacked without doing the real process
   * 
   * @return A list of names of the assets that will be rollbacked
   * @exception RollbackException If an exception occurs
   */
  @Deprecated
  public abstract List<String> evaluateRemoveLastChanges() throws RollbackException;
  
  /**
   * Evaluate which assets will be rollbacked without doing the real process
   * 
   * @param assetsNames List of assets names to rollback
   * @return A list of names of the assets that will be rollbacked
   * @exception RollbackException If an exception occurs
   */
  @Deprecated
  public abstract List<String> evaluateRemoveLastChanges(List<String> assetsNames) throws RollbackException;
}
