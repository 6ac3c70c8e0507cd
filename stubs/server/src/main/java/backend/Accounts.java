package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Backend replacement: log in, tokens, registration (the v2 screen and the older ones), passwords, the phone and its
 * activation code, the user's own data and devices, events. What the real
 * backend sends by SMS or e-mail (activation codes, password resets) is written to the console.
 */
public final class Accounts {
    /** How long a token is good for: -Dtoken.lifetime=seconds (30 days by default). */
    static final long LIFETIME = Long.getLong("token.lifetime", 30L * 24 * 3600) * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A registration of the older step screens, by phone digits, before its user exists. */
    private static final class Partial {
        String code;
        boolean accepted;
        boolean verified;
    }

    private static final Map<String, Partial> partials = new HashMap<>();
    /** The app's events (app opened, channel or link opened): kept, read by nobody here. */
    private static final List<JsonObject> events = new ArrayList<>();

    private Accounts() {
    }

    static void register(Server server) {
        server.open("POST", "account/login", Accounts::login);
        server.on("GET", "users/me", call -> me(call.user));
        server.on("POST", "users/{userId}/device/registration", Accounts::device);
        server.open("POST", "account/user/new", Accounts::create);
        server.open("GET", "account/user/resetpassword", Accounts::reset);
        server.open("POST", "account/user/resetpassword", Accounts::reset);
        server.open("POST", "account/user/resetchangepassword", Accounts::resetChange);
        server.on("POST", "account/user/changepassword", Accounts::changePassword);
        server.on("POST", "users/phone/update", Accounts::phoneUpdate);
        server.on("POST", "users/phone/activation", Accounts::phoneActivation);
        server.open("POST", "account/user/partialregister/new", Accounts::partialRegister);
        server.open("POST", "account/newuser/activation", Accounts::partialActivation);
        server.open("POST", "account/user/validate", call -> free(call.query("userName")));
        server.open("POST", "account/newuser/new", Accounts::partialCreate);
        server.open("POST", "account/user/activation", Accounts::activation);
        server.open("POST", "account/user/reactivation", Accounts::reactivation);
        server.on("POST", "account/events/new", call -> {
            events.add(call.object());
            return "\"ok\"";
        });
        Profiles.register(server);
        World.register(server);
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

    /** What the real backend would send by SMS or e-mail, written where the person running it reads it. */
    static void send(String to, String message) {
        System.out.println("[message to " + to + "] " + message);
    }

    private static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /** The digits of a phone number, without leading zeros. */
    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    /** Same number: equal digits, or one (a local number of 8 digits or more) ends the other. */
    static boolean samePhone(String a, String b) {
        String x = digits(a);
        String y = digits(b);
        if (x.length() < y.length()) {
            String t = x;
            x = y;
            y = t;
        }
        return y.length() >= 8 && x.endsWith(y);
    }

    /** The user whose verified phone (or, if pending, the phone waiting for its code) is this one. */
    private static User byPhone(String phone, boolean pending) {
        for (User each : Store.users.values()) {
            if (samePhone(pending ? each.pendingPhone : each.phone, phone)) {
                return each;
            }
        }
        return null;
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
        Map<String, Object> dto = Profiles.user(user, true);
        dto.put("xmppHash", user.xmppHash);
        dto.put("xmppUser", user.username);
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

    private static Map<String, Object> ok() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("auth_status", "OK");
        result.put("auth_status_code", "OK");
        return result;
    }

    private static boolean validName(String name) {
        return name != null && name.trim().matches("[A-Za-z0-9._-]{3,}");
    }

    /** account/user/validate: true if the name may be registered. */
    private static Boolean free(String name) {
        return validName(name) && Store.user(name.trim()) == null;
    }

    /**
     * A new user and the user's chat account, or the status of what is wrong or already taken.
     * Each registration body is read here: v2 {username, password, passwordConfirmation, email,
     * iso}, the older UserEntity {userName, ..., phone, country, cpf} and RegisterNewUserRequest.
     */
    private static User newUser(JsonObject body, String phone) {
        String name = text(body, "username") != null ? text(body, "username") : text(body, "userName");
        String password = text(body, "password");
        String confirmation = text(body, "passwordConfirmation");
        String email = text(body, "email");
        String cpf = text(body, "cpf") == null || text(body, "cpf").isEmpty() ? null : text(body, "cpf");
        if (!validName(name)) {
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
        if (phone != null && digits(phone).length() < 8) {
            throw new Failure("INVALID_PHONE");
        }
        for (User each : Store.users.values()) {
            if (each.username.equalsIgnoreCase(name.trim())) {
                throw new Failure("USER_ALREADY_EXISTS");
            }
            if (each.email.equalsIgnoreCase(email)) {
                throw new Failure("USER_ALREADY_EXISTS_EMAIL");
            }
            if (cpf != null && cpf.equals(each.cpf)) {
                throw new Failure("USER_ALREADY_EXISTS_CPF");
            }
        }
        if (phone != null && (byPhone(phone, false) != null || byPhone(phone, true) != null)) {
            throw new Failure("USER_ALREADY_EXISTS_PHONE");
        }
        byte[] secret = new byte[16];
        RANDOM.nextBytes(secret);
        StringBuilder hash = new StringBuilder();
        for (byte b : secret) {
            hash.append(String.format("%02x", b));
        }
        User user = new User(Store.newId(), name.trim(), password, email, hash.toString());
        user.iso = text(body, "iso");
        user.firstName = text(body, "firstName") != null ? text(body, "firstName").trim() : "";
        user.lastName = text(body, "lastName") != null ? text(body, "lastName").trim() : "";
        user.cpf = cpf;
        Store.users.put(user.id, user);
        Xmpp.register(user.username, user.xmppHash);
        return user;
    }

    /** A phone waiting for the code now sent to it. */
    private static void sendCode(User user, String phone, String iso) {
        user.pendingPhone = digits(phone);
        user.pendingPhoneIso = iso;
        user.activationCode = code();
        send("+" + user.pendingPhone, "activation code of " + user.username + ": " + user.activationCode);
    }

    /** account/user/new: the v2 screen, or the older one with a phone that then waits for its code. */
    private static Object create(Call call) {
        JsonObject body = call.object();
        String phone = text(body, "phone") == null || digits(text(body, "phone")).isEmpty() ? null : text(body, "phone");
        User user = newUser(body, phone);
        if (phone != null) {
            JsonObject country = World.country("callingCode", text(body, "country"));
            user.iso = country == null ? null : country.get("iso").getAsString();
            sendCode(user, phone, user.iso);
        }
        return ok();
    }

    /**
     * Password reset by e-mail (v2) or by phone (the older screen puts the phone in "email"): a
     * code is sent that is at once the user's password and the code the older confirm screen asks for.
     */
    private static Object reset(Call call) {
        String to = call.query("email").trim();
        User user = null;
        for (User each : Store.users.values()) {
            if (each.email.equalsIgnoreCase(to) || samePhone(each.phone, to)) {
                user = each;
            }
        }
        if (user == null) {
            throw new Failure("USER_NOT_EXISTS");
        }
        user.resetCode = "reset" + code();
        user.password = user.resetCode;
        send(to.contains("@") ? to : "+" + digits(to), "password reset of " + user.username
                + ": your new password (and reset code) is " + user.resetCode);
        return "\"ok\"";
    }

    /** The older confirm screen: {activationCode, cpf, newPassword}. */
    private static Object resetChange(Call call) {
        JsonObject body = call.object();
        String code = text(body, "activationCode");
        for (User each : Store.users.values()) {
            if (each.resetCode != null && each.resetCode.equals(code)) {
                if (each.cpf != null && !each.cpf.equals(text(body, "cpf"))) {
                    throw new Failure("INVALID_CPF");
                }
                setPassword(each, text(body, "newPassword"));
                return "\"ok\"";
            }
        }
        throw new Failure("INVALID_ACTIVATION_CODE");
    }

    private static void setPassword(User user, String password) {
        if (password == null || password.isEmpty()) {
            throw new Failure("INVALID_PASSWORD");
        }
        user.password = password;
        user.resetCode = null;
    }

    private static Object changePassword(Call call) {
        JsonObject body = call.object();
        if (!call.user.password.equals(text(body, "currentPassword"))) {
            throw new Failure("INVALID_PASSWORD");
        }
        setPassword(call.user, text(body, "newPassword"));
        return "\"ok\"";
    }

    /** users/phone/update?phone=&phoneIso=: the code goes to the new phone; it is the user's once the code comes back. */
    private static Object phoneUpdate(Call call) {
        String phone = call.query("phone");
        if (digits(phone).length() < 8) {
            throw new Failure("INVALID_PHONE");
        }
        User owner = byPhone(phone, false);
        if (owner != null && owner != call.user) {
            throw new Failure("USER_ALREADY_EXISTS_PHONE");
        }
        sendCode(call.user, phone, call.query("phoneIso"));
        return "\"ok\"";
    }

    private static boolean activate(User user, String code) {
        if (user.pendingPhone == null || user.activationCode == null || !user.activationCode.equals(code.trim())) {
            return false;
        }
        user.phone = user.pendingPhone;
        user.phoneIso = user.pendingPhoneIso;
        user.pendingPhone = null;
        user.pendingPhoneIso = null;
        user.activationCode = null;
        return true;
    }

    private static Object phoneActivation(Call call) {
        return activate(call.user, call.query("token"));
    }

    /** The older CodeCheckActivity: ?phoneNumber=&activationCode=. */
    private static Object activation(Call call) {
        User user = byPhone(call.query("phoneNumber"), true);
        if (user == null) {
            throw new Failure("USER_NOT_EXISTS");
        }
        if (!activate(user, call.query("activationCode"))) {
            throw new Failure("INVALID_ACTIVATION_CODE");
        }
        return "\"ok\"";
    }

    /** A new code for a phone waiting for one (a user's or a step registration's). */
    private static Object reactivation(Call call) {
        String phone = call.query("phoneNumber");
        User user = byPhone(phone, true);
        Partial partial = partials.get(digits(phone));
        if (user != null) {
            sendCode(user, phone, user.pendingPhoneIso);
        } else if (partial != null) {
            partial.code = code();
            send("+" + digits(phone), "activation code: " + partial.code);
        } else {
            throw new Failure("USER_NOT_EXISTS");
        }
        return "\"ok\"";
    }

    /** Step 1 of the older registration: names, e-mail and phone; a code goes to the phone. */
    private static Object partialRegister(Call call) {
        JsonObject body = call.object();
        String phone = digits(text(body, "phone"));
        String email = text(body, "email");
        if (phone.length() < 8) {
            throw new Failure("INVALID_PHONE");
        }
        for (User each : Store.users.values()) {
            if (email != null && each.email.equalsIgnoreCase(email.trim())) {
                throw new Failure("USER_ALREADY_EXISTS_EMAIL");
            }
        }
        if (byPhone(phone, false) != null) {
            throw new Failure("USER_ALREADY_EXISTS_PHONE");
        }
        if (byPhone(phone, true) != null) {
            throw new Failure("PENDING_CONFIRMATION");
        }
        Partial partial = new Partial();
        partial.code = code();
        partials.put(phone, partial);
        send("+" + phone, "activation code: " + partial.code);
        return ok();
    }

    /**
     * Step 2: ?phoneNumber=&activationCode=&forceActivation=. The app forces it (with a code of its
     * own) when no SMS came in a minute: the registration goes on, the phone stays unverified.
     */
    private static Object partialActivation(Call call) {
        Partial partial = partials.get(digits(call.query("phoneNumber")));
        if (partial == null) {
            throw new Failure("FIRST_STEP_REQUIRED");
        }
        partial.verified = partial.code.equals(call.query("activationCode").trim());
        if (!partial.verified && !"true".equals(call.query("forceActivation"))) {
            throw new Failure("INVALID_ACTIVATION_CODE");
        }
        partial.accepted = true;
        return "\"ok\"";
    }

    /** The last step: the whole RegisterNewUserRequest; creates the user and the chat account. */
    private static Object partialCreate(Call call) {
        JsonObject body = call.object();
        String phone = digits(text(body, "phone"));
        Partial partial = partials.get(phone);
        if (partial == null || !partial.accepted) {
            throw new Failure("FIRST_STEP_REQUIRED");
        }
        User user = newUser(body, null);
        partials.remove(phone);
        JsonObject country = World.country("callingCode", text(body, "countryCode"));
        user.iso = country == null ? null : country.get("iso").getAsString();
        if (partial.verified) {
            user.phone = phone;
            user.phoneIso = user.iso;
        } else {
            user.pendingPhone = phone;
            user.pendingPhoneIso = user.iso;
            user.activationCode = partial.code;
        }
        return ok();
    }
}
