package com.zallador.platform.management.osgi.tools;

import com.zallador.platform.management.osgi.configuration.OSGiConfigurationUtil;

import java.io.File;
import java.io.FileFilter;

/**
 * A FileFilter that filters files whose file name starts with a prefix
 *
 */
public class StartsWithFileFilter implements FileFilter {

    private String prefix = null;

    /**
     * @param prefix The prefix to use to filter for
     */
    public StartsWithFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File file) {
        // Matching is delegated entirely to OSGiConfigurationUtil.filenameMatches; the prefix is
        // passed as given, without a null check.
        return OSGiConfigurationUtil.filenameMatches(file, prefix);
    }
}
