/*
 * Tests the channel monitoring implementation against a realm at a local nsp URL. Channels are
 * created through an admin realm node, and an injected factory service hands that node out for
 * every component. Publish and snoop calls take their arguments as a string map, and published
 * events are inspected through the realm's store for the URL. The one MONITORING instance is
 * activated before all tests and deactivated after them, so snoops started by one test stay alive
 * for the others. Each test therefore uses its own channel and user names.
 */
package com.zallador.platform.management.nirvana.administration.channels.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pcbsys.nirvana.client.RealmStore;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.pcbsys.nirvana.client.nConsumeEvent;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.administration.events.SnoopedEventsDTO;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Publishing to a channel of a realm (the arguments of publish) and the snoop's limit of 500 events. */
class ChannelsMonitoringImplTest {

    private static final String URL = "nsp://localhost:19002";
    /**
     * The realm node actually used comes from the injected service, which ignores the component
     * passed to it.
     */
    private static final NirvanaRealmServer REALM = new NirvanaRealmServer(null, "realm19002");
    private static final ChannelsMonitoringImpl MONITORING = new ChannelsMonitoringImpl();

    @BeforeAll
    static void realm() throws Exception {
        nRealmNode node = new nRealmNode(new nSessionAttributes(URL));
        // prices and orders exist before any test runs, while trades and files are created inside
        // their own tests.
        node.createChannel(new nChannelAttributes("prices", 0, 0, 2));
        node.createChannel(new nChannelAttributes("orders", 0, 0, 2));
        // The service is set before activate. It returns the same node for any component, reports
        // every node as existing, closes nothing and gives no credentials.
        MONITORING.setInterfaceFactoryService(new NirvanaInterfaceFactoryService() {
            public nRealmNode getRealmNode(RuntimeComponentEx rc) {
                return node;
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
        MONITORING.activate();
    }

    @AfterAll
    static void stop() {
        MONITORING.deactivate();
    }

    /**
     * Builds the argument map from alternating keys and values. A repeated key keeps its last
     * value, and an odd count makes pairs[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> args(String... pairs) {
        Map<String, String> args = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            args.put(pairs[i], pairs[i + 1]);
        }
        return args;
    }

    @Test
    void publishSendsCountEventsWithTagTtlPersistenceAndTypedProperties() throws Exception {
        // pubcount 3 publishes the event three times. properties is a JSON array of name, type and
        // value objects, so qty is expected to arrive as the int 7 rather than the string.
        MONITORING.publish(REALM, args("name", "prices", "data", "42", "tag", "t", "ttl", "5000", "persistent", "true",
                "properties", "[{\"name\":\"qty\",\"type\":\"int\",\"value\":\"7\"}]", "pubcount", "3"));
        RealmStore.Store prices = RealmStore.forUrl(URL).find("prices");
        assertEquals(3, prices.events.size());
        // Index 2 is the last of the three events published.
        nConsumeEvent event = prices.events.get(2);
        assertEquals("t", event.getEventTag());
        assertEquals(5000, event.getTTL());
        assertEquals(true, event.isPersistant());
        assertEquals(7, event.getProperties().get("qty"));
        // properties given as a single JSON object instead of an array must be rejected with
        // NirvanaSPMException.
        assertThrows(NirvanaSPMException.class, () -> MONITORING.publish(REALM, args("name", "prices", "data", "x",
                "properties", "{\"name\":\"qty\"}", "pubcount", "1")));
        // The count is still three, so the rejected publish sent nothing.
        assertEquals(3, prices.events.size());
    }

    @Test
    void aRepublishThatFailsToBuildKeepsTheOriginal() throws Exception {
        new nRealmNode(new nSessionAttributes(URL)).createChannel(new nChannelAttributes("trades", 0, 0, 2));
        // The republish below names user dee and id 0, so a snoop for dee on trades starts first,
        // and the first event published becomes its id 0.
        MONITORING.startSnoop(REALM, args("name", "trades", "user", "dee"));
        MONITORING.publish(REALM, args("name", "trades", "data", "a"));
        // The republish asks to purge the original, but its properties cannot be built, so it has
        // to fail before anything is purged.
        assertThrows(NirvanaSPMException.class, () -> MONITORING.publish(REALM, args("name", "trades", "data", "b",
                "properties", "{\"name\":\"qty\"}", "republish", "true", "purgeoriginal", "true", "id", "0",
                "user", "dee")));
        // One event remains: the original was not purged, and no republished event was added.
        assertEquals(1, RealmStore.forUrl(URL).find("trades").events.size());
    }

    @Test
    void snoopKeepsTheLatest500EventsOfTheUser() throws Exception {
        MONITORING.startSnoop(REALM, args("name", "orders", "user", "ann"));
        // The 501 events get ids 0 through 500, one more than the 500 the snoop keeps.
        MONITORING.publish(REALM, args("name", "orders", "data", "o", "pubcount", "501"));
        SnoopedEventsDTO snooped = MONITORING.snoop(REALM, args("name", "orders", "user", "ann"));
        // the realm delivers on the subscription's own thread: wait for the last event (id 500)
        for (int i = 0; i < 100 && snooped.getSnoopedEvents().stream().noneMatch(e -> e.getId() == 500); i++) {
            // The loop polls at most 100 times at 50 ms each, about five seconds, before the
            // asserts run on whatever has arrived.
            Thread.sleep(50);
            snooped = MONITORING.snoop(REALM, args("name", "orders", "user", "ann"));
        }
        assertEquals(500, snooped.getSnoopedEvents().size());
        // 500 of 501 are kept and the first is id 1, so only the oldest, id 0, was dropped.
        assertEquals(1, snooped.getSnoopedEvents().get(0).getId());
        // Snoops are kept per user: bob never started one on orders, so his snoop reports not
        // started.
        assertEquals(false, MONITORING.snoop(REALM, args("name", "orders", "user", "bob")).isSnoopStarted());
    }

    @Test
    void snoopOverTheDataLimitDropsTheOldestEventsThatMakeRoomForTheNewOne() throws Exception {
        new nRealmNode(new nSessionAttributes(URL)).createChannel(new nChannelAttributes("files", 0, 0, 2));
        MONITORING.startSnoop(REALM, args("name", "files", "user", "cy"));
        // ten events of 1 MB stay under the 10 MB limit; the eleventh, of 3 MB, needs the three oldest to go
        MONITORING.publish(REALM, args("name", "files", "data", "x".repeat(1000000), "pubcount", "10"));
        MONITORING.publish(REALM, args("name", "files", "data", "y".repeat(3000000)));
        SnoopedEventsDTO snooped = MONITORING.snoop(REALM, args("name", "files", "user", "cy"));
        // Waits until the 3 MB event, id 10, has been delivered.
        for (int i = 0; i < 100 && snooped.getSnoopedEvents().stream().noneMatch(e -> e.getId() == 10); i++) {
            Thread.sleep(50);
            snooped = MONITORING.snoop(REALM, args("name", "files", "user", "cy"));
        }
        assertEquals(8, snooped.getSnoopedEvents().size());
        // Eight remain, starting at id 3: ids 0, 1 and 2 were dropped, and ids 3 to 9 stay beside
        // the 3 MB event.
        assertEquals(3, snooped.getSnoopedEvents().get(0).getId());
    }
}
