#!/usr/bin/env bash
# Starts the replacement market server and the app under Robolectric: WelcomeActivity, the agreement as a
# user accepts it, MainActivity; prints the texts on screen and saves target/screen-*.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile
bash stubs/server.sh start
trap 'bash stubs/server.sh stop' EXIT
java -Xmx3g -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/server/truststore.jks \
  -Djavax.net.ssl.trustStorePassword=changeit ${JOPTS:-} \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" launch.AppLauncher
