/*
 * A RecommendedItem that only carries heading text: getName returns the title and hasImage always
 * returns false.
 */
package br.com.lanbevio.mypush.channel.model;

import br.com.lanbevio.mypush.channel.controller.RecommendedItem;

public class TitleItem implements RecommendedItem {
    private String title;

    public TitleItem(String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        return this.title;
    }

    @Override
    public boolean hasImage() {
        return false;
    }
}
