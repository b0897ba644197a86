/*
 * Applies the inherited SSH configuration migration unchanged and adds no behavior of its own.
 */
package com.zallador.platform.migration.migrators;

public class SSHConfigurationMigrator951 extends SSHConfigurationMigrator901
{

}
