/*
 * Gson-mapped status codes for publishing or loading a push, where each constant is bound to a
 * numeric string from "0" to "21" and "0" reads as OK.
 */
package br.com.lanbevio.mypush.v2.feed.dto;

import com.google.gson.annotations.SerializedName;

public enum PublishStatusEnum {

	/**
	 * Gson matches these string names rather than the constant names in JSON. Renumbering an entry
	 * changes which received code maps to it, and Gson reads a code missing from this list as
	 * null.
	 */
	@SerializedName("0")
	OK, @SerializedName("1")
	MEDIA_REQUIRED, @SerializedName("2")
	INVALID_CHANNEL, @SerializedName("3")
	CHANNEL_LOCKED, @SerializedName("4")
	USER_LOCKED, @SerializedName("5")
	INVALID_MESSAGE_SIZE, @SerializedName("6")
	INVALIDE_MEDIA_SIZE, @SerializedName("7")
	INVALID_DELIVER_DATE, @SerializedName("8")
	NO_USER_FOUND, @SerializedName("9")
	INVALID_SENDER, @SerializedName("10")
	INVALID_RECEIVER, @SerializedName("11")
	ALL_FIELDS_REQUIRED, @SerializedName("12")
	NO_USERS_IN_GROUP, @SerializedName("13")
	INVALID_POLL, @SerializedName("14")
	INVALID_PUSH_EVENT, @SerializedName("15")
	INVALID_PUSH_LOCATION, @SerializedName("16")
	NO_PERMISSION, @SerializedName("17")
	TAGS_ONLY_RECIPIENTS, @SerializedName("18")
	PRIVATE_CHANNEL_NO_RECIPIENT, @SerializedName("19")
	INACTIVE_CHANNEL, @SerializedName("20")
	INVALID_PUSH_FIXED, @SerializedName("21")
	DOCUMENT_REQUIRES_MEDIA;
}
