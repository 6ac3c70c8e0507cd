/*
 * Holds a fixed push's audience and location fields as strings and turns the receiver count into a
 * localized label.
 */
package br.com.lanbevio.mypush.channel.model;

import android.content.Context;
import android.text.TextUtils;

import br.com.lanbevio.mypush.R;

import java.util.HashMap;

public class FixedPushesEntity {
    public boolean hasReceived;
    public String receivers;
    public String latitude;
    public String longitude;
    public String radius;

    /**
     * Parses receivers leniently: null, empty or non-numeric text all yield 0.
     */
    public int getReceivers() {
        int toReturn = 0;
        if (!TextUtils.isEmpty(receivers)) {
            try {
                toReturn = Integer.parseInt(receivers);
            } catch (Exception e) {
                // not a number: keep 0
            }
        }

        return toReturn;
    }

    public HashMap<String, String> getAditionalValues(Context context) {
        HashMap<String, String> aditionalValues = new HashMap<String, String>();
        int receivers = getReceivers();
        // The singular resource is used only for exactly 1; for example 3 gives "3 " followed by
        // the people string, keyed by the localized push_receivers label.
        String temp = String.format("%d %s", receivers,
                context.getString(receivers == 1 ? R.string.person : R.string.people));
        aditionalValues.put(context.getString(R.string.push_receivers), temp);
        return aditionalValues;
    }
}
