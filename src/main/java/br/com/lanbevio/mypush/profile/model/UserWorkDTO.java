/*
 * Holds the user's work entry: its id, its name and whether it is active.
 */
package br.com.lanbevio.mypush.profile.model;

import com.google.gson.annotations.SerializedName;

public class UserWorkDTO {

	/**
	 * Gson maps the JSON values "0" and "1" to these constants.
	 */
	public static enum UserWorkStatus {
		@SerializedName("0") 
		INACTIVE, 
		@SerializedName("1") 
		ACTIVE ,
	}
		
	/**
	 * The implicit no-argument constructor runs this initializer, so a status missing from JSON
	 * stays ACTIVE.
	 */
	public UserWorkStatus status = UserWorkStatus.ACTIVE;
	public int id;
	public String workName;
}
