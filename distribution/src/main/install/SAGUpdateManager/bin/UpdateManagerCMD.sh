#!/bin/sh
# Stands for the update manager's command line (stubs/updatemanager-cmd), as the fix provisioning runs it:
#   UpdateManagerCMD.sh -readScript SCRIPT [-imageFile PATH | -server HOST:REPO] -installDir INSTALLATION
HERE=$(cd "$(dirname "$0")" && pwd)
HOME_DIR=$(cd "$HERE/.." && pwd)
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -Dupdatemanager.home="$HOME_DIR" -cp "$HOME_DIR/lib/updatemanager-cmd.jar" \
    com.zallador.fixinstall.cmd.UpdateManagerCmd "$@"
