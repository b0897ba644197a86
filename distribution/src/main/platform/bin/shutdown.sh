#!/bin/sh
# Stops the running platform: deleting the anchor file that it watches makes it shut down.
HOME_DIR=$(cd "$(dirname "$0")/.." && pwd)
ANCHOR="$HOME_DIR/bin/wrapper.anchor"
if [ ! -f "$ANCHOR" ]; then
  echo "The platform is not running (no $ANCHOR)." >&2
  exit 1
fi
PID=$(cat "$ANCHOR")
rm -f "$ANCHOR"
# called by the platform itself (its stop operation): it cannot end while it waits for this script
[ "$PPID" = "$PID" ] && { echo "Stopping."; exit 0; }
# wait up to 2 minutes for the process to end
i=0
while [ $i -lt 120 ] && kill -0 "$PID" 2>/dev/null; do sleep 1; i=$((i+1)); done
kill -0 "$PID" 2>/dev/null && { echo "The platform (pid $PID) did not stop." >&2; exit 1; }
echo "Stopped."
