package com.zallador.platform.repository;

import java.net.URI;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * A repository job which can be executed either as a result from a repository
 * synchronization or by any other means. The recommended use for this feature
 * is when processing is needed to react to specific events during repository
 * synchronization.
 *
 */
public interface RepositoryJob extends BiConsumer<Repository, Map<URI, Repository.Change>> {

}
