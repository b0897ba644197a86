/*
 * Checks that log sources are listed only once when the wrapper log file named in
 * Server_Common.conf lies in the bin folder, which is also where the other logs are. The realm's
 * directories are set on the server object, and only the sources' aliases are compared.
 */
package com.zallador.platform.management.nirvana.logaccess.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.common.logretrieval.LogSource;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log files listed for a realm server. */
class NirvanaLogAccessImplTest {

    @TempDir
    Path realmDir;

    @Test
    void aLogFolderConfiguredAsTheBinFolderListsEachFileOnce() throws Exception {
        Path bin = Files.createDirectories(realmDir.resolve("bin"));
        Path data = Files.createDirectories(realmDir.resolve("data"));
        // wrapper.logfile names a plain file name, which resolves into bin, the same folder whose
        // other log files are listed.
        Files.writeString(bin.resolve("Server_Common.conf"), "wrapper.logfile=UMRealmService.log\n");
        Files.writeString(bin.resolve("UMRealmService.log"), "w");
        Files.writeString(bin.resolve("other.log"), "o");
        NirvanaRealmServer realm = new NirvanaRealmServer(null, "realm1");
        realm.setRealmDir(realmDir.toString());
        realm.setBinDir(bin.toString());
        realm.setDataDir(data.toString());

        List<String> aliases = new NirvanaLogAccessImpl().getLogSources(realm).stream().map(LogSource::getAlias).sorted()
                .collect(Collectors.toList());
        // The aliases are sorted first, so list order does not matter. UMRealmService.log must
        // appear once, not twice.
        assertEquals(List.of("UMRealmService.log", "other.log"), aliases);
    }
}
