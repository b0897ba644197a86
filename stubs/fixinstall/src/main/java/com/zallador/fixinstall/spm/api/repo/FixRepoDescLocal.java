package com.zallador.fixinstall.spm.api.repo;

import java.io.File;
import java.net.URI;

/** Stand-in for com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal: a fix mirror folder or a fix image zip. */
public class FixRepoDescLocal extends FixRepoDesc {

    private final File location;
    private final boolean image;

    /** A repository at location: an image when location is a file. */
    public FixRepoDescLocal(String id, File location) {
        this(id, location, location.isFile());
    }

    public FixRepoDescLocal(String id, File location, boolean image) {
        super(id);
        this.location = location;
        this.image = image;
    }

    public File getLocationFile() {
        return location;
    }

    @Override
    public URI getLocation() {
        return location.toURI();
    }

    @Override
    public FixRepoType getRepoType() {
        return image ? FixRepoType.IMAGE : FixRepoType.MIRROR;
    }
}
