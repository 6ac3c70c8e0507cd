/*
 * Numbers the editable columns of the contact table from 0 to 10. Each constant pairs its index
 * with the same index written as a string, so PHONE gives 8 and "8".
 */
package br.com.lanbevio.mypush.contact.model;

/**
 * Campos da tabela contato para edicao.
 */
public enum ContactEnum
{
	CULTURE(0, "0"), EMAIL(1, "1"), FIRSTNAME(2, "2"), HASAVATAR(3, "3"), _ID(4, "4"), ISUSER(5, "5"), LASTNAME(
	    6, "6"), LOCALID(7, "7"), PHONE(8, "8"), USERID(9, "9"), USERNAME(10, "10");

	private int numero;
	private String descricao;

	ContactEnum(int numero, String descricao)
	{
		this.numero = numero;
		this.descricao = descricao;
	}

	public int getNumber()
	{
		return numero;
	}

	public String getDescricao()
	{
		return descricao;
	}
}
