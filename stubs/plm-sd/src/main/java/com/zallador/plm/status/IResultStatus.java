package com.zallador.plm.status;

import java.util.Set;

/** Stand-in for com.zallador.plm.status.IResultStatus: the result of a repository validation. */
public interface IResultStatus {

    boolean isOK();

    String getMessage();

    /** The products the validated ones need that the repository lacks. */
    Set<String> getMissingDependencies();
}
