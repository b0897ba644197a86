/*
 * Holds one build outcome in fields that the package-private constructor sets once when the
 * factory calls it, and the getters return them unchanged.
 */
package com.zallador.platform.management.deployment.abe.result;

import java.nio.file.Path;

class CommandCentralAssetBuildResultImpl implements CommandCentralAssetBuildResult {

    private Path acdlPath;
    private Path templateArchivePath;
    boolean success;

    /**
     * Nothing here ties success to non-null paths; that pairing comes from the factory.
     */
    CommandCentralAssetBuildResultImpl(Path acdlPath, Path templateArchivePath, boolean success) {
        this.acdlPath = acdlPath;
        this.templateArchivePath = templateArchivePath;
        this.success = success;
    }

    @Override
    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public Path getAcdlPath() {
        return acdlPath;
    }

    @Override
    public Path getTemplateArchivePath() {
        return templateArchivePath;
    }

}
