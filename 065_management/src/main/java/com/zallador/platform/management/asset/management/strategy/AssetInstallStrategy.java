package com.zallador.platform.management.asset.management.strategy;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;

/**
 * Strategy for installing assets.
 */
public abstract class AssetInstallStrategy <T extends Job<?>> {

    /**
     * Executes the strategy and returns {@link Job} object which represents the execution result.
     *
     * @return the job that manages the installation
     * @throws PlatformManagerException if an error occurred in any step of the asset install flow
     */
    public T execute() throws PlatformManagerException {
        // The finally block runs cleanUp whether the action or the wait succeeds or throws. An
        // exception thrown by cleanUp replaces any exception from the try block.
        try {
            T result = getAction().execute();
            // Waiting before cleanUp keeps the resources the job uses alive until it has finished.
            result.waitForResult();
            return result;
        } finally {
            cleanUp();
        }
    }

    /**
     * @return strategies {@link Action}
     */
    protected abstract Action<T> getAction();

    /**
     * Cleans up all resources used to install assets. This method is guaranteed to be invoked after the operation
     * terminates either normally or with error.
     *
     * @throws PlatformManagerException if cleaning up fails.
     */
    protected abstract void cleanUp() throws PlatformManagerException;

    /**
     * The action to be executed
     */
    @FunctionalInterface
    protected interface Action<T>  {
        /**
         * Defines what the strategy should do.
         *
         * @return the job that manages the installation.
         * @throws PlatformManagerException if an error occurred during the execution of the action
         */
        T execute() throws PlatformManagerException;
    }
}
