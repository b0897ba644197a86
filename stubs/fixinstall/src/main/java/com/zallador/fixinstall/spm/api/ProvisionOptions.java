package com.zallador.fixinstall.spm.api;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for com.zallador.fixinstall.spm.api.ProvisionOptions: how fixes are listed and installed. */
public class ProvisionOptions {

    private Set<String> platforms = new HashSet<>();
    private Set<String> launcherPlatforms = new HashSet<>();
    private FixProxyData proxyData;
    private boolean showAll;
    private boolean installationSpecific;
    private boolean uninstallPatchesAuto;
    private final Set<Integer> suppressedErrorCodes = new HashSet<>();

    public Set<String> getPlatforms() { return platforms; }
    public void setPlatforms(Set<?> platforms) {
        this.platforms = new HashSet<>();
        platforms.forEach(p -> this.platforms.add(String.valueOf(p)));
    }
    public Set<String> getLauncherPlatforms() { return launcherPlatforms; }
    public void setLauncherPlatforms(Set<String> launcherPlatforms) { this.launcherPlatforms = launcherPlatforms; }
    public FixProxyData getProxyData() { return proxyData; }
    public void setProxyData(FixProxyData proxyData) { this.proxyData = proxyData; }
    /** Whether older versions of fixes are listed too. */
    public boolean isShowAll() { return showAll; }
    public void setShowAll(boolean showAll) { this.showAll = showAll; }
    /** Whether only fixes for the installation's products are listed. */
    public boolean isInstallationSpecific() { return installationSpecific; }
    public void setInstallationSpecific(boolean installationSpecific) { this.installationSpecific = installationSpecific; }
    public boolean isUninstallPatchesAuto() { return uninstallPatchesAuto; }
    public void setUninstallPatchesAuto(boolean uninstallPatchesAuto) { this.uninstallPatchesAuto = uninstallPatchesAuto; }
    public void addSuppressedErrorCode(Integer code) { suppressedErrorCodes.add(code); }
    public Set<Integer> getSuppressedErrorCodes() { return suppressedErrorCodes; }
}
