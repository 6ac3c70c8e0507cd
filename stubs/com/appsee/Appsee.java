/*
 * Stand-in for Appsee (com.appsee): records no sessions and sends nothing.
 */
package com.appsee;

public final class Appsee {

    private Appsee() {
    }

    public static void start(String apiKey) {
    }
}
