/*
 * Base of the repository callers. Each subclass stores its request values at construction and
 * makes its service call in call(), using the shared rsvc and the helpers here. The helpers split
 * comma-separated request strings into sets.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

abstract class MethodCaller {

    final RepositoryServiceEx rsvc;

    protected MethodCaller(RepositoryServiceEx rsvc) {
        this.rsvc = rsvc;
    }

    protected abstract Object call() throws PlatformManagerException, IOException;

    /**
     * Returns null for a null or "ALL" value in any case. Otherwise it returns one Artifact per
     * comma-separated part in a HashSet, with no trimming, so "a,b,a" gives at most two artifacts.
     */
    protected Collection<Artifact> convert(String artifacts) {
        if (artifacts == null || "ALL".equalsIgnoreCase(artifacts)) {
            return null;
        } else {
            Collection<Artifact> products = new HashSet<Artifact>();
            String[] arts = artifacts.split(",");
            for (String art : arts) {
                products.add(new Artifact(art));
            }
            return products;
        }
    }

    /**
     * Null gives an empty set. Otherwise the string is split on commas without trimming, so
     * "a,b,a" gives {"a","b"} and order is not kept.
     */
    protected Collection<String> asList(String csv) {
        Collection<String> list = new HashSet<String>();
        if (csv != null) {
            String[] parts = csv.split(",");
            for (String s : parts) {
                list.add(s);
            }
        }
        return list;
    }
}
