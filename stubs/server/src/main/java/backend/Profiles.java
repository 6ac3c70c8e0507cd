/*
 * Serves the profile routes by working directly on the calling User and the shared Store maps.
 * user builds the profile reply and blanks the e-mail, phone, phone ISO, sex and nationality
 * unless the profile is the caller's own or is public. work combines the user, the work areas
 * (resolved through World), the keywords and the schedule. A static keywords map is shared by all
 * users: setKeywords first matches each given keyword by id, then by its trimmed lower-case text,
 * creates a keyword the first time a text is seen, and skips any keyword already in the user's
 * list. update and oldUpdate keep the old value of most fields that the request leaves out,
 * setPhone rejects a number that another user already holds, and setAreas assigns a work id the
 * first time it runs, which recommended requires along with the working flag.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement: the profile paths (own and others' profiles, work profiles and their
 * keywords, avatars, recommended professionals, the phone-book match, the last position, the
 * silenced list, the about and privacy pages). A private profile hides the phone,
 * e-mail, sex and nationality from other users.
 */
final class Profiles {
    /** Every work keyword users have given, by its lower-case text: the autocomplete offers these. */
    private static final Map<String, User.Keyword> keywords = new LinkedHashMap<>();

    private Profiles() {
    }

    static void register(Server server) {
        server.on("GET", "users/work/me", call -> work(call.user, call.user));
        server.on("GET", "users/{userName}/work", call -> work(call.user, known(call.param("userName"))));
        server.on("GET", "contacts/profile", Profiles::contactProfile);
        server.on("POST", "users/profile/update", Profiles::update);
        server.on("POST", "account/user/update", Profiles::oldUpdate);
        server.on("POST", "users/profile/avatar", call -> {
            Images.put("users/" + call.user.id + "/avatar", Accounts.text(call.object(), "avatar"));
            return "\"ok\"";
        });
        server.on("POST", "users/work/new", Profiles::workNew);
        server.on("GET", "users/work/inactivate", call -> {
            call.user.working = false;
            return "\"ok\"";
        });
        server.on("GET", "users/work/keyword/autocomplete", Profiles::keywordAutocomplete);
        server.on("GET", "users/work/recommended", Profiles::recommended);
        server.open("GET", "users/{user}/avatar", call -> Images.get("users/" + known(call.param("user")).id + "/avatar"));
        server.open("GET", "users/{user}/avatar/thumbnail/{px}", call -> Images.get("users/" + known(call.param("user")).id + "/avatar"));
        server.on("POST", "users/{userId}/track", Profiles::track);
        server.on("POST", "users/searchPhones", Profiles::searchPhones);
        server.on("POST", "users/searchByPhones", Profiles::searchPhones);
        server.on("GET", "users/groups/contacts/silenced", Profiles::silenced);
        server.open("GET", "users/globalresources/get",
                call -> Data.text("privacyPolicyMobile".equals(call.query("resourceName")) ? "privacy.html" : "about.html"));
    }

    private static User known(String idOrName) {
        User user = Store.user(idOrName);
        if (user == null) {
            throw new Failure(404, "USER_NOT_EXISTS");
        }
        return user;
    }

    /** UserDTO as the caller may see it: all of it for the user, less of it for others. */
    static Map<String, Object> user(User user, boolean own) {
        boolean shown = own || user.profileIsPublic;
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("userId", user.id);
        dto.put("username", user.username);
        dto.put("firstName", user.firstName);
        dto.put("lastName", user.lastName);
        dto.put("email", shown ? user.email : null);
        dto.put("phone", shown ? user.phone : "");
        dto.put("PhoneISO", shown ? user.phoneIso : null);
        dto.put("sex", shown ? user.sex : null);
        dto.put("Nationality", shown ? user.nationality : null);
        dto.put("profileispublic", user.profileIsPublic);
        dto.put("hasAvatar", Images.has("users/" + user.id + "/avatar"));
        dto.put("avatar", Images.url("users/" + user.id + "/avatar"));
        if (own) {
            JsonObject country = World.country("iso", user.iso != null ? user.iso : user.phoneIso);
            dto.put("cpf", user.cpf);
            dto.put("birthDate", user.birthDate);
            dto.put("countrycode", country == null ? null : country.get("callingCode").getAsString());
        }
        return dto;
    }

