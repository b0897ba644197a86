// Stand-in for com.zallador.security.jaas.principals.SagGroupPrincipal of the security library.
package com.zallador.security.jaas.principals;

/**
 * A group principal of a logged-in subject.
 */
public class SagGroupPrincipal extends AbstractSagPrincipal {

    private static final long serialVersionUID = 1L;

    public SagGroupPrincipal() {
        super("GROUP_TYPE");
    }
}
