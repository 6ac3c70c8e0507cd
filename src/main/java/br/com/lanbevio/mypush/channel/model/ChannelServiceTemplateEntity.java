/*
 * Maps one form template to a row of the "ChannelServiceTemplate" table; its list of parameters is
 * carried only on the object, not as a column. It is a plain bean with no logic.
 */
package br.com.lanbevio.mypush.channel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * A form template of a channel service; its parameters are the fields the user fills.
 */
@DatabaseTable(tableName = "ChannelServiceTemplate")
public class ChannelServiceTemplateEntity {

    @DatabaseField(generatedId = true)
    private long dbId;

    /**
     * The template's own id in "_id", apart from the generated local key dbId.
     */
    @DatabaseField(columnName = "_id")
    private long id;

    /**
     * A plain long column; unlike an ORMLite foreign field, it loads nothing when the template is
     * read.
     */
    @DatabaseField(columnName = "channelserviceid")
    private long channelserviceid;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "description")
    private String description;

    /**
     * Not a column, so it is null on a template read from the table and is set only in code or
     * from JSON.
     */
    private Collection<ChannelServiceTemplateParameterEntity> servicestemplateparameter;

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChannelserviceid() {
        return channelserviceid;
    }

    public void setChannelserviceid(long channelserviceid) {
        this.channelserviceid = channelserviceid;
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

    public Collection<ChannelServiceTemplateParameterEntity> getServicestemplateparameter() {
        return servicestemplateparameter;
    }

    public void setServicestemplateparameter(Collection<ChannelServiceTemplateParameterEntity> servicestemplateparameter) {
        this.servicestemplateparameter = servicestemplateparameter;
    }

}
