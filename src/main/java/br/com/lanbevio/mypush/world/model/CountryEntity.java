package br.com.lanbevio.mypush.world.model;

import br.com.lanbevio.mypush.profile.view.ITagSuggestion;

/**
 * A country as the world service lists it: names, ISO code and telephone calling code (e.g.
 * "55"). Also a suggestion when choosing a work area.
 */
public class CountryEntity implements ITagSuggestion {

    private long id;

    private String name;

    private String shortname;

    private String iso;

    private String callingCode;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortname() {
        return shortname;
    }

    public String getIso() {
        return iso;
    }

    public String getCallingCode() {
        return callingCode;
    }

    @Override
    public Boolean isHeader() {
        return false;
    }

}