    /** WorkKeywordDTO of the user's work keywords. */
    static List<Map<String, Object>> keywordList(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User.Keyword keyword : user.workKeywords) {
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("id", keyword.id);
            dto.put("keyword", keyword.keyword);
            list.add(dto);
        }
        return list;
    }

    /** UserWorkProfileDTO: the user, the work (null until one was saved), areas, keywords, schedule. */
    private static Object work(User caller, User user) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("user", caller == user ? Accounts.me(user) : user(user, false));
        if (user.workId != 0) {
            Map<String, Object> work = new LinkedHashMap<>();
            work.put("status", user.working ? 1 : 0);
            work.put("id", user.workId);
            work.put("workName", user.workName);
            dto.put("userWork", work);
        }
        List<Map<String, Object>> areas = new ArrayList<>();
        for (long id : user.workCountries) {
            Map<String, Object> area = new LinkedHashMap<>();
            area.put("countryId", id);
            area.put("country", World.country("id", id));
            areas.add(area);
        }
        for (long id : user.workStates) {
            Map<String, Object> area = new LinkedHashMap<>();
            area.put("stateId", id);
            area.put("state", World.place(false, id));
            areas.add(area);
        }
        for (long id : user.workCities) {
            Map<String, Object> area = new LinkedHashMap<>();
            area.put("cityId", id);
            area.put("city", World.place(true, id));
            areas.add(area);
        }
        dto.put("workArea", areas);
        dto.put("workKeyword", keywordList(user));
        dto.put("workSchedule", schedule(user));
        return dto;
    }

    /** WorkWeekScheduleDTO of the user's working hours. */
    static List<Map<String, Object>> schedule(User user) {
        List<Map<String, Object>> schedule = new ArrayList<>();
        for (long[] each : user.workSchedule) {
            Map<String, Object> week = new LinkedHashMap<>();
            week.put("id", each[0]);
            week.put("initialMinutes", each[1]);
            week.put("endMinutes", each[2]);
            schedule.add(week);
        }
        return schedule;
    }

    /** UserProfileResult: the user, the groups the caller shares with the user, the user's channels. */
    private static Object contactProfile(Call call) {
        User user = known(call.query("userName"));
        Map<String, Object> dto = new LinkedHashMap<>();
        Map<String, Object> profile = user(user, user == call.user);
        profile.put("lastLocationDate", user.locationDate);
        dto.put("user", profile);
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Group group : Store.groups.values()) {
            if (group.members.contains(user.id) && group.members.contains(call.user.id)) {
                Map<String, Object> common = new LinkedHashMap<>();
                common.put("id", group.id);
                common.put("name", group.name);
                common.put("userId", group.ownerId);
                common.put("groupType", group.type);
                groups.add(common);
            }
        }
        dto.put("commonGroups", groups);
        List<Map<String, Object>> channels = new ArrayList<>();
        for (Channel channel : Store.channels.values()) {
            if (channel.ownerId == user.id && Channels.visible(channel, call.user)) {
                channels.add(Channels.dto(channel, call.user));
            }
        }
        dto.put("channels", channels);
        return dto;
    }

    private static List<Long> ids(JsonObject object, String name) {
        List<Long> ids = new ArrayList<>();
        if (object.get(name) instanceof JsonArray) {
            for (JsonElement id : object.getAsJsonArray(name)) {
                ids.add(id.getAsLong());
            }
        }
        return ids;
    }

    /** The keywords given, by id if known, else by text (a new text becomes a new keyword). */
    private static void setKeywords(User user, JsonElement given) {
        user.workKeywords.clear();
        if (!(given instanceof JsonArray)) {
            return;
        }
        for (JsonElement each : given.getAsJsonArray()) {
            String text = Accounts.text(each.getAsJsonObject(), "keyword");
            long id = each.getAsJsonObject().has("id") ? each.getAsJsonObject().get("id").getAsLong() : 0;
            User.Keyword keyword = null;
            for (User.Keyword known : keywords.values()) {
                if (known.id == id) {
                    keyword = known;
                }
            }
            if (keyword == null && text != null && !text.trim().isEmpty()) {
                keyword = keywords.computeIfAbsent(text.trim().toLowerCase(), key -> new User.Keyword(Store.newId(), text.trim()));
            }
            if (keyword != null && !user.workKeywords.contains(keyword)) {
                user.workKeywords.add(keyword);
            }
        }
    }

    private static void setAreas(User user, JsonObject work) {
        user.workCountries.clear();
        user.workCountries.addAll(ids(work, "countryId"));
        user.workStates.clear();
        user.workStates.addAll(ids(work, "stateId"));
        user.workCities.clear();
        user.workCities.addAll(ids(work, "cityId"));
        if (user.workId == 0) {
            user.workId = Store.newId();
        }
    }

    /** The value given, or the one kept if none was given. */
    private static String or(String given, String kept) {
        return given != null ? given : kept;
    }

    private static void setPhone(User user, String phone, String iso) {
        if (phone != null && !Accounts.samePhone(phone, user.phone)) {
            for (User each : Store.users.values()) {
                if (each != user && Accounts.samePhone(each.phone, phone)) {
                    throw new Failure("USER_ALREADY_EXISTS_PHONE");
                }
            }
            user.phone = Accounts.digits(phone);
            user.phoneIso = iso;
        }
    }

    /** UserProfileRequestDto of the v2 edit screen: {basicProfile, workProfile}. */
    private static Object update(Call call) {
        JsonObject body = call.object();
        User user = call.user;
        JsonObject basic = body.has("basicProfile") ? body.getAsJsonObject("basicProfile") : new JsonObject();
        setPhone(user, Accounts.text(basic, "phone"), Accounts.text(basic, "phoneiso"));
        user.firstName = or(Accounts.text(basic, "firstName"), user.firstName);
        user.lastName = or(Accounts.text(basic, "lastName"), user.lastName);
        user.cpf = or(Accounts.text(basic, "cpf"), user.cpf);
        user.sex = Accounts.text(basic, "sex");
        user.nationality = or(Accounts.text(basic, "nationality"), user.nationality);
        if (basic.has("privacy")) {
            user.profileIsPublic = basic.get("privacy").getAsBoolean();
        }
        if (basic.has("nearme")) {
            user.nearme = basic.get("nearme").getAsBoolean();
        }
        if (body.has("workProfile")) {
            JsonObject work = body.getAsJsonObject("workProfile");
            user.workName = Accounts.text(work, "profession");
            user.working = "1".equals(Accounts.text(work, "status"));
            setAreas(user, work);
            setKeywords(user, work.get("workKeyword"));
        }
        return "\"ok\"";
    }

    /** The older profile screen: a UserDTO whose birthDate is "yyyy-MM-ddT00:00:00". */
    private static Object oldUpdate(Call call) {
        JsonObject body = call.object();
        User user = call.user;
        setPhone(user, Accounts.text(body, "phone"), Accounts.text(body, "PhoneISO"));
        user.firstName = or(Accounts.text(body, "firstName"), user.firstName);
        user.lastName = or(Accounts.text(body, "lastName"), user.lastName);
        user.sex = or(Accounts.text(body, "sex"), user.sex);
        user.cpf = or(Accounts.text(body, "cpf"), user.cpf);
        user.nationality = or(Accounts.text(body, "Nationality"), user.nationality);
        user.birthDate = or(Accounts.text(body, "birthDate"), user.birthDate);
        if (body.has("profileispublic")) {
            user.profileIsPublic = body.get("profileispublic").getAsBoolean();
        }
        return "\"ok\"";
    }

    /** ProfessionalProfileRequest of the older screen: the work profile, active. */
    private static Object workNew(Call call) {
        JsonObject body = call.object();
        User user = call.user;
        user.workName = Accounts.text(body, "name");
        user.working = true;
        setAreas(user, body);
        setKeywords(user, body.get("workKeyword"));
        user.workSchedule.clear();
        if (body.get("weekSchedule") instanceof JsonArray) {
            for (JsonElement each : body.getAsJsonArray("weekSchedule")) {
                JsonObject week = each.getAsJsonObject();
                user.workSchedule.add(new long[]{Store.newId(), week.get("initialMinutes").getAsLong(), week.get("endMinutes").getAsLong()});
            }
        }
        return "\"ok\"";
    }

    private static Object keywordAutocomplete(Call call) {
        String typed = World.plain(call.query("param")).trim();
        List<Map<String, Object>> list = new ArrayList<>();
        for (User.Keyword keyword : keywords.values()) {
            if (!typed.isEmpty() && World.plain(keyword.keyword).contains(typed)) {
                Map<String, Object> dto = new LinkedHashMap<>();
                dto.put("id", keyword.id);
                dto.put("keyword", keyword.keyword);
                list.add(dto);
            }
        }
        return list;
    }

    /** RecommendedProfessionalsResultDto of the working users other than the caller, a page at a time. */
    private static Object recommended(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User user : Store.users.values()) {
            if (user == call.user || !user.working || user.workId == 0) {
                continue;
            }
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("id", user.workId);
            dto.put("ranking", list.size() + 1);
            dto.put("firstname", user.firstName);
            dto.put("lastname", user.lastName);
            dto.put("userid", user.id);
            dto.put("workid", user.workId);
            dto.put("profession", user.workName);
            dto.put("avatarstatus", Images.has("users/" + user.id + "/avatar") ? 1 : 0);
            dto.put("avatarurl", Images.url("users/" + user.id + "/avatar"));
            dto.put("userName", user.username);
            list.add(dto);
        }
        return Channels.page(call, list);
    }

    private static Object track(Call call) {
        JsonObject body = call.object();
        if (body.has("latitude") && body.has("longitude")) {
            call.user.latitude = body.get("latitude").getAsDouble();
            call.user.longitude = body.get("longitude").getAsDouble();
            call.user.locationDate = new Date();
        }
        return "\"ok\"";
    }

    /** [UserMobileMatch] of the phone-book entries [{localId, phone}] whose number is a user's verified phone. */
    private static Object searchPhones(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement each : call.array()) {
            String phone = Accounts.text(each.getAsJsonObject(), "phone");
            for (User user : Store.users.values()) {
                if (Accounts.samePhone(user.phone, phone)) {
                    Map<String, Object> match = user(user, user == call.user);
                    match.put("localId", Accounts.text(each.getAsJsonObject(), "localId"));
                    match.put("phone", user.phone);
                    match.put("culture", user.iso);
                    match.put("isUser", true);
                    list.add(match);
                }
            }
        }
        return list;
    }

    /**
     * {"usernames": [...], "groups": [...]}: the groups the caller silenced. No path of the app
     * silences a contact, so there are no user names.
     */
    private static Object silenced(Call call) {
        List<String> groups = new ArrayList<>();
        for (Group group : Store.groups.values()) {
            if (group.silencedBy.contains(call.user.id)) {
                groups.add(String.valueOf(group.id));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("usernames", new ArrayList<String>());
        result.put("groups", groups);
        return result;
    }
}
