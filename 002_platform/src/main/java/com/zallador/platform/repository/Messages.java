/*
 * Holds message keys, not message text, for repository errors. Callers pass a key to
 * Resources.getMessage along with a class loader and any format arguments. For example,
 * DiffBuilder passes ERROR_MULTIPLE_CHANGES_PER_ENTRY with its joined "uri -> change" pairs, and
 * RepositoryUtils passes the state-file keys with the file path or with no arguments.
 */
package com.zallador.platform.repository;

public final class Messages {

    public static final String ERROR_MULTIPLE_CHANGES_PER_ENTRY = "OGILARE0014";
    public static final String ERROR_OBTAINING_REPO_CHANGES = "OGILARE0015";
    public static final String ERROR_ILLEGAL_REPO_STATE_TYPE = "OGILARE0016";
    public static final String ERROR_INVALID_OR_MISSING_REPO_STATE = "OGILARE0017";
    public static final String ERROR_LOADING_REPO_STATE = "OGILARE0018";
    public static final String ERROR_LOADING_CURRENT_REPO_STATE = "OGILARE0019";
    public static final String ERROR_SYNCING_REPO = "OGILARE0020";
    public static final String ERROR_REPO_NOT_OPENED = "OGILARE0021";
    public static final String ERROR_INVALID_REPO_STATE_DIFFERENT_LOCAL_PATH = "OGILARE0022";
    public static final String ERROR_EXTERNAL_GIT_LFS_MISSING = "OGILARE0024";
    public static final String ERROR_REPOSITORY_ALREADY_LOCKED = "OGILARE0025";
    public static final String ERROR_REPOSITORY_FILE_MISSING = "OGILARE0040";
    public static final String ERROR_REPOSITORY_CLASS_MISSING = "OGILARE0041";
    public static final String ERROR_REPOSITORY_NULL = "OGILARE0042";
    public static final String ERROR_READING_REPOSITORY_STATE_FILE = "OGILARE0043";
    public static final String ERROR_WRITING_REPOSITORY_STATE_FILE = "OGILARE0044";
    
    /**
     * The private constructor keeps the class from being instantiated, so the constants are
     * reached only statically.
     */
    private Messages() {}
}
