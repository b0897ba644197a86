/*
 * Tests NirvanaRealmManager's status checks and CommonUtil's reading of the lock file and of the
 * adapters.nst interfaces file, using a temporary directory as the realm's data directory. The
 * status test moves through four cases: no lock file, a lock file naming an exited process, one
 * naming the running test JVM, and finally an interface factory that supplies a realm node.
 */
package com.zallador.platform.management.nirvana.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pcbsys.foundation.drivers.configuration.fStreamHelper;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.nAdmin.nDriverStatus;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The realm's status from its lock file, the pid in it and the admin connection; the interfaces of adapters.nst. */
class NirvanaRealmManagerTest {

    /**
     * JUnit creates a new temporary directory for each test and deletes it afterwards, so every
     * test starts without a lock file.
     */
    @TempDir
    Path data;

    @Test
    void statusFollowsTheLockThePidAndTheConnection() throws Exception {
        NirvanaRealmServer realm = new NirvanaRealmServer(null, "realm1");
        realm.setDataDir(data.toString());
        realm.setBinDir(data.toString());
        NirvanaRealmManager manager = new NirvanaRealmManager();
        // With no RealmServer.lck in the data directory, the status is STOPPED.
        assertEquals(RuntimeStatus.STOPPED, manager.getRuntimeStatus(realm));

        // Runs the Unix true command and waits for it to exit, to get the pid of a process that
        // has ended.
        Process dead = new ProcessBuilder("true").start();
        dead.waitFor();
        Files.writeString(data.resolve("RealmServer.lck"), Long.toString(dead.pid()));
        // A lock file naming that ended process gives FAILED.
        assertEquals(RuntimeStatus.FAILED, manager.getRuntimeStatus(realm));

        Files.writeString(data.resolve("RealmServer.lck"), Long.toString(ProcessHandle.current().pid()));
        // A live pid (this JVM's own) with no interface factory service set gives UNRESPONSIVE.
        assertEquals(RuntimeStatus.UNRESPONSIVE, manager.getRuntimeStatus(realm));
        manager.setInterfaceFactoryService(new NirvanaInterfaceFactoryService() {
            public nRealmNode getRealmNode(RuntimeComponentEx rc) throws NirvanaSPMException {
                try {
                    return new nRealmNode(new nSessionAttributes("nsp://localhost:19001"));
                } catch (Exception e) {
                    throw new NirvanaSPMException(e);
                }
            }

            public void closeRealmNode(RuntimeComponentEx rc) {
            }

            public boolean existsRealmNode(RuntimeComponentEx rc) {
                return true;
            }

            public UserCredentials getUserCredentials(RuntimeComponentEx rc) {
                return null;
            }
        });
        // With the live pid and this factory, the status becomes ONLINE.
        assertEquals(RuntimeStatus.ONLINE, manager.getRuntimeStatus(realm));
    }

    @Test
    void anEmptyLockFileGivesAndStoresPidZero() throws Exception {
        NirvanaRealmServer realm = new NirvanaRealmServer(null, "realm1");
        realm.setDataDir(data.toString());
        // The stored pid is set to 42 first, so the later check shows that the pid read from the
        // file overwrote it.
        realm.setUMServerPID(42);
        Files.writeString(data.resolve("RealmServer.lck"), "");
        // An empty lock file reads as pid 0, and that 0 is also written back to the realm.
        assertEquals(0, CommonUtil.getUMServerProcessID(realm));
        assertEquals(0, realm.getUMServerPID());
    }

    @Test
    void adaptersFileGivesEveryInterfaceAndRejectsATruncatedOne() throws Exception {
        File adapters = data.resolve("adapters.nst").toFile();
        fStreamHelper.main(new String[] { adapters.getPath(), "nsp", "0.0.0.0", "9000", "--", "nhps", "localhost", "9443", "ks.jks", "kp", "ts.jks", "tp", "" });
        List<nDriverStatus> interfaces = CommonUtil.getAllInterfaces(adapters);
        assertEquals(2, interfaces.size());
        // Interfaces come back in the order they were written, nsp first and then nhps, whose URL
        // combines protocol, host and port.
        assertEquals("nsp", interfaces.get(0).getConfig().getProtocol());
        assertEquals(9443, interfaces.get(1).getConfig().getPort());
        assertEquals("nhps://localhost:9443", interfaces.get(1).getConfig().getURL());

        byte[] all = Files.readAllBytes(adapters.toPath());
        // Dropping the last 4 bytes leaves a truncated file, which must fail with
        // NirvanaSPMException rather than return a partial list.
        Files.write(adapters.toPath(), java.util.Arrays.copyOf(all, all.length - 4));
        assertThrows(NirvanaSPMException.class, () -> CommonUtil.getAllInterfaces(adapters));
    }
}
