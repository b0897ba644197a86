/*
 * Kinds of repository, image, mirror or master, as returned by Repository.getType.
 */
package com.zallador.platform.management.common.repository;

public enum RepositoryType {

    IMAGE,
    MIRROR,
    MASTER;
}
