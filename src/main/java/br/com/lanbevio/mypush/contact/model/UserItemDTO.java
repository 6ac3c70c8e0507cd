/*
 * Public-field holder for one user or contact row: related ids, names, phone, email and numeric
 * fields.
 */
package br.com.lanbevio.mypush.contact.model;

public class UserItemDTO {

	public Long id;
	public Long pushId;
	public Long contactId;
	public Long userId;
	public String lastName;
	public String cpf;
	public String phone;
	public String username;
	public Long myPushUserId;
	public Long groupContactId;
	public String email;
	public String firstName;
	public int qtde;
	public int contactType;
}
