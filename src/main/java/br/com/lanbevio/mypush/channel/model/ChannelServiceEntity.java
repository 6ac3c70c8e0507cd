/*
 * Maps one service both to a row of the "Service" table and to the nested JSON of a channel; only
 * the annotated fields are columns. Its parameters and templates travel only in the JSON, so after
 * a load from the table both collections are null until set.
 */
package br.com.lanbevio.mypush.channel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * A service a channel offers (a link, a request form, a ticket or a support chat), as the
 * server sends it inside the channel and as it is kept in the "Service" table.
 */
@DatabaseTable(tableName = "Service")
public class ChannelServiceEntity {

    @DatabaseField(generatedId = true)
    private long dbId;

    /**
     * The service's own id in "_id"; dbId is the local key ORMLite generates on insert.
     */
    @DatabaseField(columnName = "_id")
    private long id;

    /**
     * A plain long column, not a foreign field: nothing here checks that a channel with this id
     * exists.
     */
    @DatabaseField(columnName = "channelId")
    private long channelId;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "description")
    private String description;

    /**
     * A plain int; ShortNameServicesDTO fills the same kind of number from
     * ChannelServiceType.SAC.getValue().
     */
    @DatabaseField(columnName = "type")
    private int type;

    @DatabaseField(columnName = "link")
    private String link;

    private Collection<ChannelParameterEntity> parameters;

    private Collection<ChannelServiceTemplateEntity> servicestemplate;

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

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Collection<ChannelParameterEntity> getParameters() {
        return parameters;
    }

    public void setParameters(Collection<ChannelParameterEntity> parameters) {
        this.parameters = parameters;
    }

    public Collection<ChannelServiceTemplateEntity> getServicestemplate() {
        return servicestemplate;
    }

    public void setServicestemplate(Collection<ChannelServiceTemplateEntity> servicestemplate) {
        this.servicestemplate = servicestemplate;
    }

}
