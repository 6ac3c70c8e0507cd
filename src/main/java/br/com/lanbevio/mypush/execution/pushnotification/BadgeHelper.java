/*
 * Keeps the launcher icon badge in step with incoming pushes, storing the last count it set in the
 * default shared preferences. setBadge adds one to that stored count. When the stored count is
 * zero, it seeds the badge from the unread push count plus one instead. clearBadgeCount sets the
 * badge back to zero. The stored count changes only when the badge library accepts the new value.
 */
package br.com.lanbevio.mypush.execution.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.lanbevio.mypush.MyPushMainActivity;
import br.com.lanbevio.mypush.channel.model.ChannelDbHelper;

import com.cedro.badgeprovider.ShortcutBadger;

public class BadgeHelper {

    public static final String TAG_BADGE = MyPushMainActivity.class.getSimpleName();

    public static final String BADGE_COUNT_KEY = "badge_count_key";

    public static void setBadge(Context context) {
        // check if badge is managed by application
        int badgeCount = getBadgePreference(context);

        // Example: a stored 0 with 4 unread pushes sets 5, and a stored 5 then sets 6. A negative
        // stored value changes nothing.
        if (badgeCount == 0) {
            int unread = (int) ChannelDbHelper.getUnreadPushes();
            ++unread;

            setBadgeInnerWithCount(context, unread);
        } else if (badgeCount > 0) {
            ++badgeCount;
            setBadgeInnerWithCount(context, badgeCount);
        }
    }

    private static void setBadgeInnerWithCount(Context context, int count) {
        try {
            // On launchers the library does not support, this throws
            // UnsupportedOperationException, which skips the preference write and leaves the
            // stored count as it was.
            ShortcutBadger.with(context).count(count);
            setBadgePreference(context, count);
        } catch (UnsupportedOperationException ex) {
            Log.d(TAG_BADGE, ex.getMessage());
        }
    }

    private static void setBadgePreference(Context context, int badgeCount) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(BadgeHelper.BADGE_COUNT_KEY, badgeCount);
        // Written synchronously, so the next setBadge reads this count.
        editor.commit();
    }

    private static int getBadgePreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(BadgeHelper.BADGE_COUNT_KEY, 0);
    }

    public static void clearBadgeCount(Context context) {
        setBadgeInnerWithCount(context, 0);
    }

}
