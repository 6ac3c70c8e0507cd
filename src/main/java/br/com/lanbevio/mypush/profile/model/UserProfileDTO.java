/*
 * Holds the public-facing details of any user, with helpers that join the full name and return the
 * phone.
 */
package br.com.lanbevio.mypush.profile.model;

import java.util.Date;

/**
 * Class used to display any user information
 */
public class UserProfileDTO {

	public String firstName;
	public String lastName;
	public String sex;
	public String username;
	public String phone;
	public String email;
	public Date lastLocationDate;
	public String Nationality;
	public String areacode;
	public Long userId;
	public Boolean hasAvatar;
	public Boolean profileispublic;
	
	
	/**
	 * String concatenation turns a null part into the text "null".
	 */
	public String getUserFullName(){
		return firstName + " " + lastName;
	}
	
	/**
	 * Returns the stored phone string unchanged.
	 */
	public String getFormatedPhone(){
		return phone;
	}
	
	
}
