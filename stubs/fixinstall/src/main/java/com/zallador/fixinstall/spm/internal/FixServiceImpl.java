package com.zallador.fixinstall.spm.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.ITargetProduct;
import com.zallador.fixinstall.spm.api.NoManagerException;

/**
 * Stand-in for the update manager's fix service: each fix installed into the installation is a file
 * installed/*.prop in the update manager's folder with fixID, name, group, internalName (ID_VERSION),
 * products (comma-separated product ids), installDate (ms; else the time the file was written) and
 * shutdownRequired (true: the installation's processes are stopped before the fix is uninstalled).
 */
class FixServiceImpl implements IFixService {

    private final File sumDir;

    FixServiceImpl(File sumDir) {
        this.sumDir = sumDir;
    }

    @Override
    public File getSUMHomeDir() {
        return sumDir;
    }

    @Override
    public Collection<IFixUnit> getInstalledFixUnits() throws FixServiceException {
        if (sumDir == null || !sumDir.isDirectory()) {
            throw new NoManagerException("No update manager in " + sumDir);
        }
        List<IFixUnit> fixes = new ArrayList<>();
        File[] files = new File(sumDir, "installed").listFiles((dir, name) -> name.endsWith(".prop"));
        if (files == null) {
            return fixes;
        }
        Arrays.sort(files);
        for (File f : files) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new FixServiceException("Cannot read " + f, e);
            }
            String date = p.getProperty("installDate");
            fixes.add(new FixUnit(p, new Date(date != null ? Long.parseLong(date.trim()) : f.lastModified())));
        }
        return fixes;
    }

    private static final class FixUnit implements IFixUnit {
        private final Properties p;
        private final Date installDate;

        FixUnit(Properties p, Date installDate) {
            this.p = p;
            this.installDate = installDate;
        }

        @Override
        public String getFixID() {
            return p.getProperty("fixID");
        }

        @Override
        public String getName() {
            return p.getProperty("name");
        }

        @Override
        public String getGroupName() {
            return p.getProperty("group");
        }

        @Override
        public String getInternalName() {
            return p.getProperty("internalName");
        }

        @Override
        public String getVersion() {
            String internal = getInternalName();
            return internal == null ? null : internal.substring(internal.lastIndexOf('_') + 1);
        }

        @Override
        public Date getInstallDate() {
            return installDate;
        }

        @Override
        public Collection<ITargetProduct> getTargetProducts() {
            return Arrays.stream(p.getProperty("products", "").split(",")).map(String::trim).filter(s -> !s.isEmpty())
                    .map(TargetProduct::new).collect(Collectors.toList());
        }

        @Override
        public boolean isShutdownRequired() {
            return Boolean.parseBoolean(p.getProperty("shutdownRequired"));
        }
    }

    private static final class TargetProduct implements ITargetProduct {
        private final String name;

        TargetProduct(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toPlainForm() {
            return FixOperations.PLAIN_FORM_PREFIX + name;
        }
    }
}
