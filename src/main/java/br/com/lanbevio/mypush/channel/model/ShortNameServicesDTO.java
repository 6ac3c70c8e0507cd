package br.com.lanbevio.mypush.channel.model;

import android.content.Context;
import android.net.Uri;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.adapter.ChannelContentInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * What a short name leads to: the user with that user name, if any, and the support services
 * (SAC) that answer under it.
 */
public class ShortNameServicesDTO {

    /** The list row type of a user; a service row carries its service type. */
    public static final int TYPE_USER = -1;

    /**
     * A row of the short-name result list. getServiceId is what a tap needs: the user name for a
     * user, "channelId:serviceId" for a service.
     */
    public interface IShortNameService {
        Uri getAvatarUri(Context context);
        String getTitle();
        String getServiceDescription();
        int getType();
        String getServiceId();
    }

    public static class ShortNameUser implements IShortNameService {

        private long userId;
        private String username;
        private String firstName;
        private String lastName;

        public void setUsername(String username) {
            this.username = username;
        }

        @Override
        public Uri getAvatarUri(Context context) {
            return Uri.parse(context.getString(R.string.host) + "/users/" + userId + "/avatar/thumbnail/"
                    + context.getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height));
        }

        @Override
        public String getTitle() {
            String name = (firstName != null ? firstName : "") + (lastName != null ? " " + lastName : "");
            return name.trim().isEmpty() ? username : name.trim();
        }

        @Override
        public String getServiceDescription() {
            return username;
        }

        @Override
        public int getType() {
            return TYPE_USER;
        }

        @Override
        public String getServiceId() {
            return username;
        }
    }

    public static class ShortNameService implements IShortNameService {

        private long id;
        private long channelId;
        private String name;
        private String description;
        private int type = ChannelServiceType.SAC.getValue();

        @Override
        public Uri getAvatarUri(Context context) {
            return Uri.parse(ChannelContentInflater.getChannelAvatarUrl(context, channelId));
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public String getServiceDescription() {
            return description;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String getServiceId() {
            return channelId + ":" + id;
        }
    }

    private ShortNameUser user;

    private List<ShortNameService> servicesType;

    public ShortNameUser getUser() {
        return user;
    }

    public List<ShortNameService> getServicesType() {
        return servicesType != null ? servicesType : new ArrayList<ShortNameService>();
    }
}
