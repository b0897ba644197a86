/*
 * Lifecycle states of a repository; get turns a null string into NOT_DEFINED.
 */
package com.zallador.platform.management.common.repository;

public enum RepositoryState {

    NOT_DEFINED,
    NOT_CREATED,
    CREATED;

    public static RepositoryState get(final String value) {
        if (value != null) {
            // valueOf is case-sensitive and throws IllegalArgumentException for unknown names such
            // as "created".
            return valueOf(value);
        } else {
            return NOT_DEFINED;
        }
    }
}
