#!/usr/bin/env bash
# Start command: builds the project, then runs the app under Robolectric through the device
# stand-in (standin.phone.Phone in stubs/phone, run by JUnit), with the stand-in server on the
# data folder given as argument. Commands come on standard input, one a line; the screen is
# printed after each.
set -euo pipefail
if [ $# -ne 1 ] || [ ! -d "$1" ]; then
  echo "usage: $0 <data-folder>" >&2
  exit 2
fi
data=$(cd "$1" && pwd)
here=$PWD
cd "$(dirname "$0")"
root=$PWD
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test </dev/null >&2
# The same JVM flags as the pom's surefire argLine.
keystore=$root/target/stub-server.jks
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
  -Djava.library.path="$root/target/jni" \
  -Djdk.net.hosts.file="$root/stubs/hosts" \
  -Djavax.net.ssl.trustStore="$keystore" -Djavax.net.ssl.trustStorePassword=stubpass \
  -Dstub.keystore="$keystore" -Dstub.keystore.password=stubpass \
  -Dstandin.phone.data="$data" -Dstandin.phone.dir="$here" \
  -cp "$root/target/test-classes:$root/target/classes:$(cat target/test.classpath):$root/target/aar/classes.jar" \
  standin.phone.Phone
