package backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Backend replacement: a user of the app, with the profile, the work profile and the chat account the backend keeps. */
public final class User {
    public final long id;
    public String username;
    public String password;
    public String email;
    public String firstName = "";
    public String lastName = "";
    public String sex;
    public String nationality;
    public String cpf;
    /** ISO code of the country chosen at registration ("BR"). */
    public String iso;
    /** The verified phone (calling code and number): empty until the activation code is given. */
    public String phone = "";
    public String phoneIso;
    /** A phone waiting for its activation code, and that code. */
    public String pendingPhone;
    public String pendingPhoneIso;
    public String activationCode;
    /** The code of a password reset, also the password until the user sets another. */
    public String resetCode;
    /** The birth date as the older profile screen writes it ("1990-03-21T00:00:00"). */
    public String birthDate;
    public boolean profileIsPublic = true;
    public boolean nearme = true;
    /** The chat account's password (the user's XMPP account is username@localhost). */
    public final String xmppHash;
    public final Date created = new Date();

    /** The work (professional) profile. */
    public boolean working;
    public long workId;
    public String workName;
    public final List<Keyword> workKeywords = new ArrayList<>();
    public final List<Long> workCountries = new ArrayList<>();
    public final List<Long> workStates = new ArrayList<>();
    public final List<Long> workCities = new ArrayList<>();
    /** Minutes of the week (from Sunday 00:00) in which the user works: {id, initialMinutes, endMinutes}. */
    public final List<long[]> workSchedule = new ArrayList<>();

    /** The last position the app tracked. */
    public Double latitude;
    public Double longitude;
    public Date locationDate;

    /** Device registrations (the app's endpoint and phone model). */
    public final List<String> devices = new ArrayList<>();

    public static final class Keyword {
        public final long id;
        public final String keyword;

        public Keyword(long id, String keyword) {
            this.id = id;
            this.keyword = keyword;
        }
    }

    public User(long id, String username, String password, String email, String xmppHash) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.email = email;
        this.xmppHash = xmppHash;
    }

    public String fullName() {
        return (firstName + " " + lastName).trim();
    }
}
