/*
 * Inherits every behaviour of DefaultProjectBuildStrategy unchanged and only adds a
 * package-private constructor.
 */
package com.zallador.platform.management.deployment.abe.filter;

public class RecursiveProjectBuildStrategy extends DefaultProjectBuildStrategy {

    RecursiveProjectBuildStrategy() {
    }
}
