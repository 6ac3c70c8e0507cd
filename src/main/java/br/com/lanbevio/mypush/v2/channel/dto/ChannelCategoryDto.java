/*
 * Category record with public fields; selected starts false and type starts at 1.
 */
package br.com.lanbevio.mypush.v2.channel.dto;

public class ChannelCategoryDto {
    public Long id;
    public String name;
    public boolean selected=false;
    public int type = 1;

}
