/*
 * Holds two public string fields, avatar and banner, with no behaviour.
 */
package br.com.lanbevio.mypush.v2.account.dto;

public class UserBannerAvatarDto {

    public String avatar;

    public String banner;

}
