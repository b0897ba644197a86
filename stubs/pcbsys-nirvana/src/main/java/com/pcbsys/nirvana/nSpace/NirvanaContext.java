/* Stand-in for com.pcbsys.nirvana.nSpace.NirvanaContext of the messaging realm server's JMS library (com.pcbsys.*, not served anywhere): the JNDI context kept in the realm named by the provider URL: bind, rebind, unbind, lookup and list of its names. */
package com.pcbsys.nirvana.nSpace;

import com.pcbsys.nirvana.client.RealmStore;
import com.pcbsys.nirvana.client.nChannelAlreadyExistsException;
import com.pcbsys.nirvana.client.nChannelAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

public class NirvanaContext implements Context {
    private final Map<String, Object> names;
    private final Hashtable<Object, Object> env = new Hashtable<>();

    public NirvanaContext(String url) throws NamingException { this(null, url); }

    public NirvanaContext(Hashtable<?, ?> environment, String url) throws NamingException {
        if (environment != null) {
            env.putAll(environment);
        }
        env.put(PROVIDER_URL, url);
        RealmStore realm = RealmStore.forUrl(url.split(",")[0]);
        names = realm.jndi;
        // the realm keeps its JNDI namespace in the channel /naming/defaultContext, made with the first context
        synchronized (realm) {
            if (realm.find("/naming/defaultContext") == null) {
                try {
                    realm.create(new nChannelAttributes("/naming/defaultContext"), false);
                } catch (nChannelAlreadyExistsException e) {
                    // made meanwhile
                }
            }
        }
    }

    /**
     * An empty name is looked up like any other key here, so it throws NameNotFoundException
     * unless something is bound under it, whereas the JNDI Context contract returns a new instance
     * of the context for an empty name.
     */
    @Override
    public Object lookup(String name) throws NamingException {
        synchronized (names) {
            if (!names.containsKey(name)) {
                throw new NameNotFoundException(name);
            }
            return names.get(name);
        }
    }

    @Override
    public void bind(String name, Object obj) throws NamingException {
        synchronized (names) {
            if (names.containsKey(name)) {
                throw new NameAlreadyBoundException(name);
            }
            names.put(name, obj);
        }
    }

    @Override
    public void rebind(String name, Object obj) {
        synchronized (names) {
            names.put(name, obj);
        }
    }

    @Override
    public void unbind(String name) {
        synchronized (names) {
            names.remove(name);
        }
    }

    /**
     * The name argument is ignored and every binding of the realm is listed, whereas a JNDI
     * Context lists the names bound in the named context.
     */
    @Override
    public NamingEnumeration<NameClassPair> list(String name) {
        List<NameClassPair> out = new ArrayList<>();
        synchronized (names) {
            names.forEach((k, v) -> out.add(new NameClassPair(k, v.getClass().getName())));
        }
        return new Enum<>(out);
    }

    /**
     * As with list, the name is ignored and all bindings are returned.
     */
    @Override
    public NamingEnumeration<Binding> listBindings(String name) {
        List<Binding> out = new ArrayList<>();
        synchronized (names) {
            names.forEach((k, v) -> out.add(new Binding(k, v)));
        }
        return new Enum<>(out);
    }

    @Override public void close() {}
    @Override public Object lookup(Name name) throws NamingException { return lookup(name.toString()); }
    @Override public void bind(Name name, Object obj) throws NamingException { bind(name.toString(), obj); }
    @Override public void rebind(Name name, Object obj) { rebind(name.toString(), obj); }
    @Override public void unbind(Name name) { unbind(name.toString()); }
    @Override public void rename(Name oldName, Name newName) throws NamingException { rename(oldName.toString(), newName.toString()); }
    @Override public void rename(String oldName, String newName) throws NamingException {
        synchronized (names) {
            bind(newName, lookup(oldName));
            names.remove(oldName);
        }
    }
    @Override public NamingEnumeration<NameClassPair> list(Name name) { return list(name.toString()); }
    @Override public NamingEnumeration<Binding> listBindings(Name name) { return listBindings(name.toString()); }
    @Override public void destroySubcontext(Name name) throws NamingException { throw new OperationNotSupportedException(); }
    @Override public void destroySubcontext(String name) throws NamingException { throw new OperationNotSupportedException(); }
    @Override public Context createSubcontext(Name name) throws NamingException { throw new OperationNotSupportedException(); }
    @Override public Context createSubcontext(String name) throws NamingException { throw new OperationNotSupportedException(); }
    @Override public Object lookupLink(Name name) throws NamingException { return lookup(name); }
    @Override public Object lookupLink(String name) throws NamingException { return lookup(name); }
    @Override public NameParser getNameParser(Name name) { return CompositeName::new; }
    @Override public NameParser getNameParser(String name) { return CompositeName::new; }
    @Override public Name composeName(Name name, Name prefix) throws NamingException { return ((Name) prefix.clone()).addAll(name); }
    @Override public String composeName(String name, String prefix) { return prefix.isEmpty() ? name : prefix + "/" + name; }
    @Override public Object addToEnvironment(String propName, Object propVal) { return env.put(propName, propVal); }
    @Override public Object removeFromEnvironment(String propName) { return env.remove(propName); }
    @Override public Hashtable<?, ?> getEnvironment() { return env; }
    @Override public String getNameInNamespace() { return ""; }

    private static class Enum<T> implements NamingEnumeration<T> {
        private final java.util.Iterator<T> it;

        Enum(List<T> list) { it = Collections.unmodifiableList(list).iterator(); }

        @Override public T next() { return it.next(); }
        @Override public boolean hasMore() { return it.hasNext(); }
        @Override public void close() {}
        @Override public boolean hasMoreElements() { return it.hasNext(); }
        @Override public T nextElement() { return it.next(); }
    }
}
