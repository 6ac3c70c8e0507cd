-- Lets clients that speak the message archive's namespace urn:xmpp:mam:1 (as the app's history
-- code does) use prosody's mod_mam, which speaks urn:xmpp:mam:2: their queries are handed on under
-- mam:2, and the results and <fin> sent back to them are renamed to mam:1.
local filters = require "util.filters";

local xmlns_mam1, xmlns_mam2 = "urn:xmpp:mam:1", "urn:xmpp:mam:2";

module:depends("mam");

local function rename_out(stanza)
	if type(stanza) == "table" and stanza.name then
		local child = stanza:get_child("result", xmlns_mam2) or stanza:get_child("fin", xmlns_mam2);
		if child then
			child.attr.xmlns = xmlns_mam1;
		end
	end
	return stanza;
end

module:hook("iq-set/self/"..xmlns_mam1..":query", function(event)
	local origin, query = event.origin, event.stanza.tags[1];
	if not origin.mam1_renaming then
		origin.mam1_renaming = true;
		filters.add_filter(origin, "stanzas/out", rename_out);
	end
	query.attr.xmlns = xmlns_mam2;
	local form = query:get_child("x", "jabber:x:data");
	if form then
		for field in form:childtags("field") do
			local value = field:get_child("value");
			if field.attr.var == "FORM_TYPE" and value then
				value[1] = xmlns_mam2;
			elseif value and value[1] then
				-- Values may come padded with white space.
				value[1] = value[1]:match("^%s*(.-)%s*$");
			end
		end
	end
	return module:fire_event("iq-set/self/"..xmlns_mam2..":query", event);
end);
