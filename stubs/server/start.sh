#!/usr/bin/env bash
# Starts the backend replacement (the app's REST backend, stubs/server) in the background on
# 127.0.0.1:${PORT:-8080}, building it first if needed; waits for its port and writes its pid to
# target/server/server.pid and its console (where the SMS and e-mail codes appear) to
# target/server/server.log. Prosody should be up first (stubs/prosody/start.sh): the server registers
# each new user's chat account there.  Stop it with: kill $(cat target/server/server.pid)
set -euo pipefail
cd "$(dirname "$0")/../.."
port=${PORT:-8080}
mkdir -p target/server
if [ ! -f stubs/server/target/classpath ] || [ -n "$(find stubs/server/src -newer stubs/server/target/classpath)" ]; then
  mvn -B -q -ntp -f stubs/server/pom.xml package dependency:build-classpath -Dmdep.outputFile=target/classpath
fi
if (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null; then
  echo "another server listens on $port" >&2; exit 1
fi
java -Dport="$port" -cp "stubs/server/target/classes:$(cat stubs/server/target/classpath)" backend.Server \
  > target/server/server.log 2>&1 &
echo $! > target/server/server.pid
i=0
until (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null; do
  i=$((i + 1))
  if [ $i -gt 100 ] || ! kill -0 "$(cat target/server/server.pid)" 2>/dev/null; then
    cat target/server/server.log >&2; echo "the backend replacement did not start" >&2; exit 1
  fi
  sleep 0.2
done
echo "backend replacement on http://127.0.0.1:$port/ (pid $(cat target/server/server.pid), console target/server/server.log)"
