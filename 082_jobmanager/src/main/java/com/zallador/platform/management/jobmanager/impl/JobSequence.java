/*
 * Hands out job ids from a queue refilled in batches of 100 consecutive integers, and takes purged
 * ids back at the tail for reuse; refilling stops once the counter nears the configured maximum.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.jobmanager.Configuration;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Create and manage job ids.
 */
class JobSequence {

    private static final int SEQUENCE_MAX_SIZE = Integer.getInteger(
            "com.zallador.platform.management.job.sequence.max.size",
            Configuration.DEFAULT_JOB_SEQUENCE_MAX_SIZE);
    private static final int DEFAULT_SEQUENCE_FEED = 100;

    /**
     * Next id not yet issued; after the constructor's first feed it is 101.
     */
    private int idProvider = 1;
    private Queue<Integer> sequence = new ConcurrentLinkedQueue<>();

    JobSequence() {
        feedSequence();
    }

    private void feedSequence() {
        if (isSequenceMaxSizeReached()) {
            String message = Resources.getMessage(getClass(),
                    "SPMJOBE0002", new Object[]{"com.zallador.platform.management.job.sequence.max.size"});
            throw new RuntimeException(message);
        }
        int sequenceFeed = idProvider + DEFAULT_SEQUENCE_FEED;
        while (idProvider < sequenceFeed) {
            sequence.offer(idProvider++);
        }
    }

    private boolean isSequenceMaxSizeReached() {
        // With a maximum of 1000 the check holds from idProvider 900 on; the batch from 801 ends
        // at 900, leaving idProvider at 901, so the next feed throws.
        return idProvider >= SEQUENCE_MAX_SIZE - DEFAULT_SEQUENCE_FEED;
    }

    Integer get() {
        if (sequence.isEmpty()) {
            feedSequence();
        }
        return sequence.poll();
    }

    void unget(Integer id) {
        sequence.offer(id);
    }
}
