package com.zallador.platform.management.deployment.abe.result;

import java.nio.file.Path;

/**
 * The result of a CommandCentral asset build action
 */
public interface CommandCentralAssetBuildResult {

    /**
     * Check the status of the operation
     * 
     * @return - <b>true</b> if the CommandCentral asset was built, <b>false</b> otherwise
     */
    boolean isSuccess();

    /**
     * Provide a path to the build acdl file if it exists otherwise null
     * 
     * @return acdl file path or null if the build was unsuccessful
     */
    Path getAcdlPath();

    /**
     * Provide a path to the build archive path if it exists otherwise null
     * 
     * @return archive path or null if the build was unsuccessful
     */
    public Path getTemplateArchivePath();

}
