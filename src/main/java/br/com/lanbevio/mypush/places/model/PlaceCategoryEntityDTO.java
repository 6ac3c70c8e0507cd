/*
 * Plain category record with public fields; PlaceEntityDTO nests it as its category.
 */
package br.com.lanbevio.mypush.places.model;

public class PlaceCategoryEntityDTO {

	public Integer id;
	public String name;

	public String getName() {
		return name;
	}
}
