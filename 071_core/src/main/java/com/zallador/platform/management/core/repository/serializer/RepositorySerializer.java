/*
 * Turns a Repository into a flat Properties map of string keys, turns such a map back into a
 * RepositoryDTO, and writes the map to a configuration URL. serialize(Repository) stores each
 * non-null field under a fixed key, using enum names for type and state and a comma-joined string
 * for roles. deserialize reads the same keys and reverses each conversion. serialize(URL,
 * Repository) writes through PropertyUtils, then reads the result back to confirm it still holds a
 * name, deleting it and throwing if not. The class keeps no fields, so calls do not depend on each
 * other.
 */
package com.zallador.platform.management.core.repository.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationContentType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.RepositoryState;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.PropertyUtils;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class RepositorySerializer {
    public RepositorySerializer() {
    }

    public String getContentType() {
        return ConfigurationContentType.TEXT.value();
    }

    /**
     * Only the location needs its own null check, because toString would fail on null; every other
     * null value is dropped inside addProp.
     */
    public Properties serialize(Repository repo) {
        Properties props = new Properties();
        addProp(props, "name", repo.getName());
        addProp(props, "content", repo.getContent());
        URI loc = repo.getLocation();
        if (loc != null) {
            addProp(props, "location", loc.toString());
        }

        String pwd = repo.getPassword();
        if (pwd != null) {
            addProp(props, "password", pwd);
        }

        addProp(props, "user", repo.getUser());
        // Both booleans are stored as "true" or "false", so they appear in every map this method
        // returns.
        addProp(props, "production", Boolean.toString(repo.isProduction()));
        addProp(props, "useTrustedAuth", Boolean.toString(repo.useTrustedAuth()));
        this.addContextProp(repo, props);
        this.addRealmProp(repo, props);
        this.addRolesProp(repo, props);
        this.addDisplayProp(repo, props);
        this.addTypeProp(repo, props);
        this.addStateProp(repo, props);
        this.addVersionProp(repo, props);
        this.addPlatformsProp(repo, props);
        return props;
    }

    private void addPlatformsProp(Repository repo, Map<Object, Object> props) {
        String platforms = repo.getPlatforms();
        if (platforms != null) {
            this.addProp(props, "platforms", platforms);
        }

    }

    private void addVersionProp(Repository repo, Map<Object, Object> props) {
        String version = repo.getVersion();
        if (version != null) {
            this.addProp(props, "version", version);
        }

    }

    private void addTypeProp(Repository repo, Map<Object, Object> props) {
        RepositoryType type = repo.getType();
        if (type != null) {
            this.addProp(props, "type", type.name());
        }

    }

    private void addStateProp(Repository repo, Map<Object, Object> props) {
        RepositoryState state = repo.getState();
        if (state != null) {
            this.addProp(props, "state", state.name());
        }

    }

    private void addDisplayProp(Repository repo, Map<Object, Object> props) {
        String display = repo.getDisplayName();
        if (display != null) {
            this.addProp(props, "display", display);
        }

    }

    private void addRolesProp(Repository repo, Map<Object, Object> props) {
        List<String> roles = repo.getRoles();
        if (roles != null) {
            this.addProp(props, "roles", this.listAsString(roles));
        }

    }

    private void addRealmProp(Repository repo, Map<Object, Object> props) {
        String realm = repo.getRealm();
        if (realm != null) {
            this.addProp(props, "realm", realm);
        }

    }

    private void addContextProp(Repository repo, Map<Object, Object> props) {
        String context = repo.getContext();
        if (context != null) {
            this.addProp(props, "context", context);
        }

    }

    /**
     * Joins with commas and no spaces, so [admin, ops] becomes "admin,ops"; an empty list gives
     * "", which addProp still stores because it is not null. A role that contains a comma comes
     * back from stringAsList as two roles.
     */
    private String listAsString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = list.iterator();

        while (iterator.hasNext()) {
            String s = iterator.next();
            if (sb.length() > 0) {
                sb.append(',');
            }

            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * Every key passes through here; skipping nulls matters because Properties, being a Hashtable,
     * throws NullPointerException on a null value.
     */
    private void addProp(Map<Object, Object> props, String key, String value) {
        if (value != null) {
            props.put(key, value);
        }

    }

    /**
     * The check after writing reads the stored configuration back instead of trusting props, so a
     * repository without a name ends in an exception rather than a silently saved nameless file.
     */
    public void serialize(URL url, Repository repo) throws IOException, PlatformManagerException {

        Properties props = this.serialize(repo);
        PropertyUtils.writeConfiguration(url, props);
        this.cleanRepoConfigIfCorrupted(url);
    }

    // A written configuration without a name is removed and reported as an error.
    private void cleanRepoConfigIfCorrupted(URL repoConfiguration) throws IOException, PlatformManagerException {
        if (this.isConfigurationCorrupted(repoConfiguration)) {
            try {
                // Paths.get needs a URI whose scheme has an installed file system provider, such
                // as file:. deleteIfExists returns false when the file is already gone, and this
                // raises SPMCORE0008 instead of SPMCORE0009.
                boolean deleted = Files.deleteIfExists(Paths.get(repoConfiguration.toURI()));
                if (!deleted) {
                    throw new PlatformManagerException("SPMCORE0008", new Object[]{repoConfiguration.getPath()}, this.getClass());
                }
            } catch (URISyntaxException e) {
                throw new PlatformManagerException(e);
            }

            // Reached only after a successful delete, so the caller gets an exception for a
            // nameless configuration either way.
            throw new PlatformManagerException("SPMCORE0009", new Object[]{repoConfiguration.getPath()}, this.getClass());
        }
    }

    private boolean isConfigurationCorrupted(URL repoConfiguration) throws IOException {
        // Only the name key decides corruption; any other field may be missing without the file
        // counting as corrupt.
        Properties repoConfigAsProperties = PropertyUtils.readConfiguration(repoConfiguration);
        String repositoryName = repoConfigAsProperties.getProperty("name");
        return repositoryName == null;
    }

    /**
     * Missing keys leave the matching DTO field unset. The exceptions are production and
     * useTrustedAuth, which Boolean.parseBoolean makes false when they are absent or not "true"
     * (case ignored).
     */
    public Repository deserialize(Properties props) throws IOException {
        RepositoryDTO repo = new RepositoryDTO();
        repo.setName(props.getProperty("name"));
        String prop = props.getProperty("password");
        if (prop != null) {
            repo.setPassword(prop);
        }

        repo.setUser(props.getProperty("user"));
        prop = props.getProperty("location");
        if (prop != null) {
            try {
                repo.setLocation(new URI(prop));
            } catch (URISyntaxException e) {
                // A malformed location is reported as IOException, so callers handle it the same
                // way as a failed read.
                throw new IOException(e);
            }
        }

        repo.setContent(props.getProperty("content"));
        repo.setProduction(Boolean.parseBoolean(props.getProperty("production")));
        repo.setTrustedAuth(Boolean.parseBoolean(props.getProperty("useTrustedAuth")));
        repo.setContext(props.getProperty("context"));
        repo.setRealm(props.getProperty("realm"));
        repo.setRoles(this.stringAsList(props.getProperty("roles")));
        repo.setDisplayName(props.getProperty("display"));
        repo.setState(RepositoryState.get(props.getProperty("state")));
        prop = props.getProperty("type");
        if (prop != null) {
            // valueOf needs the exact enum constant name that addTypeProp wrote; any other text
            // throws IllegalArgumentException.
            repo.setType(RepositoryType.valueOf(prop));
        }

        String version = props.getProperty("version");
        if (version != null) {
            repo.setVersion(version);
        }

        String platforms = props.getProperty("platforms");
        if (platforms != null) {
            repo.setPlatforms(platforms);
        }

        return repo;
    }

    /**
     * Null stays null, so an absent roles key is not confused with an empty list. StringTokenizer
     * skips empty tokens, so "" gives an empty list and "a,,b" gives [a, b].
     */
    private List<String> stringAsList(String s) {
        if (s == null) {
            return null;
        } else {
            StringTokenizer st = new StringTokenizer(s, ",");
            List<String> list = new ArrayList<>();

            while (st.hasMoreTokens()) {
                list.add(st.nextToken());
            }

            return list;
        }
    }
}
