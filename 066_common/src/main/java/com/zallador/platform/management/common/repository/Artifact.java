/*
 * Describes a repository item by id and version, along with display, platform, product, fix and
 * install flags. Identity rests on the id_version string from toString, which both equals and
 * hashCode use, while matches offers a looser test by fixId, the LATEST wildcard or a version
 * prefix. An artifact is built either from an id and version pair, where a null version means
 * LATEST, or from one combined name that ArtifactNameParser splits. Collection setters copy their
 * input and getters hand out read-only views.
 */
package com.zallador.platform.management.common.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

public class Artifact implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Version sentinel meaning no specific version; matches treats it as equal to any version of
     * the same id.
     */
    public static final String LATEST = ".LATEST";
    /**
     * The whole id must match: digits, an underscore, then at least one character, so "123_abc"
     * matches and "abc_123" does not.
     */
    public static final Pattern SUPPORT_PATCH_PATTERN = Pattern.compile("\\d+_.+");

    private String id;
    private String version;
    private String displayName;

    private Collection<String> platforms;
    private Collection<String> products;
    private String group;

    private boolean isLangPack = false;
    /**
     * Kept as a string; "-1" is the default until setSize is called.
     */
    private String size           = "-1";
    private boolean postInstallSteps = false;
    private boolean preInstallSteps  = false;
    private boolean supportPatch     = false;
    private boolean supported        = true;

    private boolean reinstall = false;

    private String fixId;
    private String fixName;
    private String fixFileName;

    public Collection<String> getProducts() {
        if (null != this.products) {
            return Collections.unmodifiableCollection(products);
        }
        return null;
    }

    /**
     * A null argument is ignored and the earlier list stays in place; otherwise a copy is stored,
     * so later changes to the caller's collection do not show up here.
     */
    public void setProducts(final Collection<String> products) {
        if (null != products) {
            this.products = new ArrayList<String>(products);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public Artifact(String id, String version) {
        this.id = id;

        // Null becomes LATEST, so new Artifact("foo", null) prints as foo_.LATEST.
        if (version == null) {
            this.version = LATEST;
        } else {
            this.version = version;
        }
    }

    public Artifact(String productAndVersion){

        // For an unquoted name the parser splits on the last underscore: "foo_1.0" gives id foo
        // and version 1.0, while "foo_SP01" keeps the whole name as id with version LATEST because
        // the suffix contains a letter.
        ArtifactNameParser parser = new ArtifactNameParser(productAndVersion);
        this.version = parser.getVersion();
        this.id = parser.getId();

    }

    public String getId() {
        return this.id;
    }


    public String getVersion() {
        return this.version;
    }


    public Collection<String> getPlatforms() {
        if (null != this.platforms) {
            return Collections.unmodifiableCollection(platforms);
        }
        return null;
    }

    public void setPlatforms(final Collection<String> platforms) {
        if (null != platforms) {
            this.platforms = new ArrayList<String>(platforms);
        }
    }

    public String getGroup() {
        return this.group;
    }

    public void setGroup(String id) {
        this.group = id;
    }

    public String toString() {
        // A null version or the literal text null yields the bare id; otherwise id and version are
        // joined by an underscore.
        if (version == null || "null".equalsIgnoreCase(version)) {
            return id;
        } else {
            return id + "_" + version;
        }
    }

    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (this.getClass() != o.getClass()) {
            return false;
        }
        final Artifact rhs = (Artifact) o;
        // Only the id_version string is compared, so fix data, flags and collections play no part
        // in equality.
        return this.toString().equals(rhs.toString());
    }

    public int hashCode() {
        return this.toString().hashCode();
    }

    public boolean isLanguagePack(){
        return this.isLangPack;
    }

    public void setLanguagePack(boolean val){
        this.isLangPack = val;
    }

    public boolean isPostInstallSteps() {
        return postInstallSteps;
    }

    public void setPostInstallSteps(boolean isPostInstallSteps) {
        this.postInstallSteps = isPostInstallSteps;
    }

    public boolean isPreInstallSteps() {
        return preInstallSteps;
    }

    public void setPreInstallSteps(boolean isPreInstallSteps) {
        this.preInstallSteps = isPreInstallSteps;
    }

    public boolean isSupportPatch() {
        return supportPatch;
    }

    /**
     * Determines whether the given artifact id denotes a support patch,
     * i.e. the id starts with digits followed by '_'.
     * @param id the artifact id
     * @return true if the id matches the support patch pattern
     */
    public static boolean isSupportPatch(String id) {
        return SUPPORT_PATCH_PATTERN.matcher(id).matches();
    }

    public void setSupportPatch(boolean supportPatch) {
        this.supportPatch = supportPatch;
    }


    /**
     * This method compares the version and id of the objects and also their fixId.
     * @param art the artifact to compare with
     * @return true if both artifacts match
     */
    public boolean matches(Artifact art) {

        // Checks run from strict to loose: full equality, then the same non-null fixId, then the
        // same id with a LATEST or prefix-related version.
        if (this.equals(art)) {
            return true;
        }

        // if fixIds are equal we can assume both objects are same.
        if (this.fixId != null && this.fixId.equals(art.getFixId())) {
            return true;
        }

        if (!this.id.equals(art.getId())) {
            return false;
        }

        if (LATEST.equals(this.version) || LATEST.equals(art.getVersion())) {
            return true;
        }

        // either version may be a prefix of the other
        if (this.version.startsWith(art.getVersion())) {
            return true;
        }

        return art.getVersion().startsWith(this.version);
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public String getFixId() {
        return fixId;
    }

    public void setFixId(String fixId) {
        this.fixId = fixId;
    }

    public String getFixName() {
        return fixName;
    }

    public void setFixName(String fixName) {
        this.fixName = fixName;
    }

    public String getFixFileName() {
        return fixFileName;
    }

    public void setFixFileName(String fixFileName) {
        this.fixFileName = fixFileName;
    }

    public boolean isReinstall() {
        return reinstall;
    }

    public void setReinstall(boolean reinstall) {
        this.reinstall = reinstall;
    }

}
