/*
 * Plain public-field holder for basic profile data; nearme and privacy are boxed Booleans, so they
 * can stay null when never set.
 */
package br.com.lanbevio.mypush.v2.account.dto;

public class UserBasicProfileRequestDto {

    public String firstName;
    public String lastName;
    public String phone;
    public String phoneiso;
    public String sex;
    public Boolean nearme;
    public String nationality;
    public Boolean privacy;
    public String cpf;

}
