/*
 * Holds a member's flags for a pubsub chat: permission, owner and participant, plus the owner's
 * ID. Two derived checks read these flags.
 */
package com.dorrotro.android.data.extension.pubsub;

public class PubSubPermissions {
	
	private boolean isParticipant;
	private boolean isOwner;
	private boolean hasPermission;
	/**
	 * Starts at -1, but the constructor always replaces it.
	 */
	private long ownerId = -1;
	
	public PubSubPermissions(boolean permission, boolean owner, boolean participant, long chatOwner) {
		hasPermission = permission;
		isOwner = owner;
		isParticipant = participant;
		ownerId = chatOwner;
	}
	
	public boolean isParticipant() {
		return isParticipant;
	}

	public void setIsParticipant(boolean participant) {
		this.isParticipant = participant;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setIsOwner(boolean owner) {
		this.isOwner = owner;
	}
	
	public boolean isModerator() {
		// An owner is never a moderator, even with permission. For example, permission true and
		// owner false gives true.
		return hasPermission && !isOwner;
	}
	
	public boolean canPublish() {
		
		// Either owning the chat or participating in it is enough to publish. The permission flag
		// plays no part here.
		return isOwner || isParticipant;
	}
	
	public boolean hasPermission() {
		return hasPermission;
	}

	public void setHasPermission(boolean permission) {
		this.hasPermission = permission;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long chatOwner) {
		this.ownerId = chatOwner;
	}
	

}
