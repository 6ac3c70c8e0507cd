package br.com.lanbevio.mypush.world.model;

import br.com.lanbevio.mypush.profile.view.ITagSuggestion;

/**
 * A city, as a suggestion when choosing a work area.
 */
public class CityEntity implements ITagSuggestion {

    private long id;

    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public Boolean isHeader() {
        return false;
    }

}
