package br.com.lanbevio.mypush.execution.pushnotification.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One push notification not yet opened: the channel it came from (its id, stored as
 * "idChannel"), the title shown as sender, and the text.
 */
@DatabaseTable(tableName = "NotificationCounter")
public class NotificationCounterEntity {

    @DatabaseField(generatedId = true)
    private long dbId;

    @DatabaseField(columnName = "idChannel")
    private long id;

    @DatabaseField(columnName = "jid")
    private String jid;

    @DatabaseField(columnName = "message")
    private String message;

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

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
