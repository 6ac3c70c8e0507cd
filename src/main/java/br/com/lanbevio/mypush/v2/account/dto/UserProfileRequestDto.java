/*
 * Groups a basic and a work profile request into one object; either part may be left null.
 */
package br.com.lanbevio.mypush.v2.account.dto;

public class UserProfileRequestDto {

    public UserBasicProfileRequestDto basicProfile;
    public UserWorkProfileRequestDto workProfile;

}
