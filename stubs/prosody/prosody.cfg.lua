-- Configuration of Debian's prosody as the app's XMPP server on this machine (start.sh starts it).
-- Data, pid and log live in the directory named by PROSODY_DATA (target/prosody by default).
local data = ENV_PROSODY_DATA or "target/prosody"

data_path = data
pidfile = data .. "/prosody.pid"
log = { info = data .. "/prosody.log"; error = data .. "/prosody.err" }
daemonize = false
certificates = data

admins = { }
plugin_paths = { ENV_PROSODY_PLUGINS }
modules_enabled = {
    "roster";   -- contact lists
    "saslauth"; -- log in
    "tls";      -- STARTTLS, with the certificate that start.sh makes
    "disco";    -- service discovery
    "mam";      -- message archive (XEP-0313), paged with XEP-0059
    "mam1";     -- the archive under urn:xmpp:mam:1, as the app asks for it (modules/mod_mam1.lua)
    "pep";      -- personal eventing
    "ping";
    "offline";  -- messages to a user who is offline wait for them
}
modules_disabled = { "s2s" }

-- The app logs in with SASL after STARTTLS, on this machine only (start.sh makes the certificate).
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "internal"

-- Every chat is archived (the app's history is read from the archive).
default_archive_policy = true
archive_expires_after = "never"
mam_include_total = true -- the app pages back while each answer's <count> changes (HistoryManager)

VirtualHost "localhost"

-- Group chats are pubsub nodes G:<id> on this component. The backend replacement logs in as its own
-- account (stubs/server Pubsub.java), an admin here: it creates the nodes and subscribes the members.
Component "pubsub.localhost" "pubsub"
    admins = { "backend+groups@localhost" }
