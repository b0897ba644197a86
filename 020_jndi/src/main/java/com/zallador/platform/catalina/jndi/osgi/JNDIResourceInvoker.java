/*
 * Looks up a JNDIResourceService by name in a webapp's java:comp/env namespace and calls its
 * service method with the caller's params. The thread context class loader is switched to the
 * webapp's loader for the lookup and the call, then the naming context is closed and the caller's
 * loader restored.
 */
package com.zallador.platform.catalina.jndi.osgi;

import com.zallador.platform.catalina.jndi.api.JNDIResourceService;

import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Allows p-osgi artifacts to invoke operations of a {@code JNDIResourceService} existing in webapps.
 */
public class JNDIResourceInvoker {

    public static final String JAVA_COMP_ENV = "java:comp/env/";

    /**
     * Set as the context class loader while looking up and invoking, so the InitialContext
     * resolves names against this webapp.
     */
    private ClassLoader webappClassLoader;

    public JNDIResourceInvoker(ClassLoader classLoader) {
        this.webappClassLoader = classLoader;
    }

    public Object invoke(String name, Map<String, ?> params) throws Exception {

        if (name == null)
            throw new RuntimeException("JNDI resource name is mandatory for invocation");

        //Add the "java:comp/env/" prefix unless the name already has it
        final String jndiName;
        // E.g. "myService" becomes "java:comp/env/myService", while "java:comp/env/myService" is
        // kept unchanged.
        if (name.startsWith(JAVA_COMP_ENV))
            jndiName = name;
        else jndiName = JAVA_COMP_ENV + name;

        ClassLoader tccl = Thread.currentThread().getContextClassLoader();
        Context context = null;
        try {
            Thread.currentThread().setContextClassLoader(webappClassLoader);
            context = new InitialContext();
            Object webappJNDIResource = context.lookup(jndiName);

            if (JNDIResourceService.class.isAssignableFrom(webappJNDIResource.getClass()) == false)
                throw new RuntimeException("Resource with name " + jndiName + " doesn't implement " + JNDIResourceService.class.getName());

            JNDIResourceService resourceService = (JNDIResourceService) webappJNDIResource;

            return resourceService.service(params);
        } finally {
            // Nested finally restores the caller's loader even if closing the context throws.
            try {
                if (context != null)
                    context.close();
            } finally {
                Thread.currentThread().setContextClassLoader(tccl);
            }
        }
    }
}
