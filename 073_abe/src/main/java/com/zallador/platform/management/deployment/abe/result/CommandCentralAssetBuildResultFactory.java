/*
 * Creates build results only through static methods, because the private constructor blocks
 * instances.
 */
package com.zallador.platform.management.deployment.abe.result;

import java.nio.file.Path;

public final class CommandCentralAssetBuildResultFactory {

    private CommandCentralAssetBuildResultFactory() {}

    public static CommandCentralAssetBuildResult contructSuccessResult(Path acdlPath, Path templateArchivePath) {
        return new CommandCentralAssetBuildResultImpl(acdlPath, templateArchivePath, true);
    }

    public static CommandCentralAssetBuildResult contructFailureResult() {
        // Both paths stay null on failure, so callers must check isSuccess before reading them.
        return new CommandCentralAssetBuildResultImpl(null, null, false);
    }
}
