/*
 * Bundles one UserProfileDTO with lists of GroupCommonDTO and ChannelEntity entries as a single
 * result object.
 */
package br.com.lanbevio.mypush.contact.model;

import br.com.lanbevio.mypush.channel.model.ChannelEntity;
import br.com.lanbevio.mypush.profile.model.UserProfileDTO;

import java.util.ArrayList;

public class UserProfileResult {
    public UserProfileDTO user;
    public ArrayList<GroupCommonDTO> commonGroups;
    public ArrayList<ChannelEntity> channels;

}
