/*
 * Plain data holder pairing a local id with a phone string.
 */
package br.com.lanbevio.mypush.contact.ui;

public class ContactUserDtoV2 {
	public String localId;
	public String phone;
}
