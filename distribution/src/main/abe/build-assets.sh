#!/bin/sh
# Builds asset archives from composite-template YAML projects (README, "Build tools"):
#   build-assets.sh -Dbuild.source.dir=DIR[;DIR...] -Dbuild.output.dir=OUT [-Druntime.version=V]
#                   [-Dbuild.version=N] [-Dcc.template.env.type=ENV] [-DrollbackConfigurations=false]
#                   [-DrestartRuntimes=true]
# Each template writes OUT/<alias>.zip and OUT/<alias>.acdl.
HERE=$(cd "$(dirname "$0")" && pwd)
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" "$@" -cp "$HERE/lib/*" \
    com.zallador.platform.management.deployment.abe.CommandCentralAssetBuilder
