package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Backend replacement: files sent in chats. The app first asks with the file's md5
 * whether the server holds it ("false": then it sends the bytes), gets the file's id and sends its
 * URL over XMPP; the receiver downloads it with its token in the query.
 */
final class ChatFiles {
    /** A file sent in a chat: who sent it, to whom (a user name or a group), its md5. */
    private static final class ChatFile {
        long senderId;
        String receiver;
        long groupId;
        String md5;
    }

    /** File id -> the file; the bytes are in Images under chat/&lt;id&gt;. */
    private static final Map<String, ChatFile> files = new LinkedHashMap<>();

    private ChatFiles() {
    }

    static void register(Server server) {
        server.on("POST", "ejabberd/chat/file", ChatFiles::upload);
        server.open("GET", "ejabberd/chat/media", ChatFiles::download);
    }

    private static Object upload(Call call) {
        JsonObject body = call.object();
        ChatFile file = new ChatFile();
        file.senderId = call.user.id;
        file.receiver = Accounts.text(body, "receiverUsername");
        file.groupId = body.has("receiverGroupId") ? body.get("receiverGroupId").getAsLong() : 0;
        file.md5 = Accounts.text(body, "md5");
        for (Map.Entry<String, ChatFile> held : files.entrySet()) {
            ChatFile other = held.getValue();
            if (other.senderId == file.senderId && other.md5.equalsIgnoreCase(file.md5)
                    && other.groupId == file.groupId && String.valueOf(other.receiver).equalsIgnoreCase(String.valueOf(file.receiver))) {
                return "\"" + held.getKey() + "\"";
            }
        }
        String media = Accounts.text(body, "media");
        if (media == null || media.trim().isEmpty()) {
            return "\"false\"";
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Images.put("chat/" + id, media);
        files.put(id, file);
        return "\"" + id + "\"";
    }

    /** The bytes, for the sender and the receivers only (the token comes in the query). */
    private static Object download(Call call) {
        User user = Accounts.authenticate(call.query("access_token"));
        ChatFile file = files.get(call.query("random"));
        if (file == null) {
            throw new Failure(404, "NOT_FOUND");
        }
        Group group = Store.groups.get(file.groupId);
        boolean allowed = user.id == file.senderId || user.username.equalsIgnoreCase(file.receiver)
                || group != null && group.members.contains(user.id);
        if (!allowed) {
            throw new Failure(403, "UNAUTHORIZED");
        }
        return Images.get("chat/" + call.query("random"));
    }
}
