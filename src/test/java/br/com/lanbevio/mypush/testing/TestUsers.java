package br.com.lanbevio.mypush.testing;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dorrotro.android.data.Application;

import org.robolectric.RuntimeEnvironment;

import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests: logs chattest1 (user 51; prosody's chattest1/secret1) in as the app's login stores
 * a user, and announces the login, so that the app enables its XMPP account.
 */
public final class TestUsers {

    private TestUsers() {
    }

    public static void logInToChat() throws Exception {
        LocalBackend.await(() -> Application.getInstance().isInitialized());
        UserEntity user = UserDbHelper.createOrUpdateCredentials("chattest1", "secret", "token-1");
        user.setId(51);
        user.setXmppUserName("chattest1");
        user.setXmppHash("secret1");
        UserDbHelper.createOrUpdate(user);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("loggedIn"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
