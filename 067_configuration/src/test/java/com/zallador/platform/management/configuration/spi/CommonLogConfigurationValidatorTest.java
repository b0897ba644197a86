/*
 * Checks that CommonLogConfigurationValidator accepts a logging configuration whose mixed list
 * holds both a Category and a Logger. The inventory proxy reports no runtime components and the
 * component proxy's id is OSGI-SPM. An empty message list means the configuration passed.
 */
package com.zallador.platform.management.configuration.spi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.log.Category;
import com.zallador.platform.management.configuration.common.types.log.Logger;
import com.zallador.platform.management.configuration.common.types.log.WebmJournalLogging;
import com.zallador.platform.management.inventory.spi.InventoryExService;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommonLogConfigurationValidatorTest {

    /** Categories and loggers may be mixed in one configuration. */
    @Test
    void aConfigurationWithCategoriesAndLoggersIsValidated() throws Exception {
        // getRuntimeComponents returns an empty list, and other inventory calls return null.
        InventoryExService inventory = (InventoryExService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { InventoryExService.class }, (p, m, a) -> "getRuntimeComponents".equals(m.getName()) ? List.of() : null);
        RuntimeComponent rc = (RuntimeComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RuntimeComponent.class }, (p, m, a) -> "getId".equals(m.getName()) ? "OSGI-SPM" : null);
        CommonLogConfigurationValidator validator = new CommonLogConfigurationValidator();
        validator.setInventoryService(inventory);
        WebmJournalLogging configuration = new WebmJournalLogging();
        // One default Category and one default Logger go into the same list, in that order.
        configuration.getCategoryOrLogger().add(new Category());
        configuration.getCategoryOrLogger().add(new Logger());

        assertTrue(validator.validateNewConfiguration(rc, null, configuration).isEmpty());
    }
}
