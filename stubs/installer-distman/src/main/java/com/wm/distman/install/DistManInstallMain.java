// Stand-in for the installer's command-line program com.wm.distman.install.DistManInstallMain
// (install/jars/DistMan.jar), which 094's ScriptHandler runs for a script with LicenseAgree: installs
// the products the script selects (see DistManScript).
package com.wm.distman.install;

public final class DistManInstallMain {

    private DistManInstallMain() {
    }

    public static void main(String[] args) {
        System.exit(new DistManScript(args).run(true));
    }
}
