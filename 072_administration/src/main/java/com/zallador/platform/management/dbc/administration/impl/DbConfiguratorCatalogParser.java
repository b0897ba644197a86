/*
 * Turns the JSON-format catalog output of the configurator script into a `DbcCatalog`. It cuts the
 * JSON out of the raw text starting at the `"databaseName":` entry, rebuilds the opening brace,
 * and joins the `"installed":` part with a comma if one is needed. The rebuilt text is then
 * unmarshalled through `JsonSerializerTools`. Null output, or output without a `databaseName`
 * entry, yields an empty `DbcCatalog`, and JAXB errors are wrapped in `PlatformManagerException`.
 */
package com.zallador.platform.management.dbc.administration.impl;

import com.zallador.platform.management.common.dbc.dto.DbcCatalog;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.remote.core.tools.JsonSerializerTools;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;

public class DbConfiguratorCatalogParser {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(DbConfiguratorCatalogParser.class);
    /**
     * Markers used to find where the JSON fields begin in output that may have other text before
     * them.
     */
    private static final String INSTALLED_COMPONENTS_JSON_ENTRY = "\"installed\":";
    private static final String DATABASE_NAME_JSON_ENTRY = "\"databaseName\":";

    public DbcCatalog parse(String catalogOutput) throws PlatformManagerException, IOException {
        String json = extractJson(catalogOutput);
        logger.debug("Database Component Configurator structured catalog output: {}", json);
        if (json == null) {
            return new DbcCatalog();
        }

        // The rebuilt JSON is encoded with the project's default Unicode charset before
        // unmarshalling.
        try (InputStream is = new ByteArrayInputStream(json.getBytes(CharacterTools.DEFAULT_UNICODE_CHARSET_NAME))) {
            return unmarshal(is);
        }
    }

    private DbcCatalog unmarshal(InputStream inputStream) throws PlatformManagerException {
        try {
            return (DbcCatalog) JsonSerializerTools.unmarshalEntityFromJson(DbcCatalog.class, inputStream);
        } catch (JAXBException e) {
            throw new PlatformManagerException(e);
        }
    }

    /**
     * Text before `"databaseName":`, including any original brace, is dropped and a new `{` is
     * prepended. For example, `noise {"databaseName":"X", "installed":[]}` becomes
     * `{"databaseName":"X",  "installed":[]}`.
     */
    private String extractJson(String dbcCatalogOutput) {
        if (dbcCatalogOutput == null) {
            return dbcCatalogOutput;
        }

        String jsonSubString = null;
        int databaseNameIndex = dbcCatalogOutput.indexOf(DATABASE_NAME_JSON_ENTRY);
        int installedComponentsIndex = dbcCatalogOutput.indexOf(INSTALLED_COMPONENTS_JSON_ENTRY);

        if (databaseNameIndex >= 0) {
            if (installedComponentsIndex >= 0) {
                String databaseNameSubString = dbcCatalogOutput.substring(databaseNameIndex, installedComponentsIndex);
                String installedComponentsSubString = dbcCatalogOutput.substring(installedComponentsIndex);
                jsonSubString = String.format(getJsonFormat(databaseNameSubString), databaseNameSubString, installedComponentsSubString);
            } else {
                String databaseNameSubString = dbcCatalogOutput.substring(databaseNameIndex);
                // Without an `installed` entry, the rest of the output after `databaseName` is
                // kept as it is.
                jsonSubString = String.format("{%s", databaseNameSubString);
            }
        }

        return jsonSubString;
    }

    private String getJsonFormat(String databaseNameSubString) {
        // Adds a separating comma only when the `databaseName` part, once trimmed, does not
        // already end with one.
        if (databaseNameSubString != null && databaseNameSubString.trim().endsWith(",")) {
            return "{%s %s";
        } else {
            return "{%s, %s";
        }
    }
}
