package com.zallador.platform.management.asset.spi;

/**
 * Result of an asset management command (installing or uninstalling). It contains result information provided by the
 * management process.
 *
 */
public class AssetManagementResult
{
    /**
     * This defaults to false, so results from the interface's no-op defaults never request a
     * restart.
     */
    private boolean restartRuntime;

    /**
     * Determines, if the runtime has to be restarted to get in effect all changes.
     *
     * @return if <b>true</b> then a restart is required otherwise not
     */
    public boolean restartRuntime()
    {
        return restartRuntime;
    }

    /**
     * Sets the flag for a required runtime restart.
     *
     * @param restartRuntime the flag for a required restart
     */
    public void setRestartRuntime(boolean restartRuntime)
    {
        this.restartRuntime = restartRuntime;
    }
}
