/*
 * Holds one chosen participant: its id, display name, user name and role flags. compareTo puts
 * entries whose isOwner is true ahead of the rest, then orders each side by name, ignoring case.
 * After construction, only canRemove, isOwner and pinned can change.
 */
package br.com.lanbevio.mypush.contact.model;

/**
 * A contact picked for a chat or a group. Id -1 with no user name stands for the signed-in
 * user. Sorted with that entry (isOwner) first, then by name.
 */
public class SelectedContact implements Comparable<SelectedContact> {

    private Long id;

    private String name;

    private String userName;

    private boolean canRemove;

    private boolean isOwner;

    private boolean isMyOwnURI;

    private boolean isModerator;

    /**
     * pinned is not a constructor argument, so it starts false until setPinned is called.
     */
    private boolean pinned;

    public SelectedContact(Long id, String name, String userName, boolean canRemove, boolean isOwner,
                           boolean isMyOwnURI, boolean isModerator) {
        this.id = id;
        this.name = name;
        this.userName = userName;
        this.canRemove = canRemove;
        this.isOwner = isOwner;
        this.isMyOwnURI = isMyOwnURI;
        this.isModerator = isModerator;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public boolean canRemove() {
        return canRemove;
    }

    public void setCanRemove(boolean canRemove) {
        this.canRemove = canRemove;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean isModerator() {
        return isModerator;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public int compareTo(SelectedContact another) {
        // The owner flag decides first. For example, an owner named "zed" against a non-owner
        // "Ann" returns -1, so "zed" comes first even though "Ann" sorts earlier by name.
        if (isOwner != another.isOwner) {
            return isOwner ? -1 : 1;
        }
        // A null name compares as the empty string, so no NullPointerException is thrown. On the
        // same side, it sorts before any named entry, and two null names compare as equal.
        String lhs = name != null ? name : "";
        String rhs = another.name != null ? another.name : "";
        return lhs.compareToIgnoreCase(rhs);
    }
}
