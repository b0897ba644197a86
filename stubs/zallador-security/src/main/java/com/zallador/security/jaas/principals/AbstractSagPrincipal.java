// Stand-in for the common part of the user, group and role principals of the security library.
package com.zallador.security.jaas.principals;

import com.zallador.security.jaas.interfaces.SagPrincipal;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

/**
 * Name and properties of a principal; two principals are equal when type and name are.
 */
public abstract class AbstractSagPrincipal implements SagPrincipal, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private String name;
    private final Map<String, String> properties = new Hashtable<>();

    protected AbstractSagPrincipal(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getQualifiedName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getPropertyAttribute(String key) {
        return properties.get(key);
    }

    @Override
    public Enumeration<String> getPropertyKeys() {
        return Collections.enumeration(properties.keySet());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractSagPrincipal && type.equals(((AbstractSagPrincipal) o).type)
                && Objects.equals(name, ((AbstractSagPrincipal) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }

    @Override
    public String toString() {
        return type + "[" + name + "]";
    }
}
