/*
 * Builds a messaging installation under the platform's root for realm1: a product descriptor, a
 * Server_Common.conf that names the data folder, shell scripts for starting and stopping the
 * server and for creating instances, and an adapters file written by fStreamHelper. It then starts
 * the platform, adds a login realm and a connector on a free port, and waits until the realm
 * component reads STOPPED. The tests use the REST endpoints through call, poll through await, and
 * first bring the realm online through online() where they need it. The scripts need /bin/sh and
 * sed.
 */
package com.zallador.platform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pcbsys.foundation.drivers.configuration.fStreamHelper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The messaging realm plug-in (090, 091) against a messaging installation made for the run: the realm
 * realm1 as a runtime component, its status, lifecycle and KPIs, a channel made through the
 * configuration and used through the administration (the realm refuses while its server does not run).
 */
class MessagingIT {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final String RC = "Universal-Messaging-realm1";
    private static Platform platform;
    private static int port;
    /**
     * The port written into realm1's adapters file; the zone test reuses it as realm1's URL.
     */
    private static int realmPort;

    @BeforeAll
    static void start() throws Exception {
        Path home = Platform.copy("messaging");
        Path root = home.getParent().getParent();
        Path realm = root.resolve("UniversalMessaging/server/realm1");
        // The folder is created down to RealmSpecific, and getParent yields the data folder
        // itself.
        Path data = Files.createDirectories(realm.resolve("data/RealmSpecific")).getParent();
        Files.createDirectories(realm.resolve("bin"));
        String id = "UM/10.15/NUMRealmServer_10.15.0.0/Messaging/NUMRealmServer";
        // Maps the product id to its install folder under root, which is where realm1 is built.
        Files.writeString(root.resolve("install/products/NUMRealmServer.prop"), "product=" + id + "\n" + id + "/props/installDirNUM=UniversalMessaging\n");
        Files.writeString(realm.resolve("bin/Server_Common.conf"), "wrapper.java.additional.1=\"-DDATADIR=" + data + "\"\n");
        // sed extracts the text after -DDATADIR= up to the closing quote; from
        // wrapper.java.additional.1="-DDATADIR=/r/data" it sets D=/r/data.
        String dataDir = "D=$(sed -n 's/.*-DDATADIR=\\([^\"]*\\)\".*/\\1/p' Server_Common.conf)\n";
        // Starts a background sleep, writes its pid to the lock file in data and to
        // nserverdaemon.pid, then waits, so the script runs for as long as the sleep does.
        script(realm.resolve("bin/nserver"), dataDir + "sleep 100000 & echo $! > \"$D/RealmServer.lck\"; echo $! > nserverdaemon.pid; wait\n");
        // Reads the pid from the lock file, removes both pid files, then kills the sleep, which
        // lets nserver's wait return.
        script(realm.resolve("bin/nstopserver"), dataDir + "P=$(cat \"$D/RealmServer.lck\"); rm -f \"$D/RealmServer.lck\" nserverdaemon.pid; kill $P\n");
        // Run from the InstanceManager folder, it moves to server, treats the second argument as
        // the instance folder and writes that instance's conf with a data folder below $PWD.
        script(root.resolve("UniversalMessaging/tools/InstanceManager/ninstancemanager.sh"), "cd ../../server; mkdir -p $2/bin $2/data\n"
                + "printf 'wrapper.java.additional.1=\"-DDATADIR=%s\"\\n' \"$PWD/$2/data\" > $2/bin/Server_Common.conf\ntouch $2/bin/Custom_Server_Common.conf\n");
        // Both sockets are open together so the two ports differ; they are closed once the ports
        // are recorded.
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            port = a.getLocalPort();
            fStreamHelper.main(new String[] { data.resolve("RealmSpecific/adapters.nst").toString(), "nsp", "localhost", Integer.toString(realmPort = b.getLocalPort()) });
        }
        platform = new Platform(home);
        platform.await("osgi>", 120);
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret".getBytes(StandardCharsets.UTF_8)));
        Path users = Files.writeString(home.resolve("configuration/spm-users.properties"), "admin.password=" + hash + "\nadmin.permissions=canread,canwrite,canexecute\n");
        Path configs = Files.createDirectories(home.resolve("configuration/com.zallador.platform.config.propsloader"));
        Files.writeString(configs.resolve("com.zallador.jaas.realm.pid-spm.properties"), "realm=platform\n"
                + "1.module=com.zallador.security.jaas.login.internal.InternalLoginModule\n1.flag=required\n1.option.internalRepository=" + users + "\n");
        // The connector is given alias spm and enabled=true in addition to port and address.
        Files.writeString(configs.resolve("com.zallador.catalina.connector.http.pid-spm.properties"), "port=" + port + "\naddress=localhost\nalias=spm\nenabled=true\n");
        // The first STOPPED answer needs the connector, the login and the realm component all to
        // be ready.
        await("/spm/monitoring/runtimestatus/" + RC, "STOPPED");
    }

    private static void script(Path file, String body) throws IOException {
        Files.createDirectories(file.getParent());
        // The cd to the script's own folder makes relative paths such as Server_Common.conf and
        // ../../server resolve from there.
        Files.writeString(file, "#!/bin/sh\ncd \"$(dirname \"$0\")\"\n" + body);
        file.toFile().setExecutable(true);
    }

    @AfterAll
    static void stop() throws Exception {
        // Stopping realm1 first lets nstopserver kill its sleep process before the platform exits.
        call("POST", "/spm/lifecycle/components/" + RC + "/stop", null);
        await("/spm/monitoring/runtimestatus/" + RC, "STOPPED");
        assertEquals(0, platform.stop());
        platform.close();
    }

    @Test
    void realmIsStartedMonitoredAndStoppedThroughItsScripts() throws Exception {
        assertTrue(call("GET", "/spm/inventory/components", null).body().contains(RC));
        call("POST", "/spm/lifecycle/components/" + RC + "/start", null);
        await("/spm/monitoring/runtimestatus/" + RC, "ONLINE");
        assertTrue(call("GET", "/spm/monitoring/runtimestate/" + RC, null).body().contains("um.kpi.jvmMemoryUsed"));
        call("POST", "/spm/lifecycle/components/" + RC + "/stop", null);
        await("/spm/monitoring/runtimestatus/" + RC, "STOPPED");
        String dest = "<destination><name>t</name><type>Topic</type><storeName>t</storeName><autoCreateDest>false</autoCreateDest></destination>";
        // Configuration changes are refused while realm1 is stopped, and the answer names the
        // realm.
        assertTrue(call("POST", "/spm/configuration/data/" + RC + "/UM-JNDI-DEST", dest).body().contains("The realm " + RC + " is not running"));
    }

    @Test
    void channelMadeByConfigurationTakesPublishedEvents() throws Exception {
        online();
        String channel = "<channel><name>orders</name><type>Persistent</type><ttl>0</ttl><capacity>100</capacity></channel>";
        assertTrue(call("POST", "/spm/configuration/data/" + RC + "/UM-CHANNELS", channel).body().contains("UM-CHANNELS-orders"));
        String admin = "/spm/administration/component/" + RC + "/channels/";
        // pubcount=2 publishes the event twice, which is why the list then reports 2.
        assertTrue(call("GET", admin + "publish?name=orders&data=hi&tag=t&pubcount=2", null).body().contains("<eventPublished>true"));
        assertTrue(call("GET", admin + "list", null).body().contains("<totalPublished>2</totalPublished>"));
        // Reading an event before snooping has started returns this message instead.
        assertTrue(call("GET", admin + "event?name=orders&id=1&user=admin", null).body().contains("Snooping is not started on channel orders."));
        assertTrue(call("GET", admin.replace("channels", "queues") + "listQueueConnections?name=no", null).body().contains("The queue no was not found."));
        assertTrue(call("GET", admin.replace("channels", "durablesubscribers") + "details?channel=orders&name=d", null).body().contains("subscriber d was not found on channel orders."));
        // A multipart body with boundary b and two parts: shop.acdl holds a descriptor and shop
        // holds text that is not XML. The install answer reports that realm1's assets failed.
        String part = "--b\r\nContent-Disposition: form-data; name=\"p\"; filename=\"shop";
        String asset = part + ".acdl\"\r\n\r\n<asset_composite targetNamespace=\"http://namespaces.zallador.com/webMethods/UM\" name=\"shop\"><asset name=\"shop\"/></asset_composite>\r\n"
                + part + "\"\r\n\r\nnot xml\r\n--b--\r\n";
        assertTrue(HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/spm/provisioning/assets/" + RC + "/install"))
                .POST(HttpRequest.BodyPublishers.ofString(asset)).header("Content-Type", "multipart/mixed; boundary=b")
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString()).body().contains("assets of realm realm1 failed."));
        assertTrue(platform.log().contains("assets of realm realm1 failed.\ncom.zallador.num.deployer.exception.NumDeployerRuntimeException"));
        assertTrue(call("GET", "/spm/configuration/data/" + RC + "/UM-CHANNELS-orders", null).body().contains("<capacity>100</capacity>"));
        assertEquals("DELETED", call("DELETE", "/spm/configuration/data/" + RC + "/UM-CHANNELS-orders", null).body());
        // After deletion the admin list no longer names the channel.
        assertEquals(false, call("GET", admin + "list", null).body().contains("orders"));
    }

    @Test
    void snoopOfAChannelHoldingEventsShowsThem() throws Exception {
        online();
        call("POST", "/spm/configuration/data/" + RC + "/UM-CHANNELS", "<channel><name>held</name><type>Simple</type><ttl>0</ttl><capacity>10</capacity></channel>");
        String admin = "/spm/administration/component/" + RC + "/channels/";
        // Two events are published before snooping starts, so the snoop must show events that are
        // already held.
        call("GET", admin + "publish?name=held&data=early&pubcount=2", null);
        assertTrue(call("GET", admin + "startSnoop?name=held&user=admin", null).body().contains("<snoopStarted>true"));
        await(admin + "snoop?name=held&user=admin", "<id>1</id><data>early</data>");
    }

    @Test
    void zoneOfAMemberThatStoppedNamesItInTheLog() throws Exception {
        online();
        // realm3 is built next to realm1, reached from the home folder as ../../.
        Path data = Files.createDirectories(platform.home().resolve("../../UniversalMessaging/server/realm3/data/RealmSpecific")).getParent();
        Files.createDirectories(data.resolveSibling("bin"));
        Files.writeString(data.resolveSibling("bin/Server_Common.conf"), "wrapper.java.additional.1=\"-DDATADIR=" + data + "\"\n");
        try (ServerSocket member = new ServerSocket(0)) {
            fStreamHelper.main(new String[] { data.resolve("RealmSpecific/adapters.nst").toString(), "nsp", "localhost", Integer.toString(member.getLocalPort()) });
            // While the zone is posted, the lock file names this test JVM's own live pid; it is
            // deleted right afterwards.
            Path lock = Files.writeString(data.resolve("RealmServer.lck"), Long.toString(ProcessHandle.current().pid()));
            assertTrue(call("POST", "/spm/configuration/data/" + RC + "/UM-ZONE", "<Zone><name>z</name><type>Realm</type><realms><server><name>realm1</name><url>nsp://localhost:"
                    + realmPort + "</url></server><server><name>realm3</name><url>nsp://localhost:" + member.getLocalPort() + "</url></server></realms></Zone>").body().contains("<id>UM-ZONE</id>"));
            Files.delete(lock);
        }
        // Read back, the zone names realm3 without a URL.
        assertTrue(call("GET", "/spm/configuration/data/" + RC + "/UM-ZONE", null).body().contains("<server><name>realm3</name></server>"));
        assertTrue(platform.log().contains("The realm realm3 of the zone could not be reached.\ncom.pcbsys.nirvana.client.nSessionNotConnectedException"));
    }

    /**
     * Starts realm1 and waits for ONLINE.
     */
    private static void online() throws Exception {
        call("POST", "/spm/lifecycle/components/" + RC + "/start", null);
        await("/spm/monitoring/runtimestatus/" + RC, "ONLINE");
    }

    @Test
    void instanceIsCreatedThroughTheInstanceManagerTool() throws Exception {
        // The answer is not checked; the await below for realm2 in the inventory is the check.
        HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/spm/instances/NUMRealmServer"))
                .POST(HttpRequest.BodyPublishers.ofString("instance.name=realm2")).header("Content-Type", "application/x-www-form-urlencoded")
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8))).build(),
                HttpResponse.BodyHandlers.ofString());
        await("/spm/inventory/components", "Universal-Messaging-realm2");
        assertTrue(call("GET", "/spm/instances/Universal-Messaging-realm2", null).body().contains("<entry key=\"instance.name\">realm2</entry>"));
        assertEquals(200, call("GET", "/spm/configuration/data/Universal-Messaging-realm2/COMMON-JAVASYSPROPS", null).statusCode());
    }

    /**
     * Polls every 500 ms for up to 120 s until the body contains text; an empty text returns
     * without any request. On timeout the message is the last body plus the platform log.
     */
    private static void await(String path, String text) throws Exception {
        String body = "";
        for (long end = System.nanoTime() + 120_000_000_000L; !body.contains(text); Thread.sleep(500)) {
            assertTrue(System.nanoTime() < end, body + platform.log());
            try {
                body = call("GET", path, null).body();
            } catch (IOException e) {
                // the connector is not open yet
            }
        }
    }

    /**
     * Every call sends XML Content-Type and Accept plus admin's credentials, with a 60 s limit per
     * request.
     */
    private static HttpResponse<String> call(String method, String path, String xml) throws IOException, InterruptedException {
        return HTTP.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, xml == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(xml)).timeout(Duration.ofSeconds(60))
                .header("Accept", "application/xml").header("Content-Type", "application/xml")
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)))
                .build(), HttpResponse.BodyHandlers.ofString());
    }
}
