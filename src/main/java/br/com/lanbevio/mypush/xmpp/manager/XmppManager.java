/*
 * Static helpers that build XMPP addresses from a username and the configured host, keep one
 * current account in a static field, look up the logged-in user's account, and hash strings to MD5
 * hex.
 */
package br.com.lanbevio.mypush.xmpp.manager;

import android.text.TextUtils;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;

import com.velnenix.tech.instrumentation.log.DebugLog;
import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.account.AccountManager;

import java.security.MessageDigest;

public class XmppManager {

    /**
     * Shared by the whole process and null until setCurrentXmppAccount is called.
     */
    private static String currentXmppAccount = null;

    /**
     * Example: "ana" becomes "ana@" followed by the xmpp_host string.
     */
    public static String getXmppUser(String username) {
        return username + "@" + Application.getInstance().getString(R.string.xmpp_host);
    }

    public static String getXmppPubSubUser(String username) {
        return username + "@pubsub." + Application.getInstance()
                .getString(R.string.xmpp_host);
    }

    public static String getCurrentXmppAccount() {
        return currentXmppAccount;
    }

    public static void setCurrentXmppAccount(String account) {
        currentXmppAccount = account;
    }

    /**
     * Returns null unless a user exists, is logged in and has a non-empty XMPP username.
     */
    public static String getLoggedXmppAccount() {
        String result = null;
        UserEntity user = UserDbHelper.getUser();

        if (user != null
                && user.isLoggedIn()
                && !TextUtils.isEmpty(user.getXmppUserName())) {
            String xmppUser = getXmppUser(user.getXmppUserName());

            //xmppUser contains complete account needed to login (includes host):
            result = AccountManager.getInstance().getUserAccount(xmppUser);
        }

        return result;
    }

    /**
     * Returns 32 lowercase hex characters, or an empty string if hashing throws.
     */
    public static final String getXmppHash(String str) {
        String result = "";

        try {
            MessageDigest md5Hash = MessageDigest.getInstance("MD5");
            md5Hash.update(str.getBytes());
            byte messageDigest[] = md5Hash.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The mask makes the byte unsigned, and padding keeps two digits; for example,
                // byte 0x0A becomes "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();
        } catch (Exception e) {
            DebugLog.e("XmppManager", "Unable to hash string: " + e.getMessage());
        }

        return result;
    }
}
