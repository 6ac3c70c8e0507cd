package br.com.lanbevio.mypush.v2.main.view;

import java.util.List;

/**
 * The unread cards and the themes for the top of the feed.
 */
public class GetCardDTO {
    private List<CardEntity> cards;
    private List<TimelineThemeEntity> themes;

    public List<CardEntity> getCards() {
        return cards;
    }

    public List<TimelineThemeEntity> getThemes() {
        return themes;
    }
}
