/*
 * Static factory for the three strategies, whose constructors are package-private. The recursive
 * strategy behaves exactly like the default one, because it inherits all of its behaviour.
 */
package com.zallador.platform.management.deployment.abe.filter;

public final class CCAbeBuildStrategyFactory {

    private CCAbeBuildStrategyFactory() {
        // should not be accessed
    }

    public static CCAbeBuildStrategy constructRecursiveProjectFilterStrategy() {
        return new RecursiveProjectBuildStrategy();
    }

    public static CCAbeBuildStrategy constructRootProjectBuildStrategy() {
        return new RootProjectBuildStrategy();
    }

    public static CCAbeBuildStrategy constructDefaultProjectBuildStrategy() {
        return new DefaultProjectBuildStrategy();
    }
}
