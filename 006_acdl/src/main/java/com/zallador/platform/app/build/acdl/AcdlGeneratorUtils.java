/*
 * Writes a composite descriptor through AcdlManager into a directory, naming the file after the
 * composite, e.g. name web gives web.acdl; the class holds only this static helper.
 */
package com.zallador.platform.app.build.acdl;

import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

public final class AcdlGeneratorUtils {

    private AcdlGeneratorUtils() {
    }

    /** Writes the descriptor as &lt;name&gt;.acdl into the directory. */
    public static void saveToDir(AcdlCompositeAsset acdl, File dir) throws IOException, JAXBException {
        new AcdlManager().saveToFile(new File(dir, acdl.getName() + ".acdl").getPath(), acdl);
    }
}
