/*
 * Builds the log links of job 42 from a single LOG_ACCESS/server entry whose filter contains
 * braces. It then checks that exactly one link comes back, pointing at the server's full log, with
 * the filter kept literally as the regex query.
 */
package com.zallador.platform.management.remote.core.hypermedia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collection;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.junit.jupiter.api.Test;

import com.zallador.platform.management.common.util.AtomLink;

/** The log links of a job. */
class LinksTest {

    @Test
    void logFilterWithBracesIsSentAsTheRegexOfTheLink() {
        // Every UriInfo method answers with a new UriBuilder on the job URI, so no builder state
        // carries over between calls.
        UriInfo uriInfo = (UriInfo) Proxy.newProxyInstance(UriInfo.class.getClassLoader(), new Class<?>[] {UriInfo.class},
                (proxy, method, args) -> UriBuilder.fromUri("http://host:8092/spm/jobs/42"));
        Collection<AtomLink> links = Links.createLinks(uriInfo, Map.of("LOG_ACCESS/server", "a{2}"), false);
        assertEquals(1, links.size());
        URI link = URI.create(links.iterator().next().getHref());
        assertEquals("/spm/diagnostics/logs/server/full", link.getPath());
        // getQuery returns the decoded query, so the check holds whether or not the braces were
        // percent-encoded in the href.
        assertEquals("regex=a{2}", link.getQuery());
    }
}
