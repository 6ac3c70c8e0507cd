/*
 * Request body sent by PlacesWebServiceHelper.postPlaceCreate and updatePlace, bundling a place
 * with its service lists and avatar and banner strings.
 */
package br.com.lanbevio.mypush.places.model;

import java.util.List;

public class CreatePlaceDTO {

	public PlaceEntityDTO place;
	public List<PlaceServiceCreationParameters> services;
	public List<ServiceKeywordDTO> servicescustom;
	public String avatar;
	public String banner;

}
