/*
 * Pairs a service id with a map of Long keys to String values, used in CreatePlaceDTO.services.
 */
package br.com.lanbevio.mypush.places.model;

import java.util.HashMap;

public class PlaceServiceCreationParameters {

	public PlaceServiceCreationParameters(Long serviceId, HashMap<Long, String> parameters) {
		this.serviceId = serviceId;
		// Keeps the given map itself, so later changes by the caller show through.
		this.parameters = parameters;
	}

	public Long serviceId;
	public HashMap<Long, String> parameters;
}
