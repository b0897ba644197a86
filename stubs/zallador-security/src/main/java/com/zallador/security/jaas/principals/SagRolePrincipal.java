// Stand-in for com.zallador.security.jaas.principals.SagRolePrincipal of the security library.
package com.zallador.security.jaas.principals;

/**
 * A role principal of a logged-in subject.
 */
public class SagRolePrincipal extends AbstractSagPrincipal {

    private static final long serialVersionUID = 1L;

    public SagRolePrincipal() {
        super("ROLE_TYPE");
    }
}
