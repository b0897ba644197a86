/*
 * Tests JNDI administration against a realm at a local nsp URL. One test creates a connection
 * factory with a lower-case type and reads back its stored type. The other creates and then loads
 * a destination whose name holds a double colon and a double hyphen. Each test builds its own
 * service through service(), and the type manager is given that service before it is used.
 */
package com.zallador.platform.management.nirvana.jndi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.configuration.custom.jndi.JNDIConnectionFactoryTypeManager;
import com.zallador.platform.management.nirvana.configuration.custom.jndi.JNDIDestinationBean;
import com.zallador.platform.management.nirvana.configuration.custom.jndi.JNDIDestinationsTypeManager;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;

import org.junit.jupiter.api.Test;

/** Connection factories and destinations bound in the JNDI context of a realm. */
class JNDICFAdminImplTest {

    private static final String URL = "nsp://localhost:19003";

    @Test
    void factoryTypeIsMatchedIgnoringCase() throws Exception {
        NirvanaInterfaceFactoryService service = service();
        JNDIConnectionFactoryTypeManager manager = new JNDIConnectionFactoryTypeManager();
        manager.setInterfaceFactoryService(service);
        NirvanaRealmServer realm = new NirvanaRealmServer(null, "realm19003");
        // The admin works through this type manager, and each call also passes the realm and the
        // service.
        JNDICFAdminImpl admin = new JNDICFAdminImpl(manager);

        // The type is given in lower case and must still be accepted; the last argument is null.
        assertTrue(admin.createConnectionFactory(realm, service, "cf", "topicconnectionfactory", URL, null));
        // The factory reads back with the known spelling TopicConnectionFactory, so the type was
        // matched ignoring case and stored under that spelling.
        assertEquals("TopicConnectionFactory", admin.getConnectionFactory(realm, service, "cf").getType());
    }

    @Test
    void aDestinationNameWithASeparatorAndADoubleHyphenIsLoadedByItsInstance() throws Exception {
        JNDIDestinationsTypeManager manager = new JNDIDestinationsTypeManager();
        manager.setInterfaceFactoryService(service());
        NirvanaRealmServer realm = new NirvanaRealmServer(null, "realm19003");
        JNDIDestinationBean bean = new JNDIDestinationBean();
        // Both the :: and the -- in this name have to survive the round trip through the instance
        // created below.
        bean.setName("app::a--b");
        bean.setType("Topic");
        bean.setStoreName("prices");
        bean.setAutoCreateDest("true");

        ConfigurationInstance instance = manager.createConfiguration(realm, bean);
        // The load goes through the returned instance alone, so the name has to be recoverable
        // from it.
        JNDIDestinationBean loaded = (JNDIDestinationBean) manager.loadConfiguration(realm, instance,
                ConfigurationStatus.CURRENT);
        assertEquals("app::a--b", loaded.getName());
    }

    /**
     * Opens a new realm node on each call. The returned service ignores the component it is given,
     * reports every node as existing, closes nothing and supplies no credentials.
     */
    private static NirvanaInterfaceFactoryService service() throws Exception {
        nRealmNode node = new nRealmNode(new nSessionAttributes(URL));
        return new NirvanaInterfaceFactoryService() {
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
        };
    }
}
