/*
 * Maps one service template parameter to an ORMLite table, with a generated row key, a separate id
 * kept in the "_id" column, a name, a description, the owning template's id and a type number.
 * ChannelServiceTemplateParameterDbHelper finds rows through the "_id" column and then updates or
 * deletes them by dbId, so the two keys must stay distinct.
 */
package br.com.lanbevio.mypush.channel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = ChannelServiceTemplateParameterEntity.TABLE_NAME)
public class ChannelServiceTemplateParameterEntity {

    public static final String TABLE_NAME = "ChannelServiceTemplateParameter";

    public static final String COLUMN_ROW_ID = "_id",
            COLUMN_NAME = "name",
            COLUMN_DESCRIPTION = "description",
            COLUMN_SERVICE_TEMPLATE_ID = "servicetemplateid",
            COLUMN_PARAMETER_TYPE_ID = "parametertypeid";

    // This id is the internal ORMLite id.
    @DatabaseField(generatedId = true)
    int dbId;

    /**
     * Not the primary key: lookups by "_id" match this value, and createOrUpdate copies the stored
     * row's dbId onto an incoming object with the same id before updating.
     */
    @DatabaseField(columnName = COLUMN_ROW_ID)
    private long id;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String description;

    /**
     * ChannelServiceTemplateParameterDbHelper filters on this column to list the parameters of one
     * template.
     */
    @DatabaseField(columnName = COLUMN_SERVICE_TEMPLATE_ID)
    private long servicetemplateid;

    @DatabaseField(columnName = COLUMN_PARAMETER_TYPE_ID)
    private int parametertypeid;

    /**
     * Has no DatabaseField annotation, so ORMLite neither stores nor loads it; it stays null
     * unless set through its setter.
     */
    private Collection<ChannelServiceTemplateParameterValueEntity> servicestemplateparametervalues;

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public long getServicetemplateid() {
        return servicetemplateid;
    }

    public void setServicetemplateid(long servicetemplateid) {
        this.servicetemplateid = servicetemplateid;
    }

    public int getParametertypeid() {
        return parametertypeid;
    }

    public void setParametertypeid(int parametertypeid) {
        this.parametertypeid = parametertypeid;
    }

    public Collection<ChannelServiceTemplateParameterValueEntity> getServicestemplateparametervalues() {
        return servicestemplateparametervalues;
    }

    public void setServicestemplateparametervalues(Collection<ChannelServiceTemplateParameterValueEntity> servicestemplateparametervalues) {
        this.servicestemplateparametervalues = servicestemplateparametervalues;
    }
}
