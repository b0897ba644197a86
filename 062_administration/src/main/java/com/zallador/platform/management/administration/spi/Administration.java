/*
 * Declares the operations an administration component can offer for a product, each taking the
 * product and a string argument map. Every operation's default body throws
 * UnsupportedOperationException carrying the operation's own name. An implementer therefore
 * overrides only the operations it supports, and a call to any other fails at once. Job operations
 * return a SimpleJob, listing operations return text, and structuredCatalog returns a DbcCatalog.
 */
package com.zallador.platform.management.administration.spi;

import com.zallador.platform.management.common.dbc.dto.DbcCatalog;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.inventory.spi.ProductEx;

import java.io.IOException;
import java.util.Map;

import org.osgi.service.component.ComponentContext;

/**
 * An administration SPI, registered with the properties productId|runtimeComponentId and namespace.
 * Its public (entity, Map) methods are called by name; an SPI that does not override an operation
 * below does not offer it.
 */
public interface Administration {

    default SimpleJob create(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        throw new UnsupportedOperationException("create");
    }

    default SimpleJob recreate(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        throw new UnsupportedOperationException("recreate");
    }

    default SimpleJob drop(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        throw new UnsupportedOperationException("drop");
    }

    /**
     * Of the job operations, only migrate also declares IOException.
     * DefaultMigrationAdministration uses it to report a missing script or import file.
     */
    default SimpleJob migrate(ProductEx product, Map<String, String> arguments) throws PlatformManagerException, IOException {
        throw new UnsupportedOperationException("migrate");
    }

    default String actions(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        throw new UnsupportedOperationException("actions");
    }

    default String dbtypes(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        throw new UnsupportedOperationException("dbtypes");
    }

    default String products(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        throw new UnsupportedOperationException("products");
    }

    default String components(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        throw new UnsupportedOperationException("components");
    }

    default String catalog(ProductEx product, Map<String, String> arguments) throws PlatformManagerException {
        throw new UnsupportedOperationException("catalog");
    }

    /**
     * Where catalog returns text, this variant returns the catalog as a DbcCatalog object and may
     * also throw IOException.
     */
    default DbcCatalog structuredCatalog(ProductEx product, Map<String, String> arguments) throws PlatformManagerException, IOException {
        throw new UnsupportedOperationException("structuredCatalog");
    }

    /**
     * The lifecycle hooks are empty by default. DefaultMigrationAdministration overrides modified
     * to reload its configuration. Its activate takes only the property map, so it is an overload
     * of this hook rather than an override.
     */
    default void activate(ComponentContext cc, Map<String, String> properties) {
    }

    default void modified(Map<String, String> properties) throws IOException {
    }
}
