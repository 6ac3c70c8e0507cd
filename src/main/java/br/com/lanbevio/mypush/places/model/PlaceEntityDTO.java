/*
 * Flat place record with public fields, sent inside CreatePlaceDTO and returned by postPlaceCreate
 * and updatePlace.
 */
package br.com.lanbevio.mypush.places.model;

public class PlaceEntityDTO {
	
	public Long id;
	public Long ownerId;
	public String name;
	/**
	 * Carries both the bare categoryId and the nested category object below.
	 */
	public Integer categoryId;
	public PlaceCategoryEntityDTO category;
	public String address;
	public String neighborhood;
	public String city;
	public String cep;
	public String state;
	public String country;
	/**
	 * Coordinates travel as strings, not numbers.
	 */
	public String latitude;
	public String longitude;
	public String phone;
	public String official;
	public String site;
	public String creationDate;
	public String lastUpdate;
	public String description;
	public String attendentUserName;
}
