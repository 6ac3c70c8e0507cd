/*
 * Holds one static list of NewContactUserDto shared through the class.
 */
package br.com.lanbevio.mypush.contact.ui;

import java.util.ArrayList;

public class ContactListArray  {
    public static ArrayList<NewContactUserDto> contactList;
}
