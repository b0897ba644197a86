// Stand-in for the installer's command-line program com.wm.distman.install.DistManUninstallMain
// (install/jars/DistMan.jar), which 094's ScriptHandler runs for a script without LicenseAgree:
// uninstalls the products the script selects (see DistManScript).
package com.wm.distman.install;

public final class DistManUninstallMain {

    private DistManUninstallMain() {
    }

    public static void main(String[] args) {
        System.exit(new DistManScript(args).run(false));
    }
}
