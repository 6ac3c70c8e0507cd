package br.com.lanbevio.mypush.send;

/**
 * A contact group a push can be sent to; selected marks the ones picked in the list.
 */
public class GroupItem {

    private long id;

    private long userId;

    private String name;

    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
