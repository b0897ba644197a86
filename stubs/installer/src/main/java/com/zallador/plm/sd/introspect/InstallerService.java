package com.zallador.plm.sd.introspect;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Component;

import com.wm.distman.install.InstallerAccessIntrospection;

/**
 * Stand-in for the installer service com.zallador.plm.sd.introspect.InstallerService: the installer's
 * view of the installation whose root the system property com.zallador.install.root names, and the
 * operating system platform codes the installer knows.
 */
@Component(service = InstallerService.class)
public class InstallerService {

    /** platform code and description */
    private static final Map<String, String> PLATFORMS = new LinkedHashMap<>();
    static {
        PLATFORMS.put("LNXAMD64", "Linux x86-64");
        PLATFORMS.put("LNXARM64", "Linux ARM 64-bit");
        PLATFORMS.put("LNXS390X", "Linux s390x");
        PLATFORMS.put("LNXPPC64LE", "Linux POWER little-endian");
        PLATFORMS.put("W64", "Windows x86-64");
        PLATFORMS.put("OSX", "macOS");
        PLATFORMS.put("AIXPPC64", "AIX POWER 64-bit");
        PLATFORMS.put("SOLAMD64", "Solaris x86-64");
    }

    private InstallerAccessIntrospection access;

    public synchronized InstallerAccessIntrospection getInstallerAccess() {
        if (access == null) {
            access = new InstallerAccessIntrospection(new File(System.getProperty("com.zallador.install.root", ".")));
        }
        return access;
    }

    public String[] getKnownOSPlatformStrings() {
        return PLATFORMS.keySet().toArray(new String[0]);
    }

    /** The description of a platform code, or the code itself when unknown. */
    public String getOSPlatformDescription(String code) {
        return PLATFORMS.getOrDefault(code, code);
    }

    /** The code of the platform this JVM runs on, or null when the installer knows none. */
    public String getCurrentOSPlatformString() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ENGLISH);
        boolean x64 = arch.equals("amd64") || arch.equals("x86_64");
        if (os.contains("windows")) {
            return x64 ? "W64" : null;
        } else if (os.contains("mac")) {
            return "OSX";
        } else if (os.contains("linux")) {
            if (x64) {
                return "LNXAMD64";
            }
            return arch.equals("aarch64") ? "LNXARM64" : arch.equals("s390x") ? "LNXS390X" : arch.equals("ppc64le") ? "LNXPPC64LE" : null;
        } else if (os.contains("aix")) {
            return "AIXPPC64";
        } else if (os.contains("sunos")) {
            return x64 ? "SOLAMD64" : null;
        }
        return null;
    }
}
