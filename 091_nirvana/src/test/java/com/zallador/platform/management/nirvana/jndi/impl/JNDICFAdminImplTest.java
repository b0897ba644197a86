package com.zallador.platform.management.nirvana.jndi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pcbsys.nirvana.client.nSessionAttributes;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.configuration.custom.jndi.JNDIConnectionFactoryTypeManager;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;

import org.junit.jupiter.api.Test;

/** Connection factories bound in the JNDI context of a realm. */
class JNDICFAdminImplTest {

    private static final String URL = "nsp://localhost:19003";

    @Test
    void factoryTypeIsMatchedIgnoringCase() throws Exception {
        nRealmNode node = new nRealmNode(new nSessionAttributes(URL));
        NirvanaInterfaceFactoryService service = new NirvanaInterfaceFactoryService() {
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
        JNDIConnectionFactoryTypeManager manager = new JNDIConnectionFactoryTypeManager();
        manager.setInterfaceFactoryService(service);
        NirvanaRealmServer realm = new NirvanaRealmServer(null, "realm19003");
        JNDICFAdminImpl admin = new JNDICFAdminImpl(manager);

        assertTrue(admin.createConnectionFactory(realm, service, "cf", "topicconnectionfactory", URL, null));
        assertEquals("TopicConnectionFactory", admin.getConnectionFactory(realm, service, "cf").getType());
    }
}
