/*
 * Adapts a UserItem contact to ISearchableItem so it can be listed with other search results. The
 * display name, description and extra come from the inherited user fields, and the avatar is
 * loaded from the server using the user id. canShow drops the entry that matches the logged-in
 * user's username.
 */
package br.com.lanbevio.mypush.search.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.send.UserItem;

public class ContactSearchItem extends UserItem implements ISearchableItem {

    public static final int SEARCH_ORDER = 2;

    @Override
    public String getName() {
        // The last name is appended with a space only when present, so first name "Ana" with a
        // null last name gives "Ana".
        return super.getFirstName() + (super.getLastName() != null ? " " +super.getLastName() : "");
    }

    @Override
    public String getDescription() {
        int contactTypeInt = super.getContactType();
        // Contact type 0 gives "Contato", and every other value gives "Usuário do MyPush".
        return contactTypeInt == 0? "Contato" : "Usuário do MyPush";
    }

    @Override
    public boolean hasRemoteAvatar() {
        return true;
    }

    @Override
    public Uri getAvatarUri(Context context) {
        // Builds host + "/users/" + user id + "/avatar/thumbnail/" + list avatar size in pixels;
        // for example user 15 at 96 px ends in "/users/15/avatar/thumbnail/96".
        String remoteImage = context.getResources().getString(R.string.host) + "/users/" + getUserId() + "/avatar/thumbnail/" + context.getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height);
        return Uri.parse(remoteImage);
    }

    @Override
    public int getLocalAvatar(Context context) {
        return R.drawable.ic_user_default_round;
    }

    @Override
    public String getExtra() {
        return super.getUsername();
    }

    @Override
    public boolean changePlaceHolder() {
        return true;
    }

    @Override
    public boolean canShow(Context context){
        UserEntity loggedUser = UserDbHelper.getUser();
        // Shown when no user is logged in or the username is empty; otherwise shown only when the
        // usernames differ, so the user never finds themselves.
        return  loggedUser == null ||  TextUtils.isEmpty(loggedUser.getUserName())
                || !loggedUser.getUserName().equals(this.getUsername());
    }

    @Override
    public int getOrder() {
        return SEARCH_ORDER;
    }
}
