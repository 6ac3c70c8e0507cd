/*
 * Holds one comment on a push, with its author's first and last name, as a plain value object
 * whose public fields and getters expose the same data.
 */
package br.com.lanbevio.mypush.v2.feed.dto;

import java.util.Date;

public class PushCommentEntityDto {

	public long id;
	public long pushId;
	public long userId;
	public String comment;
	public Date commentDate;
	public Date lastUpdate;
	public String firstName;
	public String lastName;

	/**
	 * Arguments are stored as given, with no checks or copies, so null strings or dates pass
	 * through to the getters. The Date objects stay shared with the caller.
	 */
	public PushCommentEntityDto(long id, long pushId, long userId, String comment, Date commentDate,
			Date lastUpdate, String firstName, String lastName) {
		super();
		this.id = id;
		this.pushId = pushId;
		this.userId = userId;
		this.comment = comment;
		this.commentDate = commentDate;
		this.lastUpdate = lastUpdate;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public long getId() {
		return id;
	}

	public long getPushId() {
		return pushId;
	}

	public long getUserId() {
		return userId;
	}

	public String getComment() {
		return comment;
	}

	public Date getCommentDate() {
		return commentDate;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

}
