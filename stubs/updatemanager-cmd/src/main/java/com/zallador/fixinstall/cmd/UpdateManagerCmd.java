// Stand-in for the update manager's command line (SAGUpdateManager/bin/UpdateManagerCMD.sh, which runs
// this class with -Dupdatemanager.home=SAGUpdateManager), run by 094's FixScriptHandler: carries out an
// update manager script through the fix stand-in (stubs/fixinstall). Options: -readScript FILE (the
// script), -installDir DIR (the installation), and for installing the repository: -imageFile PATH (a fix
// image zip or mirror folder) or -server HOST:REPO (http://HOST/updates/REPO); other options are taken
// and not used. The script is a properties file: action (install, the default, or uninstall),
// selectedFixes (comma-separated fix ids or ID_VERSION names), installDir and imageFile (when not given
// as options), empowerUser and empowerPwd (the login to the server; the password Base64-encoded, as the
// fix service's encryptPassword gives it). Installing takes the selected fixes with the fixes they need;
// a fix that requires a shutdown is installed too (no processes are stopped: the caller has done that).
// Messages go to standard output; the exit code is 0 when the script was carried out, else 1.
package com.zallador.fixinstall.cmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import com.zallador.fixinstall.spm.api.ErrorCodes;
import com.zallador.fixinstall.spm.api.IFixProvisionSession;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.IProvisionResult;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote;
import com.zallador.fixinstall.spm.internal.FixServiceProviderImpl;
import com.zallador.plm.sd.repository.units.Product;

public final class UpdateManagerCmd {

    private UpdateManagerCmd() {
    }

    public static void main(String[] args) {
        try {
            System.out.println(run(args));
            System.exit(0);
        } catch (Exception e) {
            System.out.println("The script failed: " + e.getMessage());
            System.exit(1);
        }
    }

    /** Carries out the script; the fixes installed or uninstalled. */
    static String run(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].startsWith("-")) {
                options.put(args[i].substring(1), args[++i]);
            }
        }
        if (options.get("readScript") == null) {
            throw new IllegalArgumentException("No script: -readScript FILE");
        }
        Properties script = new Properties();
        try (InputStream in = new FileInputStream(options.get("readScript"))) {
            script.load(in);
        }
        String installDir = options.getOrDefault("installDir", script.getProperty("installDir"));
        if (installDir == null) {
            throw new IllegalArgumentException("No installation: -installDir DIR");
        }
        // the fix stand-in reads the installation's products under com.zallador.install.root
        System.setProperty("com.zallador.install.root", installDir);
        File home = new File(System.getProperty("updatemanager.home", new File(installDir, "SAGUpdateManager").getPath()));
        IFixService service = new FixServiceProviderImpl().createFixService(new File(installDir), home);
        List<String> selected = new ArrayList<>(Product.split(script.getProperty("selectedFixes")));
        if (selected.isEmpty()) {
            throw new IllegalArgumentException("The script selects no fixes");
        }
        boolean install = !"uninstall".equals(script.getProperty("action", "install").trim());
        ProvisionOptions provisionOptions = new ProvisionOptions();
        provisionOptions.addSuppressedErrorCode(ErrorCodes.SHUTDOWN_REQUIRED);
        IFixProvisionSession session = install ? service.createInstallSession(repository(options, script), provisionOptions)
                : service.createUnInstallSession(provisionOptions);
        Collection<IFixUnit> offered = session.retrieveFixesForSelection(null).getData();
        List<IFixUnit> fixes = new ArrayList<>();
        for (String id : selected) {
            IFixUnit fix = offered.stream().filter(f -> id.equals(f.getFixID()) || id.equals(f.getInternalName())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(install ? "The repository holds no fix " + id : "The fix " + id + " is not installed"));
            fixes.add(fix);
        }
        OperationStatus<?> resolved = session.resolveSelectedFixes(fixes, null);
        if (!resolved.isOK()) {
            throw new IllegalStateException(resolved.getMessage());
        }
        OperationStatus<IProvisionResult> done = session.executeProvision(null);
        if (!done.isOK()) {
            throw new IllegalStateException(done.getMessage());
        }
        return (install ? "Installed " : "Uninstalled ") + done.getData().getPassedFixes().stream().map(IFixUnit::getInternalName)
                .collect(Collectors.joining(", ")) + " in " + installDir;
    }

    /** The repository to install from: -imageFile (or the script's imageFile), else -server HOST:REPO with the script's login. */
    private static FixRepoDesc repository(Map<String, String> options, Properties script) throws Exception {
        String image = options.getOrDefault("imageFile", script.getProperty("imageFile"));
        if (image != null) {
            return new FixRepoDescLocal(new File(image).getName(), new File(image));
        }
        String server = options.get("server");
        if (server == null || server.lastIndexOf(':') < 0) {
            throw new IllegalArgumentException("No repository: -imageFile PATH or -server HOST:REPO");
        }
        String repo = server.substring(server.lastIndexOf(':') + 1);
        FixRepoDescRemote remote = new FixRepoDescRemote(repo, new URL("http://" + server.substring(0, server.lastIndexOf(':')) + "/updates/" + repo));
        if (script.getProperty("empowerUser") != null) {
            remote.setEmpowerUserId(script.getProperty("empowerUser"));
            remote.setEmpowerPassword(new String(Base64.getDecoder().decode(script.getProperty("empowerPwd", "")), StandardCharsets.UTF_8).toCharArray());
        }
        return remote;
    }
}
