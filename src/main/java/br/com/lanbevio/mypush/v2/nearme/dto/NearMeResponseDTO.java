/*
 * Plain data holder for the near-me response, carrying three public lists (places, fixed pushes
 * and professional profiles) with no logic or validation of its own.
 */
package br.com.lanbevio.mypush.v2.nearme.dto;

import br.com.lanbevio.mypush.model.ProfessionalProfileDetailResult;
import br.com.lanbevio.mypush.nearme.model.DetailsFixedPush;
import br.com.lanbevio.mypush.places.model.PlaceDetailResult;

import java.util.List;

/**
 * Resposta da api nearme
 */
public class NearMeResponseDTO
{
    public List<PlaceDetailResult> places;

    public List<DetailsFixedPush> pushes;

    public List<ProfessionalProfileDetailResult> professionals;
}
