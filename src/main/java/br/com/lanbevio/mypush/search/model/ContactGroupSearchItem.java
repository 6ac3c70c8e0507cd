/*
 * Holds one contact group as a search result and answers the ISearchableItem questions mostly with
 * fixed values: a local group icon, no remote image, a constant description, and visible in every
 * case. The extra string is "G:" followed by the group id, so id 42 yields "G:42". Ownership is
 * not stored; isOwner works it out on each call by comparing userId with the logged-in user read
 * from UserDbHelper. The permission, participant, silenced and group type flags are plain values
 * set from outside, and getOrder returns SEARCH_ORDER.
 */
package br.com.lanbevio.mypush.search.model;

import android.content.Context;
import android.net.Uri;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;

public class ContactGroupSearchItem implements ISearchableItem {

    /**
     * Rank returned by getOrder; contacts use 2, so the two kinds can be ordered against each
     * other.
     */
    public static final int SEARCH_ORDER = 3;

    private long id;
    private long userId;
    private String name;
    private long groupType;

    private boolean hasPermission;
    private boolean isParticipant;
    private boolean isSilenced;

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Reads the logged-in user again on every call, so the answer follows whoever is logged in
     * now; with no stored user it returns false.
     */
    public boolean isOwner(){
        UserEntity loggedUser = UserDbHelper.getUser();
        return loggedUser != null && loggedUser.getId() == this.userId;
    }

    @Override
    public String getDescription() {
        return "Grupo de Contatos do MyPush";
    }

    @Override
    public boolean hasRemoteAvatar() {
        return false;
    }

    @Override
    public Uri getAvatarUri(Context context) {
        return null;
    }

    @Override
    public int getLocalAvatar(Context context) {
        return R.drawable.ic_user_group_default_round;
    }

    @Override
    public String getExtra() {
        // The "G:" prefix keeps a group extra apart from a contact's extra, which is a bare
        // username.
        return "G:"+getId();
    }

    @Override
    public boolean changePlaceHolder() {
        return false;
    }

    @Override
    public boolean canShow(Context context) {
        // Groups are never filtered out, unlike contacts, which hide the logged-in user.
        return true;
    }

    public boolean hasPermission() {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    public boolean isParticipant() {
        return isParticipant;
    }

    public void setIsParticipant(boolean isParticipant) {
        this.isParticipant = isParticipant;
    }

    public boolean isSilenced() {
        return isSilenced;
    }

    public void setIsSilenced(boolean isSilenced) {
        this.isSilenced = isSilenced;
    }

    public long getGroupType() {
        return groupType;
    }

    public void setGroupType(long groupType) {
        this.groupType = groupType;
    }

    @Override
    public int getOrder() {
        return SEARCH_ORDER;
    }
}
