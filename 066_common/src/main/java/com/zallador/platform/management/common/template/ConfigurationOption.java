package com.zallador.platform.management.common.template;

/**
 * Option indicating configuration data is saved in template.
 */
public class ConfigurationOption implements Option {

    /**
     * All four flags are fixed at construction, and every shorter constructor defaults the flags
     * it omits to false.
     */
    private final boolean replaceConfiguration;
    private final boolean restartRuntimeComponents;
    private final boolean rollbackConfigurations;

    /**
     *  Any error in configurations should cause stop to text deployments
     */
    private final boolean abortOnFailure;

    @Override
    public Types getType() {
        return Types.CONFIGURATION;
    }

    /**
     *
     * @param replaceConfiguration replace existing configuration(s) prior applying
     */
    public ConfigurationOption(boolean replaceConfiguration) {
        // Only replaceConfiguration comes from the caller; restart, abort and rollback are all
        // false.
        this(replaceConfiguration, false, false, false);
    }

    /**
     * @param replaceConfiguration replace existing configuration(s) prior applying
     * @param restartRuntimeComponents restart runtime components after successful configuration application
     */
    public ConfigurationOption(boolean replaceConfiguration, boolean restartRuntimeComponents) {
        // Abort and rollback are both false here.
        this(replaceConfiguration, restartRuntimeComponents, false, false);
    }

    /**
     * @param replaceConfiguration replace existing configuration(s) prior applying
     * @param restartRuntimeComponents restart runtime components after successful configuration application
     * @param abortOnFailure any failures during application are causing abort
     * @param rollbackConfigurations roll back configurations in case of error
     */
    public ConfigurationOption(boolean replaceConfiguration, boolean restartRuntimeComponents, boolean abortOnFailure, boolean rollbackConfigurations) {
        // Argument order is replace, restart, abort, rollback, which differs from the field
        // declaration order.
        this.replaceConfiguration = replaceConfiguration;
        this.restartRuntimeComponents = restartRuntimeComponents;
        this.abortOnFailure = abortOnFailure;
        this.rollbackConfigurations = rollbackConfigurations;
    }

    /**
     * @param replaceConfiguration replace existing configuration(s) prior applying
     * @param restartRuntimeComponents restart runtime components after successful configuration application
     * @param abortOnFailure any failures during application are causing abort
     */
    public ConfigurationOption(boolean replaceConfiguration, boolean restartRuntimeComponents, boolean abortOnFailure) {
        // Same as the four-argument form with rollbackConfigurations forced to false.
        this.replaceConfiguration = replaceConfiguration;
        this.restartRuntimeComponents = restartRuntimeComponents;
        this.abortOnFailure = abortOnFailure;
        this.rollbackConfigurations = false;
    }

    public boolean getReplaceConfiguration() {
        return replaceConfiguration;
    }

    public boolean getRestartRuntimeComponents() {
        return restartRuntimeComponents;
    }

    public boolean isAbortOnFailure() {
        return abortOnFailure;
    }

    public boolean getRollbackConfigurations() {
        return rollbackConfigurations;
    }
}
