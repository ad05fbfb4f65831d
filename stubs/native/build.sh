#!/usr/bin/env bash
# Builds the SMEventLog stand-in: bash stubs/native/build.sh OUTPUT_DIR JAVA_HOME
set -e
out=$1
jdk=$2
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libSMEventLog.so" "$(dirname "$0")/SMEventLog.c"
