package com.zallador.platform.management.common.repository;

/**
 * A language that language packs of a repository or an installation provide. Languages are the
 * same when their codes are.
 */
public class Language {

    private final String code;

    private final String displayName;

    private LanguageSate state;

    /**
     * A language known only by its code, as a user names it.
     */
    public Language(String code) {
        this(code, code, null);
    }

    public Language(String code, String displayName, LanguageSate state) {
        this.code = code;
        this.displayName = displayName;
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public LanguageSate getState() {
        return state;
    }

    public void setState(LanguageSate state) {
        this.state = state;
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Language other = (Language) obj;
        return code == null ? other.code == null : code.equals(other.code);
    }

    @Override
    public String toString() {
        return code;
    }
}
