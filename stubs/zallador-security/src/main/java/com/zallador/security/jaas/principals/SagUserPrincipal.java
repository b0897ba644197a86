// Stand-in for com.zallador.security.jaas.principals.SagUserPrincipal of the security library.
package com.zallador.security.jaas.principals;

/**
 * A user principal of a logged-in subject.
 */
public class SagUserPrincipal extends AbstractSagPrincipal {

    private static final long serialVersionUID = 1L;

    public SagUserPrincipal() {
        super("USER_TYPE");
    }
}
