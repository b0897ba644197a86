/*
 * Inherits JMXConfigurationMigrator951 unchanged, so profile migration runs through its
 * PropertyFileMigrator with the JMX file pattern.
 */
package com.zallador.platform.migration.migrators;

public class JMXConfigurationMigrator901 extends JMXConfigurationMigrator951 {
	// no operation
}
