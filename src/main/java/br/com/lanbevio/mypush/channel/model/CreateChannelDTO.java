/*
 * Request body shared by the channel creation and update calls.
 */
package br.com.lanbevio.mypush.channel.model;

public class CreateChannelDTO {

	public ChannelEntityDTO channel;

	public String avatar;
	public String banner;
	public String keywords;

}
