/* Stand-in for com.pcbsys.foundation.io.fEventInputStream of the messaging realm server's client library (com.pcbsys.*, not served anywhere): the stream the realm's configuration files are read from. */
package com.pcbsys.foundation.io;

import java.io.DataInputStream;
import java.io.InputStream;

public class fEventInputStream extends DataInputStream {
    public fEventInputStream(InputStream in) { super(in); }
}
