/*
 * Creates a uniquely named .properties file in the profile's workspace/provisioning/scripts folder
 * at construction and exposes its path, creating the folder tree if it is missing.
 */
package com.zallador.platform.management.common.provision;

import java.io.File;
import java.io.IOException;

public class Script {
    private File path;

    public Script(File profile) throws IOException {
        initWorkspace(profile);
    }

    private void initWorkspace(File profile) throws IOException {
        File workspace = new File(profile, "workspace");
        workspace = new File(workspace, "provisioning");
        workspace = new File(workspace, "scripts").getCanonicalFile();
        if (!workspace.exists() && !workspace.mkdirs()) {
            throw new IOException("Unable to create workspace: " + workspace.getPath());
        }
        // createTempFile picks a name that did not exist yet, such as script<digits>.properties,
        // and creates the empty file there.
        path = File.createTempFile("script", ".properties", workspace);

    }

    public File getPath() {
        return path;
    }
}
