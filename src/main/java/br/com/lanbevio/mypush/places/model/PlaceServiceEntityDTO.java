package br.com.lanbevio.mypush.places.model;

import java.util.List;

/**
 * A service a place can offer, with the parameters the owner fills when choosing it.
 */
public class PlaceServiceEntityDTO {

    private Long id;

    private String name;

    private List<ServiceParameterEntityDTO> parameters;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ServiceParameterEntityDTO> getParameters() {
        return parameters;
    }

}
