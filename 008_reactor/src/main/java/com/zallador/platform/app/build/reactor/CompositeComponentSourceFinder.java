/*
 * Runs each finder in turn on the same directory and build properties and merges their results
 * into one map. Through putAll a later finder's component replaces an earlier one of the same
 * name, so the default order bundle, web app, config, generic decides which description wins.
 */
package com.zallador.platform.app.build.reactor;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Composite scanner of components provided within the subproject.
 */
public class CompositeComponentSourceFinder implements ComponentSourceFinder {

    private static final List<ComponentSourceFinder> DEFAULT_FINDERS = Arrays.asList(new BundleSourceFinder(),
            new WebAppSourceFinder(), new ConfigSourceFinder(), new GenericSourceFinder());

    private final List<ComponentSourceFinder> finders;

    public CompositeComponentSourceFinder() {
        this(DEFAULT_FINDERS);
    }

    public CompositeComponentSourceFinder(List<ComponentSourceFinder> finders) {
        this.finders = finders;
    }

    @Override
    public Map<String, Map<String, String>> find(File dir, Properties buildProps) {
        Map<String, Map<String, String>> res = new HashMap<>();
        for (ComponentSourceFinder finder : finders) {
            res.putAll(finder.find(dir, buildProps));
        }
        return res;
    }

}
