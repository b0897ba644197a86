package com.zallador.platform.management.remote.core.hypermedia;

import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobContext;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.common.util.AtomLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

/**
 * Builds hypermedia links for jobs. Every job data key containing LOG_ACCESS becomes one "log"
 * link to the diagnostics log endpoint of the SPM or CCE application.
 */
public final class Links {

    public static final String ATTR_REL_LOG = "log";

    private static final String SPM_LOG_ACCESS_URI_PATH_FORMAT = "/spm/diagnostics/logs";

    private static final String CCE_LOG_ACCESS_URI_PATH_FORMAT = "/cce/diagnostics/logs";

    /**
     * The pattern is reluctant, so replaceFirst removes everything up to and including the first
     * LOG_ACCESS. For example, "grp:LOG_ACCESS/server" becomes "/server".
     */
    private static final String REPLACE_LOG_SOURCE_PREFIX_REGEX = ".*?LOG_ACCESS";

    private Links() {
    }

    /**
     * Pattern for parsing the following placeholder-format with RegEx: <code>[instanceGroupAlias:]LOG_ACCESS/logSource</code>.
     * It is optionally prefixed with a instance group alias followed by a colon character followed by the keyword 'LOG_ACCESS' followed by a slash character
     * followed by the log source.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("(?<child>.*?:)?LOG_ACCESS.*/(?<logSource>.*)");

    private static final String GROUP_LOG_SOURCE = "logSource";

    private static final String GROUP_CHILD = "child";

    /**
     * Create a {@link SimpleJob} from the {@link Job} and creates {@link AtomLink}s from {@link Job#getContext()} data.
     *
     * @param job      the {@link Job} to be mapped to a {@link SimpleJob}.
     * @param uriInfo  information about the request.
     * @param cce boolean to determine the application
     * @return sJob containing all data received from jobContext and {@link AtomLink}s.
     */
    public static SimpleJob createJobDtoWithLinks(Job<?> job, UriInfo uriInfo, boolean cce) {
        SimpleJob sJob = SimpleJob.create(job);
        JobContext context = job.getContext();
        // Without a context, the DTO is returned without links set.
        if(context != null) {
            Map<String, Object> jobDataMap = context.getData();
            Collection<AtomLink> links = createLinks(uriInfo, jobDataMap, cce);
            sJob.setLinks(links);
        }
        return sJob;
    }

    /**
     * Keys that do not contain LOG_ACCESS are ignored, and an empty map gives an empty list. Links
     * follow the map's iteration order.
     */
    public static Collection<AtomLink> createLinks(UriInfo uriInfo, Map<String, Object> jobDataMap, boolean cce) {
        Set<Map.Entry<String, Object>> entrySet = jobDataMap.entrySet();
        Collection<AtomLink> links = new ArrayList<>();
        for(Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            if(key.contains("LOG_ACCESS")) {
                // A new builder is taken for each entry so regex parameters do not pile up across
                // links. replacePath keeps the request's scheme, host and query.
                UriBuilder logUriBuilder = uriInfo.getRequestUriBuilder();
                //Replace '[...]/cce/jobs/jobId/what-ever-the-diag-export-job-weight' with '/cce/diagnostics/logs[/instanceGroup...]/logSource/full?regex=logFilter'
                String logSourcePath = key.replaceFirst(REPLACE_LOG_SOURCE_PREFIX_REGEX, "");
                String diagnosticsLogsPath = (cce) ? CCE_LOG_ACCESS_URI_PATH_FORMAT : SPM_LOG_ACCESS_URI_PATH_FORMAT;
                // With cce true, the key "grp:LOG_ACCESS/server" gives the path
                // "/cce/diagnostics/logs/server/full".
                logUriBuilder.replacePath(diagnosticsLogsPath + logSourcePath + "/full");
                // The entry value is sent as the regex filter of the log query.
                String value = entry.getValue().toString();
                logUriBuilder.queryParam("regex", "{regex}");
                String uriString = logUriBuilder.build(value).toString();
                // The title is null when the key does not match KEY_PATTERN.
                AtomLink atomLink = new AtomLink(ATTR_REL_LOG, uriString, createLinkTitle(key));
                links.add(atomLink);
            }
        }
        return links;
    }

    /**
     * Creates a link title for the given placeholder-string.
     * @param key A placeholder-format string made up as:
     * <code>[instanceGroupAlias:]LOG_ACCESS/logSource</code>
     *
     * @return A string containing the link title. If <code>instanceGroupAlias</code> is present,
     *         the title looks like <code>instanceGroupAlias:logSource</code>, in any other case only the <code>logSource</code> is used.
     *         Returns {@code null} if the key does not match the format.
     */
    private static String createLinkTitle(String key) {
        Matcher keyMatcher = KEY_PATTERN.matcher(key);

        String title = null;
        // matches() needs the whole key, including a '/' somewhere after LOG_ACCESS.
        if (keyMatcher.matches()) {
            String child = keyMatcher.group(GROUP_CHILD);
            String logSource = keyMatcher.group(GROUP_LOG_SOURCE);
            if (null == child) {
                title = logSource;
            } else {
                // The child group keeps its colon, so "grp:" + "server" gives "grp:server".
                title = child + logSource;
            }
        }
        return title;
    }
}
