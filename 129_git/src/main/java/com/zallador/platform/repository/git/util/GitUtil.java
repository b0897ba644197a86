package com.zallador.platform.repository.git.util;

import java.util.Iterator;

import org.eclipse.jgit.revwalk.RevCommit;

/**
 * Helpers for the results of git commands.
 */
public final class GitUtil {

    private GitUtil() {
        throw new AssertionError();
    }

    /**
     * Returns the commit at the given position of a commit list, such as the result of a log
     * command (newest first).
     *
     * @throws IndexOutOfBoundsException if the list holds no commit at that position
     */
    public static RevCommit getRevCommit(Iterable<RevCommit> revCommits, int index) {
        Iterator<RevCommit> iterator = revCommits.iterator();
        for (int i = 0; iterator.hasNext(); i++) {
            RevCommit revCommit = iterator.next();
            if (i == index) {
                return revCommit;
            }
        }
        throw new IndexOutOfBoundsException("No commit at index " + index);
    }
}
