#!/bin/sh
# Migrates the platform configuration of an older installation into an installation (README, "Migration"):
#   migrate.sh -srcDir OLD_INSTALLATION [-destDir NEW_INSTALLATION] [-srcPlatformProfile NAME]
#              [-destPlatformProfile NAME] [-skipPlatformCompatCheck]
# The destination defaults to the installation this tool lies in (tools/migration under its root);
# both profiles default to SPM. Set MIGRATION_DEBUG=true for debug messages.
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -Dmigration.destination="$ROOT" -Dmigration.debug="${MIGRATION_DEBUG:-false}" \
    -cp "$HERE/lib/*" com.wm.app.b2b.server.migrate.cmd.CmdLineToolMigrationDriver \
    -appDataProvider com.zallador.platform.migration.dataprovider.PlatformMigratorAppDataProviderImpl "$@"
