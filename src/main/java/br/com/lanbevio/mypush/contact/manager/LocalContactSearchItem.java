package br.com.lanbevio.mypush.contact.manager;

import android.content.Context;
import android.net.Uri;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.search.model.ContactSearchItem;
import br.com.lanbevio.mypush.search.model.ISearchableItem;

/**
 * A phone-book contact found by a local search. Its extra is the MyPush user name ("" when the
 * contact has none), which the search list opens a chat with.
 */
public class LocalContactSearchItem implements ISearchableItem {

    private long id;

    private String name;

    private String username;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getDescription() {
        return username != null ? "Usuário do MyPush" : "Contato";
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
        return R.drawable.ic_user_default_round;
    }

    @Override
    public String getExtra() {
        return username != null ? username : "";
    }

    @Override
    public boolean changePlaceHolder() {
        return false;
    }

    @Override
    public boolean canShow(Context context) {
        return true;
    }

    @Override
    public int getOrder() {
        return ContactSearchItem.SEARCH_ORDER;
    }

    /**
     * The same contact as a search result of the server's kind.
     */
    public ContactSearchItem transforToContactSearchItem() {
        ContactSearchItem item = new ContactSearchItem();
        item.setId(id);
        item.setFirstName(name);
        item.setUsername(username);
        item.setContactType(username != null ? 1 : 0);
        return item;
    }
}
