#!/bin/sh
# The jreScript of COMMON-JVM-OPTIONS validation (067): runs the platform's Java (JAVA_HOME's, else the
# PATH's, as bin/startup.sh) with the given options and -version; it ends with 0 where they are accepted.
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" "$@" -version
