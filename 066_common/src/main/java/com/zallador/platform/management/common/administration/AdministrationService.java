package com.zallador.platform.management.common.administration;

import com.zallador.platform.management.common.exceptions.AdministrationInvocationException;
import com.zallador.platform.management.common.exceptions.AdministrationMethodNotFoundException;
import com.zallador.platform.management.common.exceptions.AdministrationNotFound;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * A service providing access to the underlying platform administration services
 * by picking an administration and invoking methods on the administration.
 */
public interface AdministrationService {

    /**
     * Invoke the administration method <code>administration.method</code> with the arguments specified in <code>args</code>.
     * @param namespace the namespace owning the administration to which the method belongs.
     * @param administration the name of the administration on which the method should be invoked.
     * @param method the name of the method.
     * @param args the arguments for the method.
     * @return the value returned by the method invocation.
     * @throws AdministrationNotFound if no administration under <code>namespace/administration</code> could be found.
     * @throws AdministrationInvocationException if the invocation of the method failed.
     * @throws PlatformManagerException if another error occurs.
     */
    Object invoke(String namespace, String administration, String method, Map<String,String> args)
        throws AdministrationNotFound, AdministrationInvocationException, PlatformManagerException;

    /**
     * Return the administration method named <code>method</code> in <code>namespace.administration</code>.
     * @param namespace the namespace owning the administration to which the method belongs.
     * @param administration the name of the administration to which the method belongs.
     * @param method the name of the method.
     * @return the method.
     * @throws AdministrationNotFound if no administration under <code>namespace/administration</code> could be found.
     * @throws AdministrationMethodNotFoundException if no method with the specified name exists for the specified administration
     * @throws PlatformManagerException if another error occurs.
     */
    Method getMethod(String namespace, String administration, String method)
        throws AdministrationNotFound, AdministrationMethodNotFoundException, PlatformManagerException;
    
    /**
     * Return the administration methods for <code>namespace.administration</code>.
     * @param namespace the namespace owning the administration.
     * @param administration the name of the administration.
     * @return a list of methods.
     * @throws AdministrationNotFound if no administration under <code>namespace.administration</code> could be found.
     * @throws PlatformManagerException if another error occurs.
     */
    List<Method> getMethods(String namespace, String administration)
        throws AdministrationNotFound, PlatformManagerException;
    
    /**
     * Get the administration namespaces for the component with id <code>componentId</code>.
     * @param componentId the id of the component to which the administration belongs.
     * @return a list of namespaces.
     * @throws AdministrationNotFound if no administration for <code>componentId</code> exists.
     */
    List<String> getNamespaces(String componentId)
        throws AdministrationNotFound;
}
