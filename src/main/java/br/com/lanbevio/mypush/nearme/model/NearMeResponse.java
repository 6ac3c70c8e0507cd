/*
 * Plain data holder for a near-me search reply, with public lists of places, professionals and
 * pushes filled from the response JSON.
 */
package br.com.lanbevio.mypush.nearme.model;

import br.com.lanbevio.mypush.model.ProfessionalProfileDetailResult;
import br.com.lanbevio.mypush.places.model.PlaceDetailResult;

import java.util.List;

public class NearMeResponse {
    public List<PlaceDetailResult> places;
    public List<ProfessionalProfileDetailResult> professionals;
    public List<DetailsFixedPush> pushes;
}
