package br.com.lanbevio.mypush.world.model;

import java.util.List;

/**
 * The countries, states and cities whose names match a typed text.
 */
public class WorldQueryResponse {

    private List<CountryEntity> countries;

    private List<StateEntity> states;

    private List<CityEntity> cities;

    public List<CountryEntity> getCountries() {
        return countries;
    }

    public List<StateEntity> getStates() {
        return states;
    }

    public List<CityEntity> getCities() {
        return cities;
    }

}
