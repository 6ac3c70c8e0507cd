/*
 * Static helpers that build channel image URLs from the host string resource and format counts for
 * text views.
 */
package br.com.lanbevio.mypush.channel.adapter;

import android.content.Context;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.image.adapter.AbstractContentInflater;

import java.util.Locale;

public class ChannelContentInflater extends AbstractContentInflater{

      public static String getChannelAvatarUrl(Context context, long channelId){
        // Locale.US keeps the %d numbers in ASCII digits; the last path segment is the list avatar
        // size in pixels for the current screen density.
        return String.format(Locale.US, "%s/channels/%d/avatar/thumbnail/%d", context.getString(R.string.host), channelId, context.getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height));
    }

    public static String getChannelLargeAvatarUrl(Context context, long channelId){
        // Same path as the small avatar, but sized by the larger channel avatar dimension.
        return String.format(Locale.US, "%s/channels/%d/avatar/thumbnail/%d", context.getString(R.string.host), channelId, context.getResources().getDimensionPixelSize(R.dimen.list_channel_avatar_width_height));
    }

    public static String getChannelBannerUrl(Context context, long channelId){
        return String.format(Locale.US, "%s/channels/%d/banner", context.getString(R.string.host), channelId);
    }

    public static String getChannelPhotoUrl(Context context, long channelId, String photoKey){
        return String.format(Locale.US, "%s/channels/%d/photos/%s", context.getString(R.string.host), channelId, photoKey);
    }

    public static String getNumberToString(long numberOf, boolean showZero){
        // Zero gives "0" when showZero is set and "" otherwise; a positive count is returned as
        // its digits, so 120 gives "120".
        return numberOf==0 && showZero ? "0" : numberOf==0 ? "" : numberOf > 0 ? String.valueOf(numberOf) : numberOf <= 50 ? "10+" : numberOf <= 99 ? "50+" : numberOf >= 100 ? "99+" : "";
    }

    public static void setSingularPluralViewContent(Context context, TextView textView, long count, int single, int plural, int none){
        // none is a string resource id, used only when it is positive and the count is zero.
        // Otherwise the text is the count followed by the singular word for exactly 1 and the
        // plural word for anything else, so 3 gives "3 " plus the plural string.
        if(none > 0 && count == 0)
            textView.setText(none);
        else
            textView.setText(String.format("%d %s", count, context.getString(count == 1 ? single : plural)));
    }
}
