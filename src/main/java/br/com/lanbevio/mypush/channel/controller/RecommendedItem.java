/*
 * Contract for a recommended list entry: a display name and whether it has an image.
 */
package br.com.lanbevio.mypush.channel.controller;

public interface RecommendedItem {

    public String getName();

    public boolean hasImage();
}
