/*
 * One user's like of a push.
 */
package br.com.lanbevio.mypush.channel.model;

import java.util.Date;

public class UserLikeListDTO{

	public Long id;
	public String firstName;
	public String lastName;
	public String userName;
	public Date likeDate;
	public Long pushId;
	
	/**
	 * Joins first and last name with a space; a null part appears as the text "null".
	 */
	public String getPersonFullNameFormat(){
	    return this.firstName+" "+this.lastName;
	}	
}
