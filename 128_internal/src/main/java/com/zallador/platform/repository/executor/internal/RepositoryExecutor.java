/*
 * Forwards repository changes to every bound RepositoryJob, running as an OSGi executor job. On
 * activation each bound job is notified once with an empty change map, and jobs bound later while
 * active get the same first call. Each accept syncs the repository and hands any changes to a copy
 * of the job list. A job that throws is logged at debug level and the rest still run.
 */
package com.zallador.platform.repository.executor.internal;

import com.zallador.platform.executor.ExecutorJob;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryJob;
import com.zallador.platform.slf4j.LoggerFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

@Component(configurationPid = "com.zallador.repository.handler.pid", configurationPolicy = ConfigurationPolicy.REQUIRE, immediate = true, service = ExecutorJob.class)
public class RepositoryExecutor implements ExecutorJob {
    private static final Logger LOG = LoggerFactory.getLogger(RepositoryExecutor.class);

    /**
     * Single calls lock internally, but add-then-notify and iteration lock on the list explicitly.
     */
    private final List<RepositoryJob> jobs = Collections.synchronizedList(new ArrayList<>());
    private Repository repo;
    /**
     * Volatile because accept and addJob read it on threads other than the activating one.
     */
    private volatile boolean open;

    @Reference(name = "repository")
    public void setRepository(Repository repo) {
        this.repo = repo;
    }

    @Reference(name = "jobs", policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.AT_LEAST_ONE)
    public void addJob(RepositoryJob task) {
        synchronized (jobs) {
            jobs.add(task);
            // Before activation, open sends this initial notification instead, so it is skipped
            // here.
            if (open) {
                notify(task, Collections.emptyMap());
            }
        }

    }

    public void removeJob(RepositoryJob task) {
        jobs.remove(task);
    }

    @Activate
    public void open(Map<String, Object> config) {
        synchronized (jobs) {
            jobs.stream().forEach(t -> notify(t, Collections.emptyMap()));
        }
        open = true;
    }

    @Deactivate
    public void close(Map<String, Object> config) {
        open = false;
    }

    @Override
    public synchronized void accept(Object event) {
        if (!open) {
            return;
        }
        Map<URI, Repository.Change> changes = repo.sync().getChanges();
        // An event with no repository changes reaches no job.
        if (changes.isEmpty()) {
            return; // no changes
        }

        List<RepositoryJob> taskSnapshot;
        synchronized (jobs) {
            // Notifying a copy lets jobs bind or unbind during callbacks without holding the list
            // lock.
            taskSnapshot = new ArrayList<>(jobs);
        }
        taskSnapshot.forEach(t -> notify(t, changes));
    }

    private void notify(RepositoryJob task, Map<URI, Repository.Change> changes) {
        try {
            task.accept(repo, changes);
        } catch (Exception e) {
            LOG.debug("Failed to notify {} with: repo: {}, changes: {}", task, repo, changes, e);
        }
    }
}
