#!/bin/sh
# Starts the platform in the foreground. Its console reads commands from standard input.
# bin/shutdown.sh (or deleting the anchor file) stops it.
# The platform is the profile profiles/SPM (osgi.install.area, -install) of the installation two folders up.
HOME_DIR=$(cd "$(dirname "$0")/.." && pwd)
ROOT_DIR=$(cd "$HOME_DIR/../.." && pwd)
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
mkdir -p "$HOME_DIR/logs" "$HOME_DIR/temp"
exec "$JAVA" $JAVA_OPTS \
  -cp "$HOME_DIR/lib/013_bootstrap.jar:$HOME_DIR/lib/049_proxy.jar:$HOME_DIR/lib/org.eclipse.equinox.launcher.jar" \
  -Djava.util.logging.manager=com.zallador.platform.jul.proxy.ProxyLogManager \
  -Dlog4j.configurationFile="$HOME_DIR/configuration/logging/log4j2.properties" \
  -Dplatform.home="$HOME_DIR" \
  -Dcom.zallador.install.root="$ROOT_DIR" \
  -Dcom.webmethods.sc.config.configRoot="$HOME_DIR/configuration" \
  -Djava.io.tmpdir="$HOME_DIR/temp" \
  -Dcom.zallador.platform.bootstrap.anchor="$HOME_DIR/bin/wrapper.anchor" \
  com.zallador.platform.bootstrap.Bootstrap startup \
  -install "$HOME_DIR" -configuration "$HOME_DIR/configuration" "$@"
