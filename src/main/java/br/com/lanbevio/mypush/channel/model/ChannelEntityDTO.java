/*
 * Plain data holder for a channel's id, text fields, type and category id.
 */
package br.com.lanbevio.mypush.channel.model;

public class ChannelEntityDTO {

	public long id;
	public String name;
	public String description;
	public String site;
	public String phone;
	public int type;
	public long categoryId;
	
}
