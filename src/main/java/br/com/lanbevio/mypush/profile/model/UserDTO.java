/*
 * Carries one user's account data, filled through a single all-fields constructor, and can render
 * the cpf with its outer digits hidden.
 */
package br.com.lanbevio.mypush.profile.model;

import java.util.Date;

public class UserDTO {

	public Long userId;
	public String firstName;
	public String lastName;
	public String xmppHash;
	public String xmppUser;
	public Date birthDate;
	public String dateFormated;
	public String sex;
	public String username;
	public String cpf;
	public String phone;
	public String email;
	public String avatar;
	public boolean hasAvatar;
	public String phonemin;
	public String country;
	public String countrycode;
	public String areacode;
	public Boolean profileispublic;
	public String Nationality;
	public String PhoneISO;

	/**
	 * Parameters come in a different order from the fields; xmppHash, xmppUser, dateFormated and
	 * hasAvatar are not set here and keep their defaults.
	 */
	public UserDTO(Long userId, String phone, String email, String firstName, String lastName, String cpf, Date birthDate, String sex, String username,
			String avatar,String phonemin, String country, String countrycode, String areacode, Boolean profileispublic, String Nationality, String PhoneISO){
		this.userId = userId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthDate = birthDate;
		this.sex = sex;
		this.username = username;
		this.cpf = cpf;
		this.phone = phone;
		this.email = email;
		this.avatar = avatar;
		this.phonemin = phonemin;
		this.country = country;
		this.countrycode = countrycode;
		this.areacode = areacode;
		this.profileispublic = profileispublic;
		this.Nationality = Nationality;
		this.PhoneISO = PhoneISO;
	}

	/**
	 * Keeps characters 3–5 and 6–8 and masks the rest, so "12345678901" becomes "CPF
	 * ***.456.789-**". The cpf must be non-null and at least 9 characters long, or substring
	 * throws.
	 */
	public String getMaskedCPF(){
		String secondPart = cpf.substring(3, 6);
		String thirdPart = cpf.substring(6, 9);
		
		StringBuilder sb = new StringBuilder();
		sb.append("CPF  ");
		sb.append("***");
		sb.append(".");
		sb.append(secondPart);
		sb.append(".");
		sb.append(thirdPart);
		sb.append("-");
		sb.append("**");
		
		return sb.toString();
	}
}
