/*
 * Plain data holder pairing a category's id with its name.
 */
package br.com.lanbevio.mypush.channel.model;

public class ChannelCategoryDTO {
	public Long id;
	public String name;
}
