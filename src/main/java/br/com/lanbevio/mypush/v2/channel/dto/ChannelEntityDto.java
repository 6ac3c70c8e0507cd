/*
 * A data holder read from and written to JSON. The getters and setters for id, name, description,
 * site and type reach fields inherited from ChannelEntityDTO; the other fields are declared here.
 * Most v2 fields have only getters, so they are filled when the JSON is read. The subscribed,
 * silenced and blocked flags also have setters, so they can change after loading.
 */
package br.com.lanbevio.mypush.v2.channel.dto;

import br.com.lanbevio.mypush.channel.model.ChannelEntityDTO;
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServicesEntityDto;

import java.util.ArrayList;

/**
 * A channel as the v2 screens read it: the fields the older ChannelEntityDTO sends and edits, plus
 * its images, category, counters, the user's relation to it and its services.
 */
public class ChannelEntityDto extends ChannelEntityDTO {

    /**
     * type of a channel only its members see; 0 is public.
     */
    public static final int CHANNEL_TYPE_PRIVATE = 1;
    /**
     * status of a channel in use; 0 is a deleted one.
     */
    public static final int CHANNEL_ACTIVE = 1;

    private String avatarUrl;
    private String bannerUrl;
    /**
     * Category arrives nested as an object with id and name, while categoryName is a separate flat
     * field. setCategoryId writes only the inherited categoryId, so this class does not keep the
     * three in step.
     */
    private Category category;
    private String categoryName;
    private ArrayList<String> keywords;
    /**
     * Compared with CHANNEL_ACTIVE; there is no setter.
     */
    private int status;
    private long ownerId;
    /**
     * Counts of subscribers and of published pushes, as received. Nothing here updates them when
     * subscribed changes.
     */
    private int subscriptions;
    private int publications;
    /**
     * Flags for the current user's relation to the channel. liked has no setter; the other three
     * do.
     */
    private boolean subscribed;
    private boolean silenced;
    private boolean blocked;
    private boolean liked;
    /**
     * Null when the JSON omits it. Its type matches the list that ChannelEntityAdapter shows.
     */
    private ArrayList<ChannelServicesEntityDto> services;

    /**
     * Reads the id declared in ChannelEntityDTO; the accessors down to setType also work on
     * inherited fields.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public int getStatus() {
        return status;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public int getSubscriptions() {
        return subscriptions;
    }

    public int getPublications() {
        return publications;
    }

    public boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean getSilenced() {
        return silenced;
    }

    public void setSilenced(boolean silenced) {
        this.silenced = silenced;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean getLiked() {
        return liked;
    }

    public ArrayList<ChannelServicesEntityDto> getServices() {
        return services;
    }

    /**
     * The channel's category as the server nests it.
     */
    public static class Category {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
