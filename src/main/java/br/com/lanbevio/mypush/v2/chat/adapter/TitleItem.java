package br.com.lanbevio.mypush.v2.chat.adapter;

/**
 * A section title in the chat search results.
 */
public class TitleItem {
    private final String title;

    public TitleItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
