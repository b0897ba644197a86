// Stand-in for com.zallador.security.authz.store.DefaultImpl of the security library: the default
// authorization store, a text file (the "storage_location" of a login module) in four sections
//   [users]        USER=ROLE,...
//   [groups]       GROUP=ROLE,...
//   [roles]        ROLE=PERMISSION,...
//   [permissions]  PERMISSION=...
// Lines starting with '#' are comments.
package com.zallador.security.authz.store;

import com.zallador.security.jaas.principals.SagGeneralSecurityException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultImpl {

    private static final String[] SECTIONS = { "users", "groups", "roles", "permissions" };

    /** The content of one store file, read when created and written back by writeStorageData. */
    public static class StorageReader {

        private final Path location;
        private final Map<String, Map<String, Set<String>>> sections = new LinkedHashMap<>();

        public StorageReader(String location) throws SagGeneralSecurityException {
            this.location = Paths.get(location);
            for (String section : SECTIONS) {
                sections.put(section, new LinkedHashMap<>());
            }
            List<String> lines;
            try {
                lines = Files.readAllLines(this.location, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new SagGeneralSecurityException("AUTHZ0001", "Cannot read the authorization store " + location, e);
            }
            Map<String, Set<String>> current = null;
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = sections.get(line.substring(1, line.length() - 1).trim());
                    if (current == null) {
                        throw new SagGeneralSecurityException("AUTHZ0002", "Unknown section " + line + " in " + location, null);
                    }
                } else if (current == null || line.indexOf('=') < 0) {
                    throw new SagGeneralSecurityException("AUTHZ0002", "Malformed line '" + line + "' in " + location, null);
                } else {
                    Set<String> values = current.computeIfAbsent(line.substring(0, line.indexOf('=')).trim(),
                            k -> new LinkedHashSet<>());
                    for (String value : line.substring(line.indexOf('=') + 1).split(",")) {
                        if (!value.trim().isEmpty()) {
                            values.add(value.trim());
                        }
                    }
                }
            }
        }

        public Map<String, Set<String>> getStorageContent_Users() {
            return sections.get("users");
        }

        public Map<String, Set<String>> getStorageContent_Groups() {
            return sections.get("groups");
        }

        public Map<String, Set<String>> getStorageContent_Roles() {
            return sections.get("roles");
        }

        public Map<String, Set<String>> getStorageContent_Permissions() {
            return sections.get("permissions");
        }

        public void writeStorageData() throws SagGeneralSecurityException {
            List<String> lines = new ArrayList<>();
            for (Map.Entry<String, Map<String, Set<String>>> section : sections.entrySet()) {
                lines.add("[" + section.getKey() + "]");
                section.getValue().forEach((key, values) -> lines.add(key + "=" + String.join(",", values)));
            }
            try {
                Files.write(location, lines, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new SagGeneralSecurityException("AUTHZ0003", "Cannot write the authorization store " + location, e);
            }
        }

        @Override
        public String toString() {
            return location.toString();
        }
    }
}
