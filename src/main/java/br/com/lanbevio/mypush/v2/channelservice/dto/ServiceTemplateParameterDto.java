/*
 * Describes one input parameter of a service template: its input kind, label, description,
 * position and, for list kinds, the selectable values. Gson maps parametertypeid from codes 0 to 8
 * to TemplateParameterTypeId constants and fills the value list from
 * servicestemplateparametervalues.
 */
package br.com.lanbevio.mypush.v2.channelservice.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceTemplateParameterDto {

    private long id;
    private long servicetemplateid;
    private TemplateParameterTypeId parametertypeid;
    private String name;
    private String description;
    private long fieldOrder;
    /**
     * Left null by Gson when the JSON omits the key.
     */
    private List<TemplateParameterValueDto> servicestemplateparametervalues;

    /**
     * Codes map to constants in declaration order, from 0 for TEXT to 8 for
     * MULTIPLE_SELECTION_LIST. A code not listed here deserializes to null, so callers switching
     * on the type must allow null.
     */
    public enum TemplateParameterTypeId {
        @SerializedName("0")TEXT,
        @SerializedName("1")TEXT_AREA,
        @SerializedName("2")NUMBER,
        @SerializedName("3")IMAGE,
        @SerializedName("4")AUDIO,
        @SerializedName("5")VIDEO,
        @SerializedName("6")GEOLOCATION,
        @SerializedName("7")SINGLE_SELECTION_LIST,
        @SerializedName("8")MULTIPLE_SELECTION_LIST
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getServicetemplateid() {
        return servicetemplateid;
    }

    public void setServicetemplateid(long servicetemplateid) {
        this.servicetemplateid = servicetemplateid;
    }

    public TemplateParameterTypeId getParametertypeid() {
        return parametertypeid;
    }

    public void setParametertypeid(TemplateParameterTypeId parametertypeid) {
        this.parametertypeid = parametertypeid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(long fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    public List<TemplateParameterValueDto> getServicestemplateparametervalues() {
        return servicestemplateparametervalues;
    }

    public void setServicestemplateparametervalues(List<TemplateParameterValueDto>
                                                           servicestemplateparametervalues) {
        this.servicestemplateparametervalues = servicestemplateparametervalues;
    }
}
