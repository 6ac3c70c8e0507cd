package br.com.lanbevio.mypush.v2.account.dto;

/**
 * One subscriber of a channel, as getChannelUsersSubscribed lists them. No screen reads its
 * members yet.
 */
public class ChannelSubscribersResult {
}
