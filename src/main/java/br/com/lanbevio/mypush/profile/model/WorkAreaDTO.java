/*
 * Holds one work area as a city, state or country, keeping both the numeric ids and the resolved
 * entities, and exposes its display name and kind as an ITag.
 */
package br.com.lanbevio.mypush.profile.model;

import br.com.lanbevio.mypush.profile.view.ITag;
import br.com.lanbevio.mypush.world.model.CityEntity;
import br.com.lanbevio.mypush.world.model.CountryEntity;
import br.com.lanbevio.mypush.world.model.StateEntity;

import com.google.gson.annotations.SerializedName;

public class WorkAreaDTO implements ITag{
	/**
	 * Gson maps the JSON values "0", "1" and "2" to these constants.
	 */
	public static enum UserArea {
		@SerializedName("0") CITY, 
		@SerializedName("1") STATE ,
		@SerializedName("2") COUNTRY 
	}

	public long cityId;
	public long stateId;
	public long countryId;
	public CityEntity city;
	public StateEntity state;
	public CountryEntity country;
	
	public WorkAreaDTO(){
	}
	
	@Override
	public String getName() {
		// Picks the most specific entity set: the city name, else the state name, else the country
		// short name, else null.
		return city != null ? city.getName() : state != null ? state.getName() : country != null ?  country.getShortname() : null;
	}
	
	/*
	 * Region indicates what Area was selected
	 */
	public UserArea getRegion(){
		// Judged only by the entity objects, not the ids; with city and state both null it answers
		// COUNTRY, even if country is null too.
		return city != null ? UserArea.CITY : state != null ? UserArea.STATE : UserArea.COUNTRY;
	}
	public long getCityId(){
		return cityId;
	}
	public long getStateId(){
		return stateId;
	}
	public long getCountryId(){
		return countryId;
	}
}
