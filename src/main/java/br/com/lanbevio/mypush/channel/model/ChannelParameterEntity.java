/*
 * Maps one parameter row of the "Parameter" table, a plain bean without logic.
 */
package br.com.lanbevio.mypush.channel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A free-text parameter of a channel service, kept in the "Parameter" table.
 */
@DatabaseTable(tableName = "Parameter")
public class ChannelParameterEntity {

    @DatabaseField(generatedId = true)
    private long dbId;

    /**
     * The parameter's own id, stored in "_id" and kept apart from dbId, the key ORMLite generates.
     */
    @DatabaseField(columnName = "_id")
    private long id;

    /**
     * A plain long column rather than an ORMLite foreign field, so loading a parameter never loads
     * its service.
     */
    @DatabaseField(columnName = "serviceId")
    private long serviceId;

    @DatabaseField(columnName = "name")
    private String name;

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

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
