#!/usr/bin/env bash
# Starts the program: the XMPP server (Debian's prosody), the backend replacement (stubs/server, the
# app's REST backend; its console, where SMS and e-mail codes appear, is target/server/server.log),
# then the app on the Robolectric host from its manifest (the Application, then the launcher
# activity). It prints the text on the screen and saves a screenshot as target/start-screen.png, and
# stops the backend replacement when the app ends. Needs what .ci/run installs.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/prosody/start.sh
bash stubs/server/start.sh
server=$(cat target/server/server.pid)
# On the way out the server is stopped and waited for, so its port is free when this returns.
trap 'kill $server 2>/dev/null; while kill -0 $server 2>/dev/null; do sleep 0.1; done' EXIT
mvn -B -q -ntp test-compile -DskipTests
mvn -B -q -ntp -pl app dependency:build-classpath -Dmdep.outputFile=target/test.classpath
java -Drobolectric.usePreinstrumentedJars=false \
  -cp "app/target/test-classes:app/target/classes:aars/target/unpacked/monitor/classes.jar:$(cat app/target/test.classpath)" \
  br.com.lanbevio.mypush.AppStart
