/*
 * Stand-in for the launcher badge library ShortcutBadger (com.cedro.badgeprovider): there is no
 * launcher here that shows a count on the app icon, so setting one changes nothing.
 */
package com.cedro.badgeprovider;

import android.content.Context;

public class ShortcutBadger {

    private ShortcutBadger() {
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger();
    }

    public void count(int badgeCount) {
    }
}
