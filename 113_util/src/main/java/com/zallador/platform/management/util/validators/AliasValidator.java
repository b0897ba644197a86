package com.zallador.platform.management.util.validators;

import java.util.regex.Pattern;

/**
 * Validator which verifies that the given string is a valid alias fitting most uses of a string identifier,
 * including URI paths and file names.
 */
public final class AliasValidator {

    /*
     * URI friendly pattern which ensures the following:
     * - Only the following characters are allowed anywhere in the string: Letters (case-sensitive), numbers, dashes (-), dots (.),
     *   and underscore (_)
     * - The first character must be a letter, number or underscore
     */
    private final static Pattern URI_FRIENDLY_PATTERN = Pattern.compile("^\\w+[\\w\\-\\.]*$");

    /**
     * Verifies whether the given string matches the defined alias format. Note: isValid(null) will return false.
     *
     * @param alias
     * @return true if alias matches the format and false otherwise.
     */
    public static boolean isValid(final String alias) {
        // The null check comes first, so the matcher never sees null. matches() needs the whole
        // string to fit. "_x.y-z" passes, while "-a", ".a", "a b" and "" fail because \w+ needs a
        // leading word character.
        return alias != null && URI_FRIENDLY_PATTERN.matcher(alias).matches();
    }
}
