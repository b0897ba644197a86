/*
 * Runs ApplyFilesCommand against a temporary installation root and a template whose files model
 * holds two locations that share one packaged copy. One location carries the copy's real MD5 and
 * the other the hash "0". The command should copy the first under the root, skip the second and
 * record exactly one warning. The root is put in a system property before execute runs, and the
 * assertions expect the files under that root.
 */
package com.zallador.platform.management.template.impl.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.Data;
import com.zallador.platform.management.template.common.Location;
import com.zallador.platform.management.template.common.Path;
import com.zallador.platform.management.template.impl.TemplateInfoModelImpl;
import com.zallador.platform.management.template.impl.TemplateMetadataImpl;
import com.zallador.platform.management.util.FileSystemTools;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The template's files go to their place in the installation, checked against their recorded hash. */
class ApplyFilesCommandTest {

    @TempDir
    File tmp;

    @Test
    void filesAreCopiedBelowTheInstallationRootUnlessTheirHashDiffers() throws Exception {
        File root = new File(tmp, "installation");
        // The value is the root as a file: URI string. System.setProperty is JVM-wide, so it stays
        // set after this test.
        System.setProperty("com.zallador.install.root", root.toURI().toString());
        TemplateInfoModelImpl template = new TemplateInfoModelImpl(
                new TemplateMetadataImpl("t"));
        template.setTemplateDir(new File(tmp, "template"));
        TemplateItemModel<Location> files = template.getModel(Types.FILES);
        // The copy must sit where the relative URL file:data/ks.jks resolves against the model's
        // metadata directory, since that is what execute reads.
        File data = new File(files.getDataDir(), "ks.jks");
        Files.writeString(data.toPath(), "keys");
        // The hash is taken from the written file, so the check in execute passes. The comparison
        // ignores case.
        files.addItem(location("file:common/conf/ks.jks", FileSystemTools.getMD5Hash(data)));
        // "0" does not equal the copy's hash, so execute throws inside its loop, turns the
        // exception into a warning and moves on to the next item.
        files.addItem(location("file:common/conf/other.jks", "0"));

        Files.createDirectories(new File(root, "common/conf").toPath()); // a folder that exists, as in the installation a snapshot came from
        ApplyFilesCommand command = new ApplyFilesCommand();
        command.execute(new TemplateCommandContext(template, template.getTemplateMetadata()));

        // The target resolves against the root URL with a trailing slash: root/ plus
        // file:common/conf/ks.jks gives root/common/conf/ks.jks.
        assertEquals("keys", Files.readString(new File(root, "common/conf/ks.jks").toPath()));
        // The hash check throws before the target is resolved or copied, so nothing is written for
        // this item.
        assertFalse(new File(root, "common/conf/other.jks").exists());
        assertEquals(1, command.getWarnings().size());
        // The warning text comes from the IOException message. The last argument prints all
        // warnings if the assertion fails.
        assertTrue(command.getWarnings().iterator().next().contains("does not match its hash"), command.getWarnings().toString());
    }

    /**
     * Both items get the same Data, file:data/ks.jks, and differ only in their target path and
     * recorded hash.
     */
    private static Location location(String path, String hash) throws Exception {
        Path target = new Path();
        target.setValue(path);
        target.setType(Path.Type.SUITE_INSTALL_RELATIVE);
        Data copy = new Data();
        copy.setValue(new URL("file:data/ks.jks"));
        copy.setHash(hash);
        Location location = new Location();
        location.setPath(target);
        location.setData(copy);
        return location;
    }
}
