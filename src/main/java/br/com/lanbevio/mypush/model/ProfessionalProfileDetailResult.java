/*
 * Holds one professional profile result and shows it as an item through two interfaces named
 * IMessageBroadcastItem: the work name is the item name, the keyword names joined by commas are
 * the category, and the avatar URL comes from resources.
 */
package br.com.lanbevio.mypush.model;

import android.content.Context;
import android.text.TextUtils;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;
import br.com.lanbevio.mypush.profile.model.WorkWeekScheduleDTO;
import br.com.lanbevio.mypush.v2.nearme.view.IMessageBroadcastItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfessionalProfileDetailResult implements IMessageBroadcastItem, br.com.lanbevio.mypush.nearme.view.IMessageBroadcastItem {

    private static int TYPE = 2;

    private String firstName;
    private String lastName;

    public String userName;
    public String workName;
    public List<WorkWeekScheduleDTO> schedule;
    public List<WorkKeywordDTO> keywords;
    public float distance;

    /**
     * Joins first and last name with a space; a null part appears as "null", as string
     * concatenation renders it.
     */
    public String getCompleteName() {
        return firstName + " " + lastName;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getName() {
        return workName;
    }

    @Override
    public String getCategoryName() {

        // Null keywords leave the list empty, giving an empty string; keywords "Plumber" and
        // "Electrician" give "Plumber, Electrician".
        List<String> result = new ArrayList<>();

        if (keywords != null) {
            for (WorkKeywordDTO kw : keywords) {
                result.add(kw.getName());
            }
        }

        return  TextUtils.join(", ", result);
    }

    @Override
    public String getAvatarUrl(Context context) {
        // Locale.US keeps the pixel size in ASCII digits on any device locale; user u1 at 96 px
        // gives a path ending /users/u1/avatar/thumbnail/96.
        return String.format(Locale.US, "%s/users/%s/avatar/thumbnail/%d", context.getString(R.string.host), userName, context.getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height));
    }

    @Override
    public boolean hasLikes() {
        return false;
    }

    @Override
    public int getLikes() {
        return 0;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public float getDistance() {
        return distance;
    }

    @Override
    public Integer getAvatarPlaceHolder() {
        return R.drawable.ic_user_default_round;
    }
}
