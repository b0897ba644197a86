/*
 * Passes each request to every OSGi ExecutorJob service whose properties match this filter's name
 * and servlet context path, then continues the chain. init builds the matching OSGi filter and
 * opens a ServiceTracker, doFilter reads the tracker's current services on each call, and destroy
 * closes it. init must run before doFilter, because jobsTracker is only assigned there.
 */
package com.zallador.platform.executor.filter;

import com.zallador.platform.executor.ExecutorJob;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.util.tracker.ServiceTracker;

public class FilterExecutor implements Filter {
    public static final String EXECUTOR_NAME_FILTER = "filter";
    public static final String EXECUTOR_CONTEXT = "executor.context";
    public static final String EXECUTOR_FILTER = "executor.filter";

    /**
     * Empty array given to getServices so the result comes back typed as ExecutorJob[].
     */
    private static final ExecutorJob[] SERVICE_LIST_TYPE = new ExecutorJob[0];

    private ServiceTracker<ExecutorJob, ExecutorJob> jobsTracker;

    @Override
    public void init(FilterConfig config) throws ServletException {
        // The bundle context is read from the servlet context attribute "osgi-bundlecontext".
        BundleContext bc =
            (BundleContext) config.getServletContext().getAttribute(
                "osgi-bundlecontext");
        org.osgi.framework.Filter filter;
        try {
            // For context path "/app" and filter name "jobs", this yields
            // (&(objectClass=<ExecutorJob class
            // name>)(executor.name=filter)(executor.context=/app)(executor.filter=jobs)).
            filter =
                bc.createFilter(String.format(
                    "(&(%s=%s)(%s=%s)(%s=%s)(%s=%s))",
                    Constants.OBJECTCLASS, ExecutorJob.class.getName(),
                    "executor.name", EXECUTOR_NAME_FILTER,
                    EXECUTOR_CONTEXT, config.getServletContext()
                                            .getContextPath(), EXECUTOR_FILTER,
                    config.getFilterName()));
        } catch (InvalidSyntaxException e) {
            throw new ServletException(e);
        }
        // With a null customizer, the tracked objects are the service objects themselves.
        jobsTracker = new ServiceTracker<ExecutorJob, ExecutorJob>(bc, filter, null);
        jobsTracker.open();

    }

    @Override
    public synchronized void destroy() {
        // Guards a destroy call when init never assigned the tracker, for example because
        // createFilter threw.
        if (jobsTracker != null) {
            jobsTracker.close();
        }
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp,
                         FilterChain next) throws IOException, ServletException {
        // getServices returns null when no matching job is registered
        ExecutorJob[] jobs = jobsTracker.getServices(SERVICE_LIST_TYPE);
        if (jobs != null) {
            for (ExecutorJob j : jobs) {
                try {
                    // A failing job's exception is printed and swallowed, so the remaining jobs
                    // and the chain still run.
                    j.accept(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        next.doFilter(req, resp);
    }
}
