/*
 * Holds a suggested channel's id, name, description and avatar URL, all set at construction, plus
 * a checked flag that setChecked changes as the user picks or drops the channel.
 */
package br.com.lanbevio.mypush.v2.account.view;

/**
 * One channel offered after registration, with whether the user keeps it chosen.
 */
public class ChannelSuggestionItem {
    private long id;
    private String channelName;
    private String channelDescription;
    private String avatarUrl;
    /**
     * The only field that can change; it starts at the value passed to the constructor.
     */
    private boolean checked;

    public ChannelSuggestionItem(long id, String channelName, String channelDescription, String avatarUrl, boolean checked) {
        this.id = id;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
        this.avatarUrl = avatarUrl;
        this.checked = checked;
    }

    public long getId() {
        return id;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
