package com.zallador.platform.catalina.jndi.api;

import java.util.Map;

/**
 * Service exposed by webapps as a JNDI resource so that it can be invoked from outside the webapp.
 * <p>
 *     The JNDI resource should be instance of {@link JNDIResourceService} and is looked up under {@code java:comp/env/<name>}
 *     </p>
 */
public interface JNDIResourceService {

    /**
     *
     * @param params - The params as passed by the invoker
     * @return - The return for the invocation
     */
    Object service(Map<String, ?> params) throws Exception;
}
