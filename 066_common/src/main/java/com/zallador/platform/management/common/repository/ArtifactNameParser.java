package com.zallador.platform.management.common.repository;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for parsing artifact names into version and id values
 */

public class ArtifactNameParser {

    /**
     * Holds the same text as Artifact.LATEST, so parsed versions compare equal to it in
     * Artifact.matches.
     */
    private static final String LATEST = ".LATEST";

    private String version;
    private String id;

    private String name;

    public ArtifactNameParser(String name) {
        this.name = name;
        resolveVersionAndId();
    }

    /**
     * Resolves the version and id from the name
     */

    private void resolveVersionAndId() {
        // Quoted ids may contain '_', which the unquoted form would split on: "'my_prod'_10.5"
        // gives id my_prod, version 10.5; "'my_prod'" gives version LATEST.
        Pattern patternWithQuotes = Pattern.compile("'(?<id>[\\w.-]*?)'(_(?<version>[\\w.]+))?");
        // The name must not be null; matcher() throws on null.
        Matcher matcherWithQuotes = patternWithQuotes.matcher(this.name);

        if (matcherWithQuotes.matches()) {
            resolveVersionAndIdWithQuotes(matcherWithQuotes);
        } else {
            resolveVersionAndIdWithoutQuotes();
        }
    }

    /**
     * Resolves the version and id from the name if the name contains quotes.
     * If only the name is provided, returns the '.LATEST' version.
     * If both id and version are provided, returns the version and id respective values.
     * @param matcherWithQuotes matcher that matched the quoted name
     */

    private void resolveVersionAndIdWithQuotes(Matcher matcherWithQuotes) {
        setId(matcherWithQuotes.group("id"));
        if (matcherWithQuotes.group("version") != null) {
            setVersion(matcherWithQuotes.group("version"));
        } else {
            setVersion(LATEST);
        }
    }

    /**
     * Resolves the version and id from the name if the name does not contain quotes.
     * '.LATEST' will be returned in the version field if the suffix can't be recognized as a version,
     * in the following cases:
     *  - there is no '_' in the name
     *  - the last segment directly following an '_' is not '.LATEST'
     *  and it contains a letter, e.g. "_SP01"
     */
    private void resolveVersionAndIdWithoutQuotes() {
        // Splits at the last '_': "abc_10.5" gives abc and 10.5, "a_b_.LATEST" gives a_b and
        // .LATEST, "abc_SP01" stays whole with version LATEST.
        int vndx = name.lastIndexOf('_');
        String lastSegment = name.substring(vndx + 1);
        if (vndx == -1 || (! LATEST.equals(lastSegment) && lastSegment.chars().anyMatch(Character::isLetter))) {
            setId(name);
            setVersion(LATEST);
        } else {
            setId(name.substring(0, vndx));
            setVersion(name.substring(vndx + 1));
        }
    }

    private void setId(String id) {
        this.id = id;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public String getId() {
        return this.id;
    }

}
