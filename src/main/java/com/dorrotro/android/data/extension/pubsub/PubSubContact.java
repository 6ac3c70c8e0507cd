/*
 * Represents a pubsub node as a roster contact. Its display name falls back from an optional title
 * to the node part of the user address. It also carries a permission set and an integer type that
 * callers set.
 */
package com.dorrotro.android.data.extension.pubsub;

import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.xmpp.address.Jid;

public class PubSubContact extends AbstractContact {

	private String title;
	/**
	 * Default permissions make the contact a participant only, with owner id -1, so canPublish()
	 * is true until replaced.
	 */
	private PubSubPermissions permissions = new PubSubPermissions(false, false, true, -1);

	private int type;

	public PubSubContact(String accountName, String userName) {
		super(accountName, userName);
	}

	@Override
	public String getAbbrvName() {

		// With no title set, the node name is shown instead.
		return title != null ? title : getPubSubNode();
	}

	public String getPubSubNode() {
		// For example, "news@host" gives "news". A user without '@' is returned whole.
		String abbrvName = user;
		if (user.contains("@")) {
			abbrvName = user.split("@")[0];
		}
		return abbrvName;
	}

	public String getPubSubId() {
		String username = Jid.getName(user);
		// For example, a name of "room:42" gives "42". Only the segment after the first colon is
		// used, and a name without a colon gives "0".
		if (username.contains(":")) {
			return username.split(":")[1];

		}
		return "0";
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public PubSubPermissions getPermissions() {
		return permissions;
	}
	public void setPermissions(PubSubPermissions permissions) {
		this.permissions = permissions;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
