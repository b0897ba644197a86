package com.zallador.platform.management.common.repository;

import java.net.URI;
import java.util.Date;
import java.util.List;

public interface Repository {

    /**
     * Plain values, not attribute names; only the KEY_ constants and the ones commented as
     * attributes name JSON attributes.
     */
    public static final String CONTENT_PRODUCT  = "product";
    public static final String CONTENT_FIX      = "fix";
    public static final String CONTENT_ASSET    = "asset";

    /*
     * JSON attribute name definitions
     */
    public static final String KEY_LOCATION         = "location";
    public static final String KEY_USER             = "user";
    public static final String KEY_PASSWORD         = "password";
    public static final String KEY_CONTENT          = "content";
    public static final String KEY_NAME             = "name";
    public static final String KEY_PRODUCTION       = "production";
    public static final String KEY_TRUSTED_AUTH     = "useTrustedAuth";
    public static final String KEY_CONTEXT          = "context";
    public static final String KEY_REALM            = "realm";
    public static final String KEY_ROLES            = "roles";
    /**
     * The attribute is named "display", not "displayName"; use this constant rather than deriving
     * it from the getter.
     */
    public static final String DISPLAYNAME          = "display";

    public static final String KEY_TYPE             = "type";
    public static final String KEY_STATE            = "state";


    /**
     * Both VERSION_ALL and PLATFORMS_ALL are the text "ALL", so the same stored value means "all"
     * under either attribute.
     */
    public static final String VERSION              = "version";
    public static final String VERSION_ALL          = "ALL";

    // platforms attribute
    public static final String PLATFORMS = "platforms";
    public static final String PLATFORMS_ALL = "ALL";

    /**
     * get location URI, including context
     */
    public URI getLocation();

    /**
     * get location URI, using HTTPS
     */
    public URI getHttpsLocation();

    /**
     * return true if this is a local file system repository, false for a URL-based repository
     */
    boolean isLocal();


    public String getUser();
    public void setUser(String user);

    public String getPassword();
    public void setPassword(String password);

    public String getCredentialsAlias();
    public void setCredentialsAlias(String alias);

    public String getContent();

    /**
     * return the name of the repository, used to access it
     */
    public String getName();

    /**
     * return true if this a production (non-staging) repository
     */
    public boolean isProduction();
    public String getContext();
    public String getRealm();
    public List<String> getRoles();
    public String getPublishedURL();
    public String getDescription();
    public String getCreatedBy();

    public RepositoryType getType();
    /**
     * RepositoryState.get maps a missing state to NOT_DEFINED but throws on unknown text.
     */
    public RepositoryState getState();

    public boolean useTrustedAuth();
    public void setTrustedAuth(boolean value);

    public Date getLastRefreshed();

    public String getDisplayName();
    public void setDisplayName(String newDisplayName);

    /**
     * return the size of the configured OS platform image of this repository,
     * or -1 if the image size is not relevant or not known
     */
    public long getImageSize();
    /**
     * Store -1 for an image size that is unknown or not relevant, matching the getter's rule.
     */
    public void setImageSize(long size);

    public String getVersion();
    public void setVersion(String version);

    /**
     * Platforms travel as one string here, not as a collection.
     */
    public String getPlatforms();
    public void setPlatforms(String platforms);
}
