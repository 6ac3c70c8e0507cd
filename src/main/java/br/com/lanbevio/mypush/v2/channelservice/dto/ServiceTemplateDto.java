package br.com.lanbevio.mypush.v2.channelservice.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A form template of a channel service: the parameters it asks for.
 */
public class ServiceTemplateDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ServiceTemplateParameterDto> servicestemplateparameter;

    public List<ServiceTemplateParameterDto> getServicestemplateparameter() {
        return servicestemplateparameter;
    }
}
