/* Stand-in for com.pcbsys.foundation.base.fFile of the messaging realm server's client library (com.pcbsys.*, not served anywhere): opens files for reading. */
package com.pcbsys.foundation.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class fFile {
    public static FileInputStream openFileInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }
}
