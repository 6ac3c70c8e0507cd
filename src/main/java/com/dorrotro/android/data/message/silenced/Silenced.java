/*
 * Plain data holder for one silenced entry: the id of the silenced user or group, an integer type,
 * and the row id that SilencedTable fills in when it reads rows.
 */
package com.dorrotro.android.data.message.silenced;

public class Silenced {
    private int silencedId;

    private String userOrGroupIdSilenced;

    private int type;

    public Silenced(){

    }

    /**
     * Leaves silencedId at 0, because write and writeList do not store it and the table assigns
     * its own id.
     */
    public Silenced(String userOrGroupIdSilenced, int type) {
        this.setUserOrGroupIdSilenced(userOrGroupIdSilenced);
        this.setType(type);
    }

    public int getSilencedId() {
        return silencedId;
    }

    public void setSilencedId(int silencedId) {
        this.silencedId = silencedId;
    }

    public String getUserOrGroupIdSilenced() {
        return userOrGroupIdSilenced;
    }

    public void setUserOrGroupIdSilenced(String userOrGroupIdSilenced) {
        this.userOrGroupIdSilenced = userOrGroupIdSilenced;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
