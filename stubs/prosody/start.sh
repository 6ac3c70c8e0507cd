#!/bin/bash
# Starts Debian's prosody (apt-get install -y prosody) as the app's XMPP server on 127.0.0.1:5222
# (TLS required), with its data under $PROSODY_DATA (default: target/prosody), and registers the
# users given as arguments, each "name:password", on the virtual host localhost.
#   bash stubs/prosody/start.sh alice:secret bob:secret
# Stop it with: kill $(cat target/prosody/prosody.pid)
set -e
here=$(cd "$(dirname "$0")" && pwd)
PROSODY_DATA=$(mkdir -p "${PROSODY_DATA:-target/prosody}" && cd "${PROSODY_DATA:-target/prosody}" && pwd)
PROSODY_PLUGINS="$here/modules"
export PROSODY_DATA PROSODY_PLUGINS
config="$here/prosody.cfg.lua"
# Prosody won't keep running as root; its own user owns the data then.
if [ "$(id -u)" = 0 ]; then chown prosody "$PROSODY_DATA"; run="runuser -u prosody --preserve-environment --"; else run=""; fi

# The self-signed certificate of localhost for TLS (prosody.cfg.lua: certificates = data), made once.
if [ ! -f "$PROSODY_DATA/localhost.key" ]; then
    $run openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
        -keyout "$PROSODY_DATA/localhost.key" -out "$PROSODY_DATA/localhost.crt" 2>/dev/null
fi

if (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null; then
    # Already up: it must be the one started here, or users would be registered where it won't look.
    if ! kill -0 "$(cat "$PROSODY_DATA/prosody.pid" 2>/dev/null)" 2>/dev/null; then
        echo "another server listens on 5222 (Debian's own prosody? service prosody stop)" >&2; exit 1
    fi
else
    $run prosody --config "$config" > "$PROSODY_DATA/console.log" 2>&1 &
    i=0
    until (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null; do
        i=$((i + 1))
        if [ $i -gt 50 ]; then cat "$PROSODY_DATA/console.log" >&2; echo "prosody did not start" >&2; exit 1; fi
        sleep 0.2
    done
fi

for pair in "$@"; do
    $run prosodyctl --config "$config" register "${pair%%:*}" localhost "${pair#*:}"
done
