// Part of the stand-in for the installer's command-line program (DistManInstallMain,
// DistManUninstallMain): carries out an installer script through the installer stand-in (stubs/plm-sd).
// Options: -readScript FILE (the script), -debugFile FILE (the log, also written to standard output),
// -proxyHost, -proxyPort, -socksProxyHost, -socksProxyPort (the proxy for a remote repository); the
// others (-console, -scriptErrorInteract, -debugLvl, -testProp...) are taken and not used. The script is
// a properties file: InstallDir (the installation), products (comma-separated product ids) and, to
// install, the repository: imageFile (a folder or zip image) or ServerURL (a URL under which install.prop
// is served, read with Username and Password over HTTP Basic). Installing takes the latest version of
// each product with the products it needs; uninstalling refuses products that other installed products
// need. The exit code is 0 when the script was carried out, else 1.
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.zallador.plm.sd.provision.api.ProductSelection;
import com.zallador.plm.sd.provision.api.ProvisioningService;
import com.zallador.plm.sd.provision.api.ProvisioningSession;
import com.zallador.plm.sd.provision.api.ProvisioningStatus;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.ProductRepositoryDescriptor;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;
import com.zallador.plm.sd.repository.units.Product;
import com.zallador.plm.sd.security.SecurityToken;
import com.zallador.plm.sd.security.UserCredentials;

final class DistManScript {

    private final Map<String, String> options = new HashMap<>();
    private PrintWriter log;

    DistManScript(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-") && !"-console".equals(args[i]) && i + 1 < args.length) {
                options.put(args[i].substring(1), args[++i]);
            }
        }
    }

    int run(boolean install) {
        try {
            if (options.get("debugFile") != null) {
                log = new PrintWriter(new FileWriter(options.get("debugFile"), true), true);
            }
            for (String proxy : new String[] { "proxyHost", "proxyPort" }) {
                if (options.get(proxy) != null) {
                    System.setProperty("http." + proxy, options.get(proxy));
                    System.setProperty("https." + proxy, options.get(proxy));
                }
            }
            for (String proxy : new String[] { "socksProxyHost", "socksProxyPort" }) {
                if (options.get(proxy) != null) {
                    System.setProperty(proxy, options.get(proxy));
                }
            }
            if (options.get("readScript") == null) {
                throw new IllegalArgumentException("No script: -readScript FILE");
            }
            Properties script = new Properties();
            try (InputStream in = new FileInputStream(options.get("readScript"))) {
                script.load(in);
            }
            if (script.getProperty("InstallDir") == null) {
                throw new IllegalArgumentException("The script names no InstallDir");
            }
            // the installer stand-in works on the installation of com.zallador.install.root
            System.setProperty("com.zallador.install.root", script.getProperty("InstallDir"));
            List<String> ids = new ArrayList<>(Product.split(script.getProperty("products")));
            if (ids.isEmpty()) {
                throw new IllegalArgumentException("The script selects no products");
            }
            ProvisioningSession session = new ProvisioningService().createLocalProvisioningSession();
            List<ProductSelection> chosen = new ArrayList<>();
            if (install) {
                session.addSource(repository(script));
                for (String id : ids) {
                    List<ProductSelection> found = session.findRemoteProduct(null, id, null);
                    if (found.isEmpty()) {
                        throw new IllegalArgumentException("The repository holds no product " + id);
                    }
                    chosen.add(found.get(0));
                }
            } else {
                for (String id : ids) {
                    ProductSelection installed = session.findLocalProduct(null, id);
                    if (installed == null) {
                        throw new IllegalArgumentException("The product " + id + " is not installed");
                    }
                    chosen.add(installed);
                }
            }
            ProvisioningStatus status = install ? session.selectProducts(chosen, true) : session.unselectProducts(chosen);
            if (!status.isOK()) {
                throw new IllegalStateException(status.getMessage());
            }
            session.applyOperations(null);
            say((install ? "Installed " : "Uninstalled ") + String.join(", ", session.listSelection().keySet())
                    + " in " + script.getProperty("InstallDir"));
            return 0;
        } catch (Exception e) {
            say("The script failed: " + e.getMessage());
            return 1;
        } finally {
            if (log != null) {
                log.close();
            }
        }
    }

    /** The repository the script names: imageFile, else ServerURL with Username and Password. */
    private static ProductRepository repository(Properties script) throws Exception {
        String image = script.getProperty("imageFile");
        String url = script.getProperty("ServerURL");
        if (image == null && url == null) {
            throw new IllegalArgumentException("The script names no repository: imageFile or ServerURL");
        }
        URI location = image != null ? new File(image).toURI() : URI.create(url);
        SecurityToken token = null;
        if (image == null && script.getProperty("Username") != null) {
            token = new SecurityToken(new UserCredentials(script.getProperty("Username"),
                    script.getProperty("Password", "").toCharArray(), location, UserCredentials.AuthType.BASIC));
        }
        return new ProductRepositoryManagementService()
                .loadRepository(new ProductRepositoryDescriptor(location.toString(), location, null, null, false), token);
    }

    private void say(String message) {
        System.out.println(message);
        if (log != null) {
            log.println(message);
        }
    }
}
