/* Stand-in for com.pcbsys.foundation.base.fProtobufCache of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the cache of protocol buffer descriptors, keyed by the bytes of the message type's full name. */
package com.pcbsys.foundation.base;

import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.pcbsys.foundation.collections.ByteArrayWrapper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class fProtobufCache {
    protected Map<ByteArrayWrapper, Descriptors.Descriptor> lookup = new HashMap<>();
    private final Map<String, Descriptors.FileDescriptor> built = new HashMap<>();

    public abstract DynamicMessage.Builder allocateProtobufBuilder(byte[] typeHash);

    public abstract void deallocateProtobufBuilder(byte[] typeHash, DynamicMessage.Builder builder);

    public Descriptors.Descriptor getDescriptor(byte[] typeHash) {
        return lookup.get(new ByteArrayWrapper(typeHash));
    }

    /** Builds the file after its dependencies (looked up by name in files) and adds its message types to result. */
    protected Descriptors.FileDescriptor buildWithDependencies(FileDescriptorProto file, HashMap<String, FileDescriptorProto> files,
            Map<ByteArrayWrapper, Descriptors.Descriptor> result) throws Descriptors.DescriptorValidationException {
        Descriptors.FileDescriptor done = built.get(file.getName());
        if (done == null) {
            Descriptors.FileDescriptor[] deps = new Descriptors.FileDescriptor[file.getDependencyCount()];
            for (int i = 0; i < deps.length; i++) {
                deps[i] = buildWithDependencies(files.get(file.getDependency(i)), files, result);
            }
            done = Descriptors.FileDescriptor.buildFrom(file, deps);
            built.put(file.getName(), done);
        }
        for (Descriptors.Descriptor type : done.getMessageTypes()) {
            result.put(new ByteArrayWrapper(type.getFullName().getBytes(StandardCharsets.UTF_8)), type);
        }
        return done;
    }
}
