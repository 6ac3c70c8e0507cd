package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Log in, tokens, registration, the user's own data and devices (BACKEND.md §1, §2). */
public final class Accounts {
    /** How long a token is good for: -Dtoken.lifetime=seconds (30 days by default). */
    static final long LIFETIME = Long.getLong("token.lifetime", 30L * 24 * 3600) * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    static void register(Server server) {
        server.open("POST", "account/login", Accounts::login);
        server.on("GET", "users/me", call -> me(call.user));
        server.on("POST", "users/{userId}/device/registration", Accounts::device);
        server.open("POST", "account/user/new", Accounts::create);
    }

    /** The user whose token this is: UNAUTHORIZED for a token never issued, TOKEN_EXPIRED for an old one. */
    static User authenticate(String token) {
        Store.Token found = token == null ? null : Store.tokens.get(token);
        if (found == null || !Store.users.containsKey(found.userId)) {
            throw new Failure(401, "UNAUTHORIZED");
        }
        if (System.currentTimeMillis() - found.issued > LIFETIME) {
            throw new Failure(401, "TOKEN_EXPIRED");
        }
        return Store.users.get(found.userId);
    }

    /** A string member of a JSON object, or null. */
    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Object login(Call call) {
        JsonObject body = call.object();
        String name = text(body, "userName");
        String password = text(body, "password");
        User user = null;
        for (User each : Store.users.values()) {
            if (name != null && (name.trim().equalsIgnoreCase(each.username) || name.trim().equalsIgnoreCase(each.email))) {
                user = each;
            }
        }
        if (user == null || !user.password.equals(password)) {
            throw new Failure("INVALID_CREDENTIALS");
        }
        String token = UUID.randomUUID().toString();
        Store.tokens.put(token, new Store.Token(user.id, System.currentTimeMillis()));
        return Collections.singletonMap("access_token", token);
    }

    /** UserDTO of users/me. */
    static Map<String, Object> me(User user) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("userId", user.id);
        dto.put("username", user.username);
        dto.put("xmppHash", user.xmppHash);
        dto.put("xmppUser", user.username);
        dto.put("firstName", user.firstName);
        dto.put("lastName", user.lastName);
        dto.put("email", user.email);
        dto.put("phone", user.phone);
        dto.put("PhoneISO", user.phoneIso);
        dto.put("sex", user.sex);
        dto.put("cpf", user.cpf);
        dto.put("Nationality", user.nationality);
        dto.put("profileispublic", user.profileIsPublic);
        dto.put("hasAvatar", Images.has("users/" + user.id + "/avatar"));
        dto.put("avatar", Images.url("users/" + user.id + "/avatar"));
        return dto;
    }

    private static Object device(Call call) {
        JsonObject body = call.object();
        String device = text(body, "cellularModel") + " " + text(body, "operatingSystem") + " " + text(body, "endpoint");
        if (!call.user.devices.contains(device)) {
            call.user.devices.add(device);
        }
        return "\"ok\"";
    }

    /**
     * Registration: the v2 screen sends {username, password, passwordConfirmation, email, iso}, the
     * older one a UserEntity {userName, ...}. Creates the user's chat account too.
     */
    private static Object create(Call call) {
        JsonObject body = call.object();
        String name = text(body, "username") != null ? text(body, "username") : text(body, "userName");
        String password = text(body, "password");
        String confirmation = text(body, "passwordConfirmation");
        String email = text(body, "email");
        if (name == null || !name.trim().matches("[A-Za-z0-9._-]{3,}")) {
            throw new Failure("INVALID_USERNAME");
        }
        if (password == null || password.isEmpty()) {
            throw new Failure("INVALID_PASSWORD");
        }
        if (confirmation != null && !confirmation.equals(password)) {
            throw new Failure("PASSWORD_DOES_NOT_MATCH");
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
            throw new Failure("INVALID_EMAIL");
        }
        for (User each : Store.users.values()) {
            if (each.username.equalsIgnoreCase(name.trim())) {
                throw new Failure("USER_ALREADY_EXISTS");
            }
            if (each.email.equalsIgnoreCase(email)) {
                throw new Failure("USER_ALREADY_EXISTS_EMAIL");
            }
        }
        byte[] secret = new byte[16];
        RANDOM.nextBytes(secret);
        StringBuilder hash = new StringBuilder();
        for (byte b : secret) {
            hash.append(String.format("%02x", b));
        }
        User user = new User(Store.newId(), name.trim(), password, email, hash.toString());
        user.iso = text(body, "iso");
        user.firstName = text(body, "firstName") != null ? text(body, "firstName") : "";
        user.lastName = text(body, "lastName") != null ? text(body, "lastName") : "";
        Store.users.put(user.id, user);
        Xmpp.register(user.username, user.xmppHash);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("auth_status", "OK");
        result.put("auth_status_code", "OK");
        return result;
    }
}
