package br.com.lanbevio.mypush.v2.main.view;

/**
 * A theme shown above the feed: a title, a text, a background image and the page it opens.
 */
public class TimelineThemeEntity {
    private String header;
    private String body;
    private String backgroundUrl;
    private String link;

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getLink() {
        return link;
    }
}
