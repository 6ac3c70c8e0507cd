/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.lanbevio.mypush.profile.view;

public class ChannelItemListView {
}
