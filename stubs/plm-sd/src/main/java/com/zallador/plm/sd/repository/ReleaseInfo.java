package com.zallador.plm.sd.repository;

/** Stand-in for com.zallador.plm.sd.repository.ReleaseInfo: the release a discovered repository serves. */
public class ReleaseInfo {

    private final String release;

    public ReleaseInfo(String release) {
        this.release = release;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReleaseInfo && release.equals(((ReleaseInfo) o).release);
    }

    @Override
    public int hashCode() {
        return release.hashCode();
    }

    @Override
    public String toString() {
        return release;
    }
}
