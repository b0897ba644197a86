/*
 * Principal identified only by a name string; the factory uses it to rebuild a template owner from
 * a stored name. Both equality and hashing depend on the name alone.
 */
package com.zallador.platform.management.template;

import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

import java.security.Principal;

/**
 * Template-related {@link Principal}.
 */
public final class TemplatePrincipal implements Principal {

    private String name;

    public TemplatePrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return HashTools.getHashCode(new Object[] { name });
    }

    @Override
    public boolean equals(Object o) {
        // The class check runs first and && short-circuits, so the cast is reached only when o is
        // a TemplatePrincipal.
        return EqualityTools.isSameClass(this, o)
                && (EqualityTools.isSameObject(this, o) || isLogicallyEqual((TemplatePrincipal) o));
    }

    private boolean isLogicallyEqual(TemplatePrincipal other) {
        return EqualityTools.nullAgnosticEquals(this.name, other.name);
    }
}
