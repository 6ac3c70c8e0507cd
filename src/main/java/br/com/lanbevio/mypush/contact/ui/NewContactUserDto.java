/*
 * One list row: provider contact data plus account fields set when matched.
 */
package br.com.lanbevio.mypush.contact.ui;

public class NewContactUserDto {
    String localId;
    String displayName;
    String uriAvatar;

    long userId;
    String userName;

    boolean hasMypush = false;
    boolean hasAvatar = false;
}
