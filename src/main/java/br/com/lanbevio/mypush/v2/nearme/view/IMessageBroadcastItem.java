/*
 * Contract for one row of the broadcast recipient list, exposing the name, category, avatar,
 * likes, distance and numeric type that a list adapter needs to render it; MessageBroadcastHeader
 * is the section-title implementation.
 */
package br.com.lanbevio.mypush.v2.nearme.view;

import android.content.Context;

public interface IMessageBroadcastItem {

    String getUserName();

    String getName();

    String getCategoryName();

    String getAvatarUrl(Context context);

    Integer getAvatarPlaceHolder();

    boolean hasLikes();

    int getLikes();

    float getDistance();

    int getType();

    /**
     * Section title row: only the name carries data, and every other getter returns null, false or
     * zero. Because getType returns 0, it matches the adapter's header type, which the adapter
     * checks on the following row when spacing the last row of a section.
     */
    public static class MessageBroadcastHeader implements IMessageBroadcastItem {

        private String name;

        public MessageBroadcastHeader(String name)
        {
            this.name = name;
        }
        @Override
        public String getUserName() {
            return null;
        }

        @Override
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getCategoryName() {
            return null;
        }

        @Override
        public String getAvatarUrl(Context context) {
            return null;
        }

        @Override
        public Integer getAvatarPlaceHolder() {
            return null;
        }

        @Override
        public boolean hasLikes() {
            return false;
        }

        @Override
        public int getLikes() {
            return 0;
        }

        @Override
        public float getDistance() {
            return 0;
        }

        @Override
        public int getType() {
            return 0;
        }
    }
}
