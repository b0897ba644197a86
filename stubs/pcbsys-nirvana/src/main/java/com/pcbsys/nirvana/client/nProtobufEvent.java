/* Stand-in for com.pcbsys.nirvana.client.nProtobufEvent of the messaging realm server's client library (com.pcbsys.*, not served anywhere): an event whose data is a protocol buffer message of the named type. */
package com.pcbsys.nirvana.client;

import java.nio.charset.StandardCharsets;

public class nProtobufEvent extends nConsumeEvent {
    private final String typeName;

    public nProtobufEvent(String tag, byte[] data, String typeName) {
        super(tag, data);
        this.typeName = typeName;
        attributes.type = typeName.getBytes(StandardCharsets.UTF_8);
    }

    public String getTypeName() { return typeName; }
}
