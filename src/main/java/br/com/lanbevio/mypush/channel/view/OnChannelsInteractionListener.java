package br.com.lanbevio.mypush.channel.view;

import android.support.v4.app.Fragment;

import br.com.lanbevio.mypush.channel.model.ChannelEntity;

/**
 * Callbacks through which a channel list queries and reports selection. onChannelSelected also
 * receives the calling fragment and returns a boolean.
 */
public interface OnChannelsInteractionListener {
	/**
	 * Retorna se um canal está selecionado
	 * 
	 * @param channelId
	 *            id do canal a ser verificado
	 * @return <code>true</code> se canal está selecionado
	 */
	boolean isChannelSelected(long channelId);

	/**
	 * Notifica seleção de um canal
	 * 
	 * @param channel
	 *            canal selecionado
	 */
	boolean onChannelSelected(Fragment selfWrapper, ChannelEntity channel);

	/**
	 * Notifica limpeza de seleção de canal
	 */
	void onSelectionCleared();
}
