/*
 * Carries a channel's fixed pushes, places, photo keys, like and subscriber counts, and liked
 * flag.
 */
package br.com.lanbevio.mypush.channel.model;

import br.com.lanbevio.mypush.places.model.PlaceEntity;

import java.util.List;

public class ChannelDetails {

	public List<FixedPushesEntity> fixedPushes;
	public List<PlaceEntity> places;
	public List<String> photoKeys;
	public long likes;
	public long subscribers;
	public boolean liked;
	
}
