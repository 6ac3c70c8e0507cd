#!/usr/bin/env bash
# Starts the program: the XMPP server (Debian's prosody), then the app on the Robolectric host from
# its manifest (the Application, then the launcher activity). It prints the text on the screen and
# saves a screenshot as target/start-screen.png. Needs what .ci/run installs.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/prosody/start.sh
mvn -B -q -ntp test-compile -DskipTests
mvn -B -q -ntp -pl app dependency:build-classpath -Dmdep.outputFile=target/test.classpath
java -Drobolectric.usePreinstrumentedJars=false \
  -cp "app/target/test-classes:app/target/classes:aars/target/unpacked/monitor/classes.jar:$(cat app/target/test.classpath)" \
  br.com.lanbevio.mypush.AppStart
