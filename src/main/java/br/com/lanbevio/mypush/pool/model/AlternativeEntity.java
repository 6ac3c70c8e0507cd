package br.com.lanbevio.mypush.pool.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One answer of a poll, as the server sends it inside the poll and as it is kept in the
 * "Alternative" table that AlternativeDbHelper queries by id and pollId.
 */
@DatabaseTable(tableName = "Alternative")
public class AlternativeEntity {

    @DatabaseField(generatedId = true)
    private long dbId;

    @DatabaseField(columnName = "id")
    private long id;

    @DatabaseField(columnName = "pollId")
    private long pollId;

    @DatabaseField(columnName = "description")
    private String description;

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

    public long getPollId() {
        return pollId;
    }

    public void setPollId(long pollId) {
        this.pollId = pollId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
