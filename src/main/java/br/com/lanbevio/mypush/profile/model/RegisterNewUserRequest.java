/*
 * Holds a new-user registration request as public fields with no logic; a field left unset stays
 * null, 0 or false.
 */
package br.com.lanbevio.mypush.profile.model;

/**
 * Defines the WEB service request object (converted from JSON)
 */

public class RegisterNewUserRequest{
	
		public String userName;
		public String password;
		public String areaCode;
		public String phone;
		public String email;
		public String passwordConfirmation;
		public int id;
		public boolean forcedActivation;
		public String activationCode;
		public String culture;
		public String cpf;
		public String phoneMin;		
		public String countryCode;	
		public String firstName;
		public String lastName;
		

}
