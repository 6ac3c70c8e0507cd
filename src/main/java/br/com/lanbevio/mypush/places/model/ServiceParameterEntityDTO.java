package br.com.lanbevio.mypush.places.model;

/**
 * One parameter of a place service.
 */
public class ServiceParameterEntityDTO {

    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
