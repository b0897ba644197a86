package com.zallador.fixinstall.spm.api.repo;

import java.net.URI;

/**
 * Stand-in for com.zallador.fixinstall.spm.api.repo.FixRepoDesc: a fix repository, a folder, zip image or
 * http(s) location holding install.prop with "fixes" (ids, each described by ID.name, ID.version,
 * ID.group, ID.products, ID.requires, ID.platforms, ID.size, ID.readme).
 */
public abstract class FixRepoDesc {

    public enum FixRepoType { MIRROR, IMAGE, REMOTE }

    private final String name;

    protected FixRepoDesc(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract FixRepoType getRepoType();

    /** Where the repository's install.prop is. */
    public abstract URI getLocation();
}
