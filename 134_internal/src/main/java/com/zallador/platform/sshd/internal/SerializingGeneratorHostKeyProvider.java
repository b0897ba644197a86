package com.zallador.platform.sshd.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.server.keyprovider.AbstractGeneratorHostKeyProvider;

/**
 * Implementation of {@link AbstractGeneratorHostKeyProvider} that uses Java Object Serialization to save/restore the
 * generated key pair.
 */
public class SerializingGeneratorHostKeyProvider extends AbstractGeneratorHostKeyProvider {

    public SerializingGeneratorHostKeyProvider(String keyPath, String keyAlgorithm, int keySize) {
        setPath(keyPath);
        setAlgorithm(keyAlgorithm);
        setKeySize(keySize);
    }

    /**
     * The stream holds a single serialized KeyPair in the form doWriteKeyPair writes.
     */
    @Override
    protected KeyPair doReadKeyPair(String resourceKey, InputStream is) throws IOException, GeneralSecurityException {
        // Key classes are resolved through the class loader of the generator for the configured
        // algorithm. That loader can see the provider's key classes.
        ClassLoader loader = SecurityUtils.getKeyPairGenerator(getAlgorithm()).getClass().getClassLoader();

        try (ObjectInputStream oin = new CLObjectInputStream(loader, is)) {
            return (KeyPair) oin.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    @Override
    protected void doWriteKeyPair(String resourceKey, KeyPair kp, OutputStream os)
            throws IOException, GeneralSecurityException {
        // Closing the object stream also closes the underlying stream passed in.
        try (ObjectOutputStream oout = new ObjectOutputStream(os)) {
            oout.writeObject(kp);
            oout.flush();
        }
    }

    // Resolves serialized key pair classes through the key pair generator's class loader first
    private static class CLObjectInputStream extends ObjectInputStream {
        private final ClassLoader loader;

        public CLObjectInputStream(ClassLoader loader, InputStream in) throws IOException {
            super(in);
            this.loader = loader;
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // If the generator's loader cannot find a class, resolution falls back to the default
            // ObjectInputStream lookup. A JDK generator has the null (bootstrap) loader.
            try {
                return Class.forName(desc.getName(), false, loader);
            } catch (ClassNotFoundException ex) {
                return super.resolveClass(desc);
            }
        }

    }

    /** An RSA key also serves the rsa-sha2-512 and rsa-sha2-256 host key algorithms. */
    @Override
    public Iterable<String> getKeyTypes() {
        Set<String> types = new LinkedHashSet<>();
        super.getKeyTypes().forEach(types::add);
        if (types.contains(SSH_RSA)) {
            types.add("rsa-sha2-512");
            types.add("rsa-sha2-256");
        }
        return types;
    }

    @Override
    public KeyPair loadKey(String type) {
        return super.loadKey(type.startsWith("rsa-sha2-") ? SSH_RSA : type);
    }

    // AbstractGeneratorHostKeyProvider does not handle String objects
    public void setPath(String keyPath) {
        // A missing file is passed on too, so the generated key is saved there and read back at
        // the next start. A null path leaves the provider's path unchanged.
        if (keyPath != null) {
            setPath(new File(keyPath).toPath());
        }

    }

}
