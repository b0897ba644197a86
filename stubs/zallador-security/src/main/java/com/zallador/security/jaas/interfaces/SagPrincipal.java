// Stand-in for com.zallador.security.jaas.interfaces.SagPrincipal of the security library.
package com.zallador.security.jaas.interfaces;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A principal of a given type (user, group or role) carrying named text properties.
 */
public interface SagPrincipal extends Principal {

    String getQualifiedName();

    String getType();

    String getPropertyAttribute(String key);

    Enumeration<String> getPropertyKeys();
}
