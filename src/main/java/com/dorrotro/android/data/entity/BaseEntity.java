/*
 * Pairs an account with a user to form a key with value equality, hashing and ordering. equals,
 * hashCode and the string overload of equals accept null fields, while compareTo needs both fields
 * non-null.
 */
package com.dorrotro.android.data.entity;

/**
 * Something that belongs to a user of an account (a chat, a contact); equal when both match.
 */
public class BaseEntity implements Comparable<BaseEntity> {

    protected final String account;
    protected final String user;

    public BaseEntity(String account, String user) {
        this.account = account;
        this.user = user;
    }

    public String getAccount() {
        return account;
    }

    public String getUser() {
        return user;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0, so an entity with both fields null hashes to 0.
        return 31 * (account == null ? 0 : account.hashCode()) + (user == null ? 0 : user.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof BaseEntity))
            return false;
        BaseEntity other = (BaseEntity) obj;
        return equalsText(account, other.account) && equalsText(user, other.user);
    }

    /**
     * Lets callers match against loose strings without building an entity.
     */
    public boolean equals(String account, String user) {
        return equalsText(this.account, account) && equalsText(this.user, user);
    }

    private static boolean equalsText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int compareTo(BaseEntity another) {
        // Orders by account, then user: ("a","z") comes before ("b","a"), and a null field throws
        // NullPointerException.
        int result = account.compareTo(another.account);
        return result != 0 ? result : user.compareTo(another.user);
    }

    @Override
    public String toString() {
        return account + ":" + user;
    }
}
