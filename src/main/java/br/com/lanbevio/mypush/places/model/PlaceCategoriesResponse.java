/*
 * Holds a list of place categories next to a list of place services, as decoded from the server;
 * PlacesWebServiceHelper reads it as one object from categoriesandservices and as a list from
 * categories.
 */
package br.com.lanbevio.mypush.places.model;

import java.util.List;

public class PlaceCategoriesResponse {
	
	private List<PlaceCategoryEntityDTO> categories;
	private List<PlaceServiceEntityDTO> services;
	
	public List<PlaceCategoryEntityDTO> getCategories() {
		return categories;
	}
	public void setCategories(List<PlaceCategoryEntityDTO> categories) {
		this.categories = categories;
	}
	public List<PlaceServiceEntityDTO> getServices() {
		return services;
	}
	public void setServices(List<PlaceServiceEntityDTO> services) {
		this.services = services;
	}
	
	
}
