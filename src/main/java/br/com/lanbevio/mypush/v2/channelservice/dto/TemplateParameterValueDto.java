/*
 * One selectable value listed under a ServiceTemplateParameterDto. It holds its own id, a
 * parameterid, the value text and a code, with getters and setters and no logic.
 */
package br.com.lanbevio.mypush.v2.channelservice.dto;

public class TemplateParameterValueDto {

    private long id;
    private long parameterid;
    private String parametervalue;
    private String code;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParameterid() {
        return parameterid;
    }

    public void setParameterid(long parameterid) {
        this.parameterid = parameterid;
    }

    public String getParametervalue() {
        return parametervalue;
    }

    public void setParametervalue(String parametervalue) {
        this.parametervalue = parametervalue;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
