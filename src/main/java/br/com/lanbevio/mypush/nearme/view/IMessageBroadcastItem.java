/*
 * Common view of a row in the broadcast list: places or people with a name, category, avatar,
 * likes and distance, plus a header kind that only carries a section title.
 */
package br.com.lanbevio.mypush.nearme.view;

import android.content.Context;

public interface IMessageBroadcastItem {

    public String getCategoryName();

    public String getUserName();

    public String getName();
    
    public String getAvatarUrl(Context context);

	public boolean hasLikes();

	public int getLikes();

	public float getDistance();

	public Integer getAvatarPlaceHolder();

	/**
	 * Section header row that holds only a name, while every other getter returns null, false or
	 * zero. The list adapter recognizes it by type, never selects it and pins it.
	 */
	public static class MessageBroadcastHeader implements IMessageBroadcastItem {

		private String name;

		public MessageBroadcastHeader(String name) {
			this.name = name;
		}

		@Override
		public String getUserName() {
			return null;
		}

		@Override
		public String getName() {
			return this.name;
		}
		
		public void setName(String name){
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
		public Integer getAvatarPlaceHolder() {
			return null;
		}

	}

}
