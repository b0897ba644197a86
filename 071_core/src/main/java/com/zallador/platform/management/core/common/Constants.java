/*
 * Display names and ids for two deployment flags; the ids are the inner map keys in the deployment
 * state service.
 */
package com.zallador.platform.management.core.common;

public final class Constants {

    private Constants() {
    }

    public static final String FLAG_NAME_DEPLOYMENT_TINTED = "Deployment Tinted";
    public static final String FLAG_NAME_RESTART_REQUIRED = "Restart Required";

    public static final String FLAG_ID_DEPLOYMENT_TINTED = "deploymentTinted";
    public static final String FLAG_ID_RESTART_REQUIRED = "restartRequired";
}
