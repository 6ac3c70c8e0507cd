/*
 * Fixed menu entries, each carrying the integer from 0 to 6 that getValue returns.
 */
package br.com.lanbevio.mypush;

public enum DrawMenuSelector {
    SCHEDULE(0), SUBSCRIBED(1), PROFILE(2), MY_CHANNELS(3), CONFIGURATION(4), MESSAGES(5), EXIT(6);

    final int id;
    DrawMenuSelector(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }
}
