/*
 * Holds the outcome of validating a repository: a status, a version, a platforms string, an
 * innovation-release flag and two confirmation messages, exposed through the
 * RepositoryValidationResult getters and filled in by setters. Both constructors set the version,
 * but neither sets the status or the platforms, which stay null until their setters run.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.repository.validation.RepositoryValidationResult;
import com.zallador.platform.management.common.repository.validation.RepositoryValidationStatus;

public class RepositoryValidationResultImpl implements RepositoryValidationResult {

    /**
     * Null until setValidationStatus is called; the getter returns it as is.
     */
    private RepositoryValidationStatus validationStatus;

    private String version;

    /**
     * Stored and returned as a single string; nothing here parses or splits it.
     */
    private String platforms;

    private boolean isInnovationRelease;

    private String innovationConfirmMessage;

    private String statisticsConfirmMessage;

    public RepositoryValidationResultImpl(String version) {
        this.version = version;
    }

    /**
     * Copies the innovation flag and both messages as given; the one-argument constructor instead
     * leaves the flag false and both messages null.
     */
    public RepositoryValidationResultImpl(String version, boolean isInnovationRelease,
                                          String innocationConfirmMessage, String statisticsConfirmMessage) {
        this.version = version;
        this.isInnovationRelease = isInnovationRelease;
        this.innovationConfirmMessage = innocationConfirmMessage;
        this.statisticsConfirmMessage = statisticsConfirmMessage;
    }

    @Override
    public RepositoryValidationStatus getRepositoryValidationStatus() {
        return validationStatus;
    }

    public void setValidationStatus(RepositoryValidationStatus validationStatus) {
        this.validationStatus = validationStatus;
    }

    @Override
    public String getRepositoryVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getRepositoryPlatforms() {
        return platforms;
    }

    public void setPlatforms(String platforms) {
        this.platforms = platforms;
    }

    @Override
    public boolean isInnovationRelease() {
        return this.isInnovationRelease;
    }

    public void setInnovationRelease(boolean isInnovationRelease) {
        this.isInnovationRelease = isInnovationRelease;
    }

    @Override
    public String getInnovationConfirmMessage() {
        return this.innovationConfirmMessage;
    }

    public void setInnovationConfirmMessage(String innovationConfirmMessage) {
        this.innovationConfirmMessage = innovationConfirmMessage;
    }

    @Override
    public String getStatisticsConfirmMessage() {
        return this.statisticsConfirmMessage;
    }

    public void setStatisticsConfirmMessage(String statisticsConfirmMessage) {
        this.statisticsConfirmMessage = statisticsConfirmMessage;
    }

}
